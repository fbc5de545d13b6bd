/*
 * Shows installed apps in a vertical list and keeps one chosen index in the public APP_SELECTED
 * field, which the caller can read after the dialog is dismissed. Tapping a row moves the
 * adapter's highlight and updates that index. The dialog cannot be cancelled, so the OK button is
 * its only exit.
 */
package com.wellavio.butterfly.lwp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.adapters.PhoneAppsAdapter;

import java.util.ArrayList;

public class PhoneAppsDialog extends Dialog implements View.OnClickListener, PhoneAppsAdapter.AppListClickListener {

    private Context context;

    private ArrayList<ApplicationInfo> appList;
    private PhoneAppsAdapter appListAdapter;

    /**
     * Index into appList. A negative value means no app is chosen yet, so nothing is highlighted
     * and the list is not scrolled.
     */
    public int APP_SELECTED;

    public PhoneAppsDialog(Context context, ArrayList<ApplicationInfo> appList, int appSelected) {
        super(context);
        this.context = context;
        this.appList = appList;
        this.APP_SELECTED = appSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_app_list);
        // Back presses and outside touches are ignored, so every close passes through onClick.
        setCancelable(false);

        try {
            // A transparent window background lets the layout's own shape show. A
            // NullPointerException from getWindow is logged and the list is still built.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        RecyclerView appRecycler = findViewById(R.id.app_list_recycler);
        appListAdapter = new PhoneAppsAdapter(context, this, appList);
        appRecycler.setAdapter(appListAdapter);
        appRecycler.setHasFixedSize(true);
        appRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        appRecycler.setItemAnimator(new DefaultItemAnimator());

        // For example, a value of 7 scrolls row 7 into view and highlights it when the dialog
        // opens.
        if(APP_SELECTED >= 0) {
            appRecycler.scrollToPosition(APP_SELECTED);
            appListAdapter.setSelectedApp(APP_SELECTED);
        }

        ImageView returnBtn = findViewById(R.id.app_list_ok);
        returnBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Closing with no choice reports the first app, so the caller reads index 0 rather than a
        // negative value.
        if(APP_SELECTED < 0)
            APP_SELECTED = 0;

        dismiss();
    }

    @Override
    public void appListClickListener(View view, int position) {
        appListAdapter.setSelectedApp(position);
        APP_SELECTED = position;
    }
}
