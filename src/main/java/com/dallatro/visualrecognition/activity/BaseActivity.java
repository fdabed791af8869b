package com.dallatro.visualrecognition.activity;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the permission screens: reports a finished runtime permission request as one answer,
 * whether every permission asked for was granted.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = grantResults.length > 0;
        for (int result : grantResults) {
            isAllGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        afterRequestPermission(requestCode, isAllGranted);
    }

    /**
     * Called once the user has answered a request made with requestPermissions.
     */
    public void afterRequestPermission(int requestCode, boolean isAllGranted) {
    }
}
