/*
 * Gives any implementer default methods that drive its LoadingDialog. The implementer supplies the
 * dialog, its host activity and whether the dialog exists yet. Showing and dismissing check the
 * activity first and then run on its UI thread, fetching the dialog only inside the posted task.
 * Querying and resizing run directly on the caller's thread.
 */
package com.dallatro.visualrecognition.loading;

import android.app.Activity;
import android.app.Dialog;

/**
 * type: LoadingCapable
 * description: 统一的 “loading” 弹框管理
 */
public interface LoadingCapable {

    LoadingDialog getLoadingDialog();

    Activity getActivity();

    boolean isLoadingDialogCreated();

    /**
     * Checks isLoadingDialogCreated before asking for the dialog, and returns false if either
     * reports nothing.
     */
    default boolean isLoadingShowing() {
        if (!isLoadingDialogCreated()) {
            return false;
        }
        Dialog dialog = getLoadingDialog();
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    default void showLoading() {
        // A null tip leaves the dialog's tip view hidden, because LoadingDialog hides empty text.
        showLoading(null);
    }

    default void showLoading(CharSequence tip) {
        Activity activity = getActivity();
        // Skips a finishing or destroyed activity, unlike dismissLoading, which still runs while
        // finishing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog dialog = getLoadingDialog();
                if (dialog == null) {
                    return;
                }
                dialog.showWithTip(tip);
            }
        });
    }

    /**
     * Does nothing for a null or destroyed activity, but still dismisses while the activity is
     * finishing. Dismissal is also queued to the UI thread.
     */
    default void dismissLoading() {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog dialog = getLoadingDialog();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs on the caller's thread; the value becomes the window height in pixels.
     */
    default void setLoadingDialogHeight(int dialogHeight) {
        LoadingDialog dialog = getLoadingDialog();
        if (dialog == null) {
            return;
        }
        dialog.setDialogHeight(dialogHeight);
    }

    default void setLoadingDialogWidth(int dialogWidth) {
        LoadingDialog dialog = getLoadingDialog();
        if (dialog == null) {
            return;
        }
        dialog.setDialogWidth(dialogWidth);
    }
}
