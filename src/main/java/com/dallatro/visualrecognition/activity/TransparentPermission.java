/*
 * Opens the system settings page that lets this package install unknown apps, then closes itself
 * as soon as control comes back. Any result from that page ends the activity, and so does the
 * inherited permission callback, whatever isAllGranted says.
 */
package com.dallatro.visualrecognition.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.dallatro.visualrecognition.R;

public class TransparentPermission extends BaseActivity {
    private static final String TAG = "TransparentPermission";
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_function);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Log.i(TAG, "dev add TransparentPermission in......");
        // The package: URI points the settings screen at this app rather than at a list of all
        // apps.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "dev add onActivityResult 2222 requestCode=" + requestCode);
        // requestCode, resultCode and data are not checked, so returning from settings always
        // closes this screen.
        finish();
    }

    @Override
    public void afterRequestPermission(int requestCode, boolean isAllGranted) {
        Log.i(TAG, "dev add afterRequestPermission 2222 requestCode=" + requestCode);
        finish();
    }
}
