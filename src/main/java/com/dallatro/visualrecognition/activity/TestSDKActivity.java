/*
 * Ties the shared RecognizeManager singleton to this activity's visible lifetime. The manager is
 * initialised with the application context and the activity each time the activity resumes, and
 * released when the activity is destroyed. Pressing back closes this screen and opens
 * RegisterAndRecognize2Activity in its place.
 */
package com.dallatro.visualrecognition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dallatro.visualrecognition.RecognizeManager;

public class TestSDKActivity extends Activity {
    private static final String TAG = "MainActivity";
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        Log.i(TAG, "dev add TestSDKActivity onCreate...");
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "dev add TestSDKActivity onDestroy...");
        // This is the only release, so init in onResume can run several times before a release.
        RecognizeManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                Intent intent = new Intent(this, RegisterAndRecognize2Activity.class);
                startActivity(intent);
                // Returning true consumes the back key, so the default back handling does not also
                // run.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "dev add TestSDKActivity onResume...");
        RecognizeManager.getInstance().init(this.getApplicationContext(), this);
        super.onResume();
    }


    @Override
    protected void onStop() {
        Log.i(TAG, "dev add TestSDKActivity onStop...");
        super.onStop();
    }
}
