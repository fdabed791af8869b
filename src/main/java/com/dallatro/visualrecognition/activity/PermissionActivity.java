/*
 * Runs one permission request as a screen, with its input and output in static fields; permissions
 * must be set before onCreate runs.
 */
package com.dallatro.visualrecognition.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dallatro.visualrecognition.tracking.BooleanCallback;

/**
 * Asks for the runtime permissions a caller set in {@link #permissions}, answers {@link #callback} with whether
 * all were granted, and closes.
 */
public class PermissionActivity extends Activity {
    /**
     * The only request made here, so requestCode goes unchecked.
     */
    private static final int REQUEST_CODE = 1001;
    public static String[] permissions;
    public static BooleanCallback<Boolean> callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android gives empty results for a cancelled request; starting from false makes that
        // report not granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (callback != null) {
            callback.onResult(allGranted);
        }
        // Nothing clears the static fields, so they carry over to the next launch.
        finish();
    }
}
