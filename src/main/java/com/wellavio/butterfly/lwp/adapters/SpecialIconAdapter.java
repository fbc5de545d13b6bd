/*
 * Shows a grid of predefined icons and keeps their lock state in a SharedPreferences file, one
 * boolean per position under a key made of a string prefix plus the position. A missing key counts
 * as locked. Locked cells are dimmed and show a reward button. A tap on a locked cell goes to
 * rewardVideoClickListener and a tap on an unlocked one to predefinedClickListener, both with the
 * position. One cell carries a selection mark that setSelectedIcon moves, and a negative value
 * clears it.
 */
package com.wellavio.butterfly.lwp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellavio.butterfly.lwp.R;

public class SpecialIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The listener of the screen that holds this adapter.
     */
    private PredefinedClickListener predefinedClickListener;
    private Context        context;
    /**
     * Read at bind and at click time, so a lock change written elsewhere shows once the cell
     * rebinds.
     */
    private SharedPreferences lockSP;
    /**
     * Position with the selection mark; any negative value means no cell is marked.
     */
    private int selectedIcon = 0;

    public interface PredefinedClickListener {
        void rewardVideoClickListener(View v, int position);

        void predefinedClickListener(View v, int position);
    }

    public SpecialIconAdapter(Context context, PredefinedClickListener listener) {
        this.context = context;
        predefinedClickListener = listener;
        lockSP = context.getSharedPreferences(context.getString(R.string.shared_pef_lock_name), Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_predefined_item, parent, false);
        return new ViewHolderGridItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderGridItem viewHolderChild = (ViewHolderGridItem) holder;
        // Drawables are numbered from 1 while positions start at 0, so position 0 loads
        // "predefined_1".
        viewHolderChild.iconPreview.setImageResource(context.getResources().getIdentifier("predefined_" + (position + 1),
                                                                                          "drawable",
                                                                                          context.getPackageName()));
        // Icons stay locked until unlocked; locked ones are dimmed and show the reward button
        if (lockSP.getBoolean(context.getString(R.string.predefined_prefix_) + holder.getAdapterPosition(), true)) {
            viewHolderChild.watchAdBtn.setVisibility(View.VISIBLE);
            viewHolderChild.iconPreview.setAlpha(0.4f);
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space for unlocked cells.
            viewHolderChild.watchAdBtn.setVisibility(View.INVISIBLE);
            viewHolderChild.iconPreview.setAlpha(1f);
        }
        if(selectedIcon == position){
            viewHolderChild.iconSelect.setVisibility(View.VISIBLE);
        }else{
            viewHolderChild.iconSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return context.getResources().getInteger(R.integer.number_of_predefined_icons);
    }

    /**
     * Negative values skip the notifyItemChanged calls, so setSelectedIcon(-1) from 4 redraws only
     * cell 4, and a later setSelectedIcon(2) redraws only cell 2.
     */
    public void setSelectedIcon(int icon){

        if (selectedIcon>=0){
            notifyItemChanged(selectedIcon);
        }

        selectedIcon = icon;

        if (selectedIcon>=0){
            notifyItemChanged(selectedIcon);
        }
    }

    public class ViewHolderGridItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconPreview;
        ImageView watchAdBtn;
        ImageView iconSelect;

        public ViewHolderGridItem(View itemView) {
            super(itemView);
            iconPreview = itemView.findViewById(R.id.predefined_icon);
            iconSelect = itemView.findViewById(R.id.icon_item_select);
            watchAdBtn = itemView.findViewById(R.id.watchRewardBtn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The lock is read again at tap time rather than taken from the last bind, so an icon
            // unlocked since then goes to predefinedClickListener.
            if (lockSP.getBoolean(context.getString(R.string.predefined_prefix_) + getAdapterPosition(), true)) {
                predefinedClickListener.rewardVideoClickListener(v, getAdapterPosition());
            } else {
                predefinedClickListener.predefinedClickListener(v, getAdapterPosition());
            }
        }
    }
}
