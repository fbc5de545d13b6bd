/*
 * Lets the user pick an installed app and pin a home-screen shortcut to it with a custom icon.
 * startGettingApps loads launchable non-system apps on a background thread and then shows
 * PhoneAppsDialog. When that dialog is dismissed, the chosen app is stored, its label is placed in
 * the name field, and the field and button fade in. initShortcut relies on that choice: it takes
 * the icon from a snapshot of the preview or from a predefined drawable, scales it to the launcher
 * icon's width, and then adds the shortcut through the legacy install broadcast before Android O
 * or through ShortcutManager pinning from O on.
 */
package com.wellavio.butterfly.lwp.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellavio.butterfly.lwp.R;
import com.wellavio.butterfly.lwp.dialogs.PhoneAppsDialog;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAndAppListHelper {
    /**
     * selectedAppPosition starts at -1 until a choice is made and is passed to the dialog on later
     * openings; iconSize is used as both width and height of the shortcut icon.
     */
    private int selectedAppPosition, iconSize;
    private ApplicationInfo selectedApp;
    private PackageManager packageManager;
    private Context mContext;
    private EditText appNameEdit;
    private ImageView setAppBtn;
    private Bitmap createdBitmap;

    public ShortcutAndAppListHelper(Context mContext, EditText appNameEdit, ImageView setAppBtn) {
        this.mContext = mContext;
        packageManager = mContext.getPackageManager();
        selectedAppPosition = -1;
        // The launcher icon is decoded only to read its width.
        iconSize = BitmapFactory.decodeResource(this.mContext.getResources(), R.mipmap.ic_launcher).getWidth();
        this.appNameEdit = appNameEdit;
        this.setAppBtn = setAppBtn;
    }

    public void startGettingApps() {
        new AppList().execute();
    }

    private void showViews() {
        appNameEdit.setVisibility(View.VISIBLE);
        // Fades in from the view's current alpha; the end listener pins alpha at exactly 1 once
        // the animation completes.
        appNameEdit.animate().alpha(1.f).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                appNameEdit.setAlpha(1.f);
            }
        });
        setAppBtn.setVisibility(View.VISIBLE);
        setAppBtn.animate().alpha(1.f).setDuration(1200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setAppBtn.setAlpha(1.f);
            }
        });
    }

    private void setSelectedApp() {
        appNameEdit.setText(packageManager.getApplicationLabel(selectedApp));
    }

    public void initShortcut(String name, RelativeLayout previewHolder, boolean fromPreview, int selectedIcon) {
        Bitmap iconBitmap;
        Intent intent;
        if (fromPreview) {
            iconBitmap = getViewBitmap(previewHolder);
        } else {
            iconBitmap = getNewIcon(selectedIcon);
        }
        if (iconBitmap != null) {
            // Scaled to a square without filtering, so a non-square image is stretched; with
            // iconSize 144, a 300x200 preview becomes 144x144.
            createdBitmap = Bitmap.createScaledBitmap(iconBitmap, iconSize, iconSize, false);
            // selectedApp must already be set by the dialog; the launch intent can be null, which
            // only the O branch checks.
            intent = packageManager.getLaunchIntentForPackage(selectedApp.packageName);
            // Names made only of whitespace, such as "  ", trim to length 0 and are rejected with
            // a toast.
            if (name.trim().length() > 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Legacy launcher broadcast for adding a home screen shortcut
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    Intent addIntent = new Intent();
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createdBitmap);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    // Asks the launcher not to add a second copy of an existing shortcut.
                    addIntent.putExtra("duplicate", false);
                    mContext.sendBroadcast(addIntent);
                } else {
                    ShortcutManager mShortcutManager = this.mContext.getSystemService(ShortcutManager.class);
                    // If pinning is unsupported or the app has no launch intent, nothing is added
                    // and no message is shown.
                    if (mShortcutManager != null && mShortcutManager.isRequestPinShortcutSupported() && intent != null) {
                        // The shortcut id is the package name, so pinning the same app twice
                        // reuses one id; the intent's action is also replaced with the package
                        // name.
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(mContext, selectedApp.packageName).
                                        setShortLabel(name).
                                        setLongLabel(name).
                                        setIcon(Icon.createWithBitmap(createdBitmap)).
                                        setIntent(intent.setAction(selectedApp.packageName)).
                                        build();
                        Intent pinnedShortcutCallbackIntent = mShortcutManager.createShortcutResultIntent(pinShortcutInfo);
                        // The broadcast fires with the shortcut result intent once the launcher
                        // accepts the pin.
                        PendingIntent successCallback = PendingIntent.getBroadcast(mContext, 0, pinnedShortcutCallbackIntent, 0);
                        mShortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
                    }

                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.empty_name), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(mContext, "Error occurred, please try again", Toast.LENGTH_SHORT).show();
        }

    }

    private Bitmap getNewIcon(int selectedIcon) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                mContext.getResources().getIdentifier("predefined_" + (selectedIcon + 1), "drawable", mContext.getPackageName()));
        return Bitmap.createScaledBitmap(originalBitmap, iconSize, iconSize, false);
    }

    /**
     * Snapshots the view through its drawing cache, temporarily enabling caching and clearing the
     * background colour, and restores both settings on every return path.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // An existing cache was built with the old background colour, so it is destroyed to force
        // a rebuild on a transparent background.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // Copied because destroyDrawingCache releases the cache bitmap right after.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }


    private class AppList extends AsyncTask<Void, Void, Void> {
        List<ApplicationInfo> appList;
        ArrayList<ApplicationInfo> filteredList = new ArrayList<>();
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate, non-cancelable spinner blocks input while the app list loads.
            pd = new ProgressDialog(mContext);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing can throw IllegalArgumentException when the dialog's window has already
            // gone, so that case is caught and ignored.
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (IllegalArgumentException ie) {
            }

            // The same filteredList is passed to the dialog, so the position it reports indexes
            // straight into this list.
            final PhoneAppsDialog ald = new PhoneAppsDialog(mContext, filteredList, selectedAppPosition);
            ald.show();
            ald.setCancelable(false);
            ald.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    selectedApp = filteredList.get(ald.APP_SELECTED);
                    selectedAppPosition = ald.APP_SELECTED;
                    showViews();
                    setSelectedApp();
                }
            });

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; filteredList is only read in onPostExecute, after this
            // method finishes.
            appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            // Keep only non-system apps that can be launched
            for (int i = 0; i < appList.size(); i++) {
                // Keeps an app only when it lacks the system flag and has a launch intent, so
                // every entry can be opened by the shortcut.
                if ((appList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (packageManager.getLaunchIntentForPackage(appList.get(i).packageName) != null) {
                        filteredList.add(appList.get(i));
                    }
                }
            }

            return null;
        }
    }

}
