/*
 * Lists installed applications, showing each one's icon and label from the PackageManager, with
 * the label in a font loaded from assets. One row is highlighted by swapping its background
 * drawable, and setSelectedApp moves that highlight by refreshing the old and new rows. Row taps
 * go, with the row position, to the listener given at construction.
 */
package com.wellavio.butterfly.lwp.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellavio.butterfly.lwp.R;

import java.util.List;

public class PhoneAppsAdapter extends RecyclerView.Adapter<PhoneAppsAdapter.ViewHolder> {

    private List<ApplicationInfo> appList;
    private PackageManager packageManager;
    private Typeface typeface;
    /**
     * Index into appList of the highlighted row; it starts at the first entry.
     */
    private int selectedApp = 0;
    /**
     * The listener of the dialog that holds this adapter.
     */
    private AppListClickListener appListClickListener;

    public PhoneAppsAdapter(Context context, AppListClickListener appListeners, List<ApplicationInfo> applications) {
        appListClickListener = appListeners;
        appList = applications;
        packageManager = context.getPackageManager();
        // The font's asset path comes from a string resource. The font is created once per
        // adapter, not once per row.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.typeface_name));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set a background so a recycled row never keeps another row's highlight.
        if (selectedApp == position) {
            holder.appBg.setBackgroundResource(R.drawable.btn_sel);
        } else {
            holder.appBg.setBackgroundResource(R.drawable.btn_normal);
        }
        // Icon and label are looked up from the ApplicationInfo on every bind rather than cached.
        holder.appImage.setImageDrawable(packageManager.getApplicationIcon(appList.get(position)));
        holder.appLabel.setTypeface(typeface);
        holder.appLabel.setText(packageManager.getApplicationLabel(appList.get(position)));
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Refreshes the old row, then the new one, so moving from 1 to 4 redraws both rows with their
     * new backgrounds.
     */
    public void setSelectedApp(int index) {
        notifyItemChanged(selectedApp);
        selectedApp = index;
        notifyItemChanged(selectedApp);
    }

    public interface AppListClickListener {
        void appListClickListener(View v, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView      appImage;
        TextView       appLabel;
        RelativeLayout appBg;

        public ViewHolder(View itemView) {
            super(itemView);
            appImage = itemView.findViewById(R.id.app_item_image);
            appLabel = itemView.findViewById(R.id.app_item_label);
            appBg = itemView.findViewById(R.id.app_item_bg);
            // The whole row, not just the icon, reports taps.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            appListClickListener.appListClickListener(v, getAdapterPosition());
        }
    }
}
