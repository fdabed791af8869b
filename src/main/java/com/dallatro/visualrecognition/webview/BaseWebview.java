package com.dallatro.visualrecognition.webview;

import android.widget.Toast;

import com.dallatro.visualrecognition.activity.BaseActivity;

/**
 * Base of the camera screens: permission checks and toasts on top of {@link BaseActivity}.
 */
public abstract class BaseWebview extends BaseActivity {

    protected boolean checkPermissions(String[] permissions) {
        return UtilsActivity.checkPermissions(this, permissions);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
