/*
 * Entry screen that starts the iris hardware and opens the function menu. onCreate starts a
 * background thread that registers a camera listener, runs SdkFunction.init2 and then reloads the
 * iris list. When the camera reports ready, the module DLL version is read on another thread and
 * posted to the screen. The Open button proceeds only while the module reports connected, and
 * destroying this screen releases the SDK and the database before ending the process.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.zalsario.hu200.listener.OnCameraConnectListener;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.ActivityMainBinding;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;

public class MainActivity extends AppBaseActivity {
    public static final String TAG = "MainActivity";

    private ActivityMainBinding binding;

    private void initCamera() {
        // The listener is set before init2: with the module already attached, the camera is ready during init2.
        SdkFunction.getInstance().setCameraConnectListener(new OnCameraConnectListener() {
            @Override
            public void onCameraReady(int i, int i1) {
                // The version query runs on its own thread so the SDK callback returns at once.
                // The text is handed to the main thread because views may only be changed there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final StringBuilder builder = new StringBuilder();
                        builder.append(getString(R.string.dll_version))
                                .append(":")
                                .append(SdkFunction.getInstance().getIrModuleDllVersion2());

                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.tvDllVersion.setText(builder);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onCameraConnected(int i, int i1) {

            }

            @Override
            public void onCameraDisconnect(int i, int i1) {

            }

            @Override
            public void onCameraAttach(int i, int i1) {

            }

            @Override
            public void onCameraDetach(int i, int i1) {

            }
        });
        SdkFunction.getInstance().init2();
    }

    /**
     * The entry screen stays without the module: Open then reports it is not connected.
     */
    @Override
    protected boolean shouldFinishOnDeviceLost() {
        return false;
    }

    private void initButtons() {
        bindClickListener(binding.ivBack);
        bindClickListener(binding.btnOpen);
    }

    /**
     * The connection is checked on every press. Without it a long toast is shown and
     * FunSelectActivity is not started.
     */
    private void startFunSelectIfConnected() {
        if (!SdkFunction.getInstance().isIrModuleConnected2()) {
            Toast.makeText(getBaseContext(), "设备未连接", Toast.LENGTH_LONG).show();
            return;
        }

        FunSelectActivity.start(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_open) {
            startFunSelectIfConnected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        initButtons();

        // init2 and then the iris list reload run in that order on one worker thread, which keeps
        // the main thread free while they block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initCamera();
                IrisDbManager.getInstance().reloadIrisList();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK and the database are released before the process is killed, which is the last
        // step.
        SdkFunction.destroy();
        IrisDbManager.release();
        // Leaving the main screen ends the whole app process
        Process.killProcess(Process.myPid());
    }
}
