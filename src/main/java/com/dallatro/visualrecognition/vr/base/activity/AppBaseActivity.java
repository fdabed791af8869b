package com.dallatro.visualrecognition.vr.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dallatro.visualrecognition.context.AppContext;
import com.zalsario.module.state.DeviceState;

/**
 * Base of the app's screens: one click listener for the views a screen binds, posting to the main
 * thread, toasts, and closing the screen when the eye module goes away.
 */
public class AppBaseActivity extends AppCompatActivity implements View.OnClickListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The module state last seen. Only a change from a present module to a lost one closes the
     * screen, so a screen opened while the module is away stays open.
     */
    private DeviceState lastDeviceState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppContext.viewModel != null) {
            AppContext.viewModel.deviceState.observe(this, new Observer<DeviceState>() {
                @Override
                public void onChanged(DeviceState state) {
                    onDeviceStateChanged(state);
                }
            });
        }
    }

    private void onDeviceStateChanged(DeviceState state) {
        boolean wasPresent = lastDeviceState != null && !isLost(lastDeviceState);
        lastDeviceState = state;
        if (wasPresent && isLost(state) && shouldFinishOnDeviceLost() && !isFinishing()) {
            finish();
        }
    }

    private static boolean isLost(DeviceState state) {
        return state == null || state == DeviceState.DETACHED || state == DeviceState.DISCONNECTED;
    }

    /**
     * Whether the screen closes when the module is detached or disconnected. Screens that work
     * without the module answer false.
     */
    protected boolean shouldFinishOnDeviceLost() {
        return true;
    }

    /**
     * The screens handle their clicks by view id.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Sends the view's clicks to onClick. A null view is skipped.
     */
    protected void bindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void initClickView(View view) {
        bindClickListener(view);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    public void runOnMainThread(Runnable runnable) {
        runOnMainThread(runnable, false);
    }

    /**
     * With post true the task is always queued, so it runs after what the main thread is doing
     * now, even when called from the main thread.
     */
    public void runOnMainThread(Runnable runnable, boolean post) {
        if (runnable == null) {
            return;
        }
        if (!post && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void showToast(final CharSequence msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
