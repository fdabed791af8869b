/*
 * Drives a motor-based pupil-distance calibration screen. On creation it builds the layout, starts
 * two spinning indicators, and registers SDK distance, IR image and eye-detection callbacks plus a
 * motor callback, then switches the SDK to gaze tracking on a background thread. Incoming images
 * and detection results are copied into reused per-eye holders and pushed to the embedded eye view
 * and to a presentation on a secondary display. After every detection result the motor is checked;
 * once it is in position, automatic control and detection stop and a success dialog appears, whose
 * confirm button calls UnitySDK.pdCallback and closes the screen. Callbacks are released on pause
 * and registered again on each later resume.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.hu200.callback.OnIrEchoEyeDetectCallback;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.listener.OnDistanceListener;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.zalsario.pools.array.ByteArrayPools;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.calibration.PosCalibrationPresentation;
import com.dallatro.visualrecognition.dialog.TipsDialog;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.FourValueHolder;
import com.dallatro.visualrecognition.gaze.TargetState;
import com.dallatro.visualrecognition.hardware.motor.MotorController;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.gaze2.GazeTrackingManager;
import com.dallatro.visualrecognition.databinding.ActivityPdCalibrateBinding;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;
import com.dallatro.visualrecognition.vr.view.EyePosCalibrationView;
import com.dallatro.visualrecognition.vr.viewModel.PdCalibrateViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

public class PdCalibrateActivity extends AppBaseActivity {

    /**
     * Package-private so the motor-side updaters can write the info text and the input field.
     */
    ActivityPdCalibrateBinding binding;
    private Handler uiHandler = null;
    private PdCalibrateViewModel viewModel;
    /**
     * Stays false until the first onResume, so that resume skips the registration onCreate has
     * already done.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * One buffer per eye, refilled on every frame rather than allocated anew.
     */
    private CameraFrameBuffer leftImageData = new CameraFrameBuffer();
    private CameraFrameBuffer rightImageData = new CameraFrameBuffer();

    private TargetState leftEyeInfo = new TargetState();
    private TargetState rightEyeInfo = new TargetState();

    /**
     * Shared with the motor callback: the first value is the latest move target, the second the
     * current motor value, and the third and fourth the image values. The updaters pass the whole
     * holder to the eye view and the presentation.
     */
    FourValueHolder pdValues = new FourValueHolder();

    private TipsDialog loadingDialog2 = null;

    /**
     * Package-private for the updaters; stays null when no presentation display was found.
     */
    PosCalibrationPresentation presentation = null;

    private ObjectAnimator leftRotateAnimator = null;
    private ObjectAnimator rightRotateAnimator = null;

    /**
     * Read once in onCreate; when tracking was already running, onPause leaves the camera open.
     */
    private boolean isTracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (ActivityPdCalibrateBinding) DataBindingUtil.setContentView(PdCalibrateActivity.this, R.layout.activity_pd_calibrate);
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(PdCalibrateViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);

        // Sampled before setupAll, which closes the camera and switches the SDK function.
        isTracking = GazeTrackingManager.getInstance().getTrackingState() == GazeTrackingState.TRACKING;
        setupAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the SDK and motor listeners below detaches them, so no further event reaches
        // this activity once its fields are nulled.
        viewModel.measuring.removeObservers(this);

        if (binding != null) {
            binding.flEyeView.removeAllViews();
            binding = null;
        }
        viewModel = null;

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        leftImageData = null;
        rightImageData = null;

        leftEyeInfo = null;
        rightEyeInfo = null;

        pdValues = null;

        SdkFunction.getInstance().setDistanceListener(null);
        SdkFunction.getInstance().setIrEchoCallback(null);
        SdkFunction.getInstance().setIrEchoEyeDetectCallback(null);

        MotorController.getInstance().setCallback(null);

        // The field is cleared before dismissing, so code that reads it afterwards sees null.
        PosCalibrationPresentation presentation = this.presentation;
        this.presentation = null;
        if (presentation != null && presentation.isShowing()) {
            presentation.hide();
            presentation.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        showPresentation();
        // On the first resume the callbacks from onCreate are still registered. Every later resume
        // follows an onPause that released them.
        if (initialized.get()) {
            initCallbacks();
        }
        initialized.set(true);

        // Automatic motor control restarts on every resume, matching the stop in onPause.
        MotorController.getInstance().startAutoControl(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!isTracking) {
            stopCamera();
        }

        releaseCallbacks();
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(false);
        MotorController.getInstance().stopAutoControl();

        PosCalibrationPresentation presentation = this.presentation;
        if (presentation != null) {
            presentation.dismiss();
        }

        // showPresentation sets this flag again on the next resume if a display is available.
        viewModel.calibrated.postValue(false);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_menu) {
            SettingActivity.start(getActivity());
        } else if (id == R.id.btn_start_calibration) {
            // Starting is ignored once the motor is already in position.
            if (MotorController.getInstance().isInPosition()) {
                return;
            }
            MotorController.getInstance().startAutoControl(false);
        } else if (id == R.id.btn_stop_calibration) {
            MotorController.getInstance().stopAutoControl();
        } else if (id == R.id.btn_motor_reset) {
            MotorController.getInstance().reset();
        } else if (id == R.id.tv_pd_reduce_one) {
            this.adjustPd(-1);
        } else if (id == R.id.tv_pd_add_one) {
            this.adjustPd(1);
        } else if (id == R.id.tv_pd_reduce_three) {
            this.adjustPd(-3);
        } else if (id == R.id.tv_pd_add_three) {
            this.adjustPd(3);
        } else if (id == R.id.btn_motor_move) {
            // An empty or non-numeric entry leaves z at -1, so nothing moves. Automatic control is
            // stopped before the manual move.
            String zStr = binding.etPd.getText().toString();
            int z = -1;
            try {
                z = Integer.parseInt(zStr);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if (z < 0) {
                return;
            }
            MotorController.getInstance().stopAutoControl();
            MotorController.getInstance().moveToPd(z);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event from a joystick, gamepad or D-pad source is consumed here, before any
        // view sees it.
        if (isGamepadEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-downs from other sources are still swallowed when the code is a direction key or a
        // listed gamepad button.
        if (isGamepadEvent(event) || isDirectionKey(keyCode)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the eye view's finished mark. Any exception is only logged, so stopping always
        // completes.
        try {
            View view = getEyeView();
            EyePosCalibrationView childView = null;
            if (view instanceof EyePosCalibrationView) {
                childView = (EyePosCalibrationView) view;
            }
            if (childView != null) {
                childView.setFinish(false);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * startAnimations runs first, so the handler and the measuring observer exist before
     * initCallbacks registers the distance listener that uses the handler.
     */
    private void setupAll() {
        startAnimations();
        initStub();
        initCallbacks();
    }

    private void initStub() {
    }

    private void initCallbacks() {
        // Detection is enabled here and turned off again by releaseCallbacks, onPause and
        // checkFinished.
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(true);
        SdkFunction.getInstance().setDistanceListener(new OnDistanceListener() {
            @Override
            public void onDistance(int distance) {
                // Every reading re-arms the 400 ms clear and posts the text change to the view. A
                // negative reading shows as an empty field.
                scheduleDistanceUpdate();
                binding.tvDistance.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvDistance.setText(distance >= 0 ? String.valueOf(distance) : "");
                    }
                });
            }
        });
        SdkFunction.getInstance().setIrEchoCallback(new OnDualIrEchoCallback() {
            @Override
            public boolean isReceiveImage() {
                return true;
            }

            @Override
            public boolean onIrEcho(IrImage left, IrImage right) {
                dispatchEyeImages(left, right);
                return true;
            }
        });
        SdkFunction.getInstance().setIrEchoEyeDetectCallback(new OnIrEchoEyeDetectCallback() {
            @Override
            public boolean onEyeDetect(DetectResult result, DetectResult result1) {
                // updateEyeResults returns true even when its handling threw.
                return updateEyeResults(result, result1);
            }
        });
        MotorController.getInstance().setCallback(new PdCalibrateMotorCallback(PdCalibrateActivity.this));

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The input field starts with the motor's current value.
                int pd = MotorController.getInstance().getPd();
                binding.etPd.setText(String.valueOf(pd));
            }
        });

        // The camera is closed first. Then, on a new thread, the SDK is switched to gaze tracking
        // and the stream is started, in that order, and both result codes are logged.
        stopCamera();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("PdCalibrateActivity", "切换成眼动功能:" + SdkFunction.getInstance().changeFunction2(FunctionType.GAZE_TRACKER).getCode());
                logCameraStart();
            }
        }).start();
    }

    /**
     * Undoes every registration made in initCallbacks. It also drops the success dialog, so a
     * later showDialog builds a fresh one.
     */
    private void releaseCallbacks() {
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(false);
        SdkFunction.getInstance().setDistanceListener(null);
        SdkFunction.getInstance().setIrEchoCallback(null);
        SdkFunction.getInstance().setIrEchoEyeDetectCallback(null);
        MotorController.getInstance().setCallback(null);
        if (loadingDialog2 != null) {
            if (loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }
    }

    private void showPresentation() {
        // Uses the presentation display of the selected live-video route. With no route or no
        // display, only a toast is shown, no eye view is added and calibrated stays false.
        MediaRouter mr1 = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mr1.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display secondaryDisplay = route != null ? route.getPresentationDisplay() : null;
        if (secondaryDisplay != null) {
            // The presentation is created once and reused across resumes. Each call replaces the
            // eye view with a new one.
            if (presentation == null) {
                presentation = new PosCalibrationPresentation(this, secondaryDisplay);
            }
            // The presentation and the new view take the current measuring flag here. Later
            // changes come from the observer set up in startAnimations.
            presentation.markFinished(viewModel.measuring.getValue());
            EyePosCalibrationView view = new EyePosCalibrationView(this);
            view.setRepeatEnable(false);
            view.setShowImage(viewModel.measuring.getValue());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            binding.flEyeView.removeAllViews();
            binding.flEyeView.addView(view, params);
            if (!presentation.isShowing()) {
                presentation.show();
            }
            presentation.showIndicators();
            viewModel.calibrated.postValue(true);
        } else {
            Toast.makeText(this, "不支持分屏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each eye's frame into its reused buffer and hands that buffer to the presentation and
     * to the eye view. A null side is left untouched; when both sides are null the method returns
     * at once.
     */
    private void dispatchEyeImages(IrImage left, IrImage right) {
        if (left == null && right == null) return;
        View view = getEyeView();
        EyePosCalibrationView view1 = null;
        if (view instanceof EyePosCalibrationView) {
            view1 = (EyePosCalibrationView) view;
        }
        if (left != null) {
            byte[] leftData = null;
            try {
                leftData = left.getImageData();
                int width = left.getWidth();
                int height = left.getHeight();
                int eye = left.getImageType();
                // The buffers are nulled only in onDestroy.
                if (leftImageData != null) {
                    leftImageData.putFrame(eye, leftData, width, height);
                }
                if (presentation != null) {
                    presentation.addPoint(leftImageData);
                }
                if (view1 != null) {
                    view1.setLeftSource(leftImageData);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            } finally {
                // The pooled array is handed back whether or not storing it succeeded.
                ByteArrayPools.getInstance().recycle(leftData);
            }
        }
        if (right != null) {
            byte[] rightData = null;
            try {
                rightData = right.getImageData();
                int width = right.getWidth();
                int height = right.getHeight();
                int eye = right.getImageType();
                if (rightImageData != null) {
                    rightImageData.putFrame(eye, rightData, width, height);
                }
                if (presentation != null) {
                    presentation.removePoint(rightImageData);
                }
                if (view1 != null) {
                    view1.setRightSource(rightImageData);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            } finally {
                ByteArrayPools.getInstance().recycle(rightData);
            }
        }
    }

    /**
     * Returns the last child of the eye container, which showPresentation keeps as its only child,
     * or null when none was added. binding must still be set.
     */
    final View getEyeView(){
        if (binding.flEyeView.getChildCount() <= 0) {
            return null;
        }
        return binding.flEyeView.getChildAt(binding.flEyeView.getChildCount() - 1);
    }

    /**
     * Copies each present detection into its per-eye state. A null side keeps its previous values,
     * and those are still sent to the presentation and the view.
     */
    private boolean updateEyeResults(DetectResult left, DetectResult right) {
        try {
            if (left != null) {
                int w = 0;
                int h = 0;
                IrImage image = left.getIrImage();
                // Without an image, the frame size stays 0×0.
                if (image != null) {
                    w = image.getWidth();
                    h = image.getHeight();
                }
                // 更新眼睛数据
                leftEyeInfo.setFrameWidth(w);
                leftEyeInfo.setFrameHeight(h);
                leftEyeInfo.setPointX(left.getPupilCenterX());
                leftEyeInfo.setPointY(left.getPupilCenterY());
                leftEyeInfo.setLeft(left.getEyeLeft());
                leftEyeInfo.setTop(left.getEyeTop());
                leftEyeInfo.setRight(left.getEyeRight());
                leftEyeInfo.setBottom(left.getEyeBottom());
            }

            if (right != null) {
                int w = 0;
                int h = 0;
                IrImage image = right.getIrImage();
                if (image != null) {
                    w = image.getWidth();
                    h = image.getHeight();
                }
                rightEyeInfo.setFrameWidth(w);
                rightEyeInfo.setFrameHeight(h);
                rightEyeInfo.setPointX(right.getPupilCenterX());
                rightEyeInfo.setPointY(right.getPupilCenterY());
                rightEyeInfo.setLeft(right.getEyeLeft());
                rightEyeInfo.setTop(right.getEyeTop());
                rightEyeInfo.setRight(right.getEyeRight());
                rightEyeInfo.setBottom(right.getEyeBottom());
            }

            if (presentation != null) {
                presentation.addPoint(leftEyeInfo);
                presentation.removePoint(rightEyeInfo);
            }

            View view = getEyeView();
            if (view instanceof EyePosCalibrationView) {
                EyePosCalibrationView view1 = (EyePosCalibrationView) view;
                view1.setLeftEye(leftEyeInfo);
                view1.setRightEye(rightEyeInfo);
            }

            // The finish check runs after every detection callback, so calibration ends on the
            // first result that arrives once the motor is in position.
            checkFinished();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return true;
    }

    private boolean isGamepadEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }

        // Each test requires all bits of that source class to be set, so a source flagged as D-pad
        // matches the third test.
        int source = event.getSource();
        // 如果有运动输入设备，则不处理事件
        if ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
            return true;
        }
        return false;
    }

    private boolean isDirectionKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_BUTTON_A ||   // A
                keyCode == KeyEvent.KEYCODE_BUTTON_B ||   // B
                keyCode == KeyEvent.KEYCODE_BUTTON_Y ||   // Y
                keyCode == KeyEvent.KEYCODE_BUTTON_X ||   // X
                keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||   // SELECT
                keyCode == KeyEvent.KEYCODE_BUTTON_START ||   // START
                keyCode == KeyEvent.KEYCODE_BUTTON_MODE ||   // MODE
                keyCode == KeyEvent.KEYCODE_BUTTON_L1 ||   // LB
                keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||   // RB
                keyCode == KeyEvent.KEYCODE_BUTTON_L2 ||   // LT
                keyCode == KeyEvent.KEYCODE_BUTTON_R2) {   // RT
            return true;
        }
        return false;
    }


    // The distance text is cleared when no new reading arrives within 400 ms.
    private void scheduleDistanceUpdate() {
        // Removing the pending message first means only the latest reading's timer can fire. For
        // example, readings every 100 ms keep the text until 400 ms after the last one.
        cancelDelayedMessage();
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(1001, 400);
    }

    private void clearDistance() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                binding.tvDistance.setText("");
            }
        });
    }

    private void cancelDelayedMessage() {
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.removeMessages(1001);
    }

    private void onDelayedMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // 1001 is the only message this activity sends; any other message is ignored.
        switch (msg.what) {
            case 1001:
                clearDistance();
                break;
        }
    }

    /**
     * Creates the handler lazily with double-checked locking. It binds to the looper of the first
     * caller's thread, which is the main thread because startAnimations calls it from onCreate.
     * Once onDestroy clears the field, a later call would create a new handler.
     */
    private Handler getHandler() {
        if (uiHandler == null) {
            synchronized (this) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            onDelayedMessage(msg);
                        }
                    };
                }
            }
        }
        return uiHandler;
    }

    private void logCameraStart() {
        Log.i("PdCalibrateActivity", "startCamera result:" + SdkFunction.getInstance().startStream().getCode());
    }

    private void stopCamera() {
        // Closes the camera. It runs both on pause (when tracking was not running at creation) and
        // before each function switch in initCallbacks.
        SdkFunction.getInstance().closeCamera2();
        Log.i("PdCalibrateActivity", "stopCamera");
    }

    /**
     * Only the field changes; the motor moves when the move button is pressed. With an empty
     * field, the count is added to the motor's current value.
     */
    private void adjustPd(int count) {
        int z = -1;
        String zStr = binding.etPd.getText().toString();
        if (!TextUtils.isEmpty(zStr)) {
            try {
                z = Integer.parseInt(zStr);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        } else {
            z = MotorController.getInstance().getPd();
        }

        // With the field at "63", a count of -3 gives 60. With non-numeric text z stays -1, so +1
        // gives 0 and is ignored, while +3 sets 2.
        int res = z + count;
        if (res <= 0) {
            return;
        }
        binding.etPd.setText(String.valueOf(res));
    }

    private void hideProgress() {
        if (binding == null) return;
        binding.layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Created once and reused. Back presses and outside touches don't cancel it, so only its
     * button closes it.
     */
    private TipsDialog getLoadingDialog2() {
        if (loadingDialog2 == null) {
            loadingDialog2 = TipsDialog.create(PdCalibrateActivity.this);
            loadingDialog2.setCancelable(false);
            loadingDialog2.setCanceledOnTouchOutside(false);
        }
        return loadingDialog2;
    }

    /**
     * Runs on the main thread. It sets the status and the button, shows the dialog if it is
     * hidden, and mirrors the status on the presentation while that is visible.
     */
    private void showDialog(boolean enable, String text, String label, View.OnClickListener clickListener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = getLoadingDialog2();
                if (dialog == null) {
                    return;
                }
                ((TipsDialog) dialog).setStatus(enable, text);
                ((TipsDialog) dialog).setContent(true, label, clickListener);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                PosCalibrationPresentation presentation = PdCalibrateActivity.this.presentation;
                if (presentation != null && presentation.isShowing()) {
                    presentation.showTips(enable, text);
                }
            }
        }, true);
    }

    /**
     * The background colour is set again on every call: transparent while the motor is not in
     * position, green once it is.
     */
    private void checkFinished() {
        boolean finished = false;
        View view = getEyeView();
        EyePosCalibrationView childView = null;
        if (view instanceof EyePosCalibrationView) {
            childView = (EyePosCalibrationView) view;
        }

        if (MotorController.getInstance().isInPosition()) {
            // 完成：停止动画、停止检测、停止电机
            MotorController.getInstance().stopAutoControl();
            SdkFunction.getInstance().setIrEchoEyeDetectEnable2(false);

            if (childView != null) {
                childView.setFinish(true);
            }

            if (presentation != null) {
                presentation.setFinished(true);
            }

            // checkFinished is called from the SDK's detection callback, so the widget changes are
            // posted to the main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        leftRotateAnimator.cancel();
                        rightRotateAnimator.cancel();

                        binding.ivRotateLeft.setVisibility(View.INVISIBLE);
                        binding.ivRotateRight.setVisibility(View.INVISIBLE);
                        binding.tvTitle.setText("瞳距调节完成！");
                        binding.ivResult.setImageResource(R.drawable.iris_identufy_successful);

                        if (presentation != null) {
                            presentation.hideIndicators();
                        }

                        // Both lines of the info text show this final motor value with its last
                        // digit dropped; for example, 634 shows as 63.
                        int value = MotorController.getInstance().getPd();

                        String text =  "目标瞳距:" + (value / 10) + "mm\n当前电机瞳距:" + (value / 10) + "mm";
                        binding.tvPdInfo.setText(text);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    // Confirming hides the presentation tips and the progress layout, calls
                    // UnitySDK.pdCallback and closes the activity.
                    showDialog(false, "瞳距校准成功", PdCalibrateActivity.this.getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (presentation != null) {
                                        presentation.hideTips();
                                    }
                                    hideProgress();
                                    UnitySDK.pdCallback();
                                    finish();
                                }
                            });
                }
            });

            finished = true;
        }

        if (childView != null) {
            childView.setBgColor(finished ? Color.GREEN : Color.TRANSPARENT);
        }

        PosCalibrationPresentation presentation = this.presentation;
        if (presentation != null) {
            presentation.setBackgroundColour(finished ? Color.GREEN : Color.TRANSPARENT);
        }
    }

    private void startAnimations() {
        // The left image turns clockwise and the right counter-clockwise, one turn every 2000 ms
        // at constant speed. They repeat until checkFinished cancels them.
        leftRotateAnimator = ObjectAnimator.ofFloat(binding.ivRotateLeft, "rotation", 0, 360);
        leftRotateAnimator.setDuration(2000);
        leftRotateAnimator.setInterpolator(new LinearInterpolator());
        leftRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        leftRotateAnimator.start();

        rightRotateAnimator = ObjectAnimator.ofFloat(binding.ivRotateRight, "rotation", 0, -360);
        rightRotateAnimator.setDuration(2000);
        rightRotateAnimator.setInterpolator(new LinearInterpolator());
        rightRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rightRotateAnimator.start();

        // Creates the handler now, on the main thread, rather than from the distance callback's
        // thread.
        getHandler();

        initClickView(binding.ivBack);
        initClickView(binding.ivMenu);
        initClickView(binding.btnStartCalibration);
        initClickView(binding.btnStopCalibration);
        initClickView(binding.btnMotorReset);
        initClickView(binding.tvPdReduceOne);
        initClickView(binding.tvPdAddOne);
        initClickView(binding.tvPdReduceThree);
        initClickView(binding.tvPdAddThree);
        initClickView(binding.btnMotorMove);

        // Each change to measuring is forwarded to the presentation and to the current eye view,
        // so both follow it while this activity is at least started.
        viewModel.measuring.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (presentation != null) {
                    presentation.markFinished(aBoolean);
                }
                View child = getEyeView();
                if (child instanceof EyePosCalibrationView) {
                    EyePosCalibrationView view1 = (EyePosCalibrationView) child;
                    view1.setShowImage(aBoolean);
                }
            }
        });
    }

    public static void start(Context context) {
        // A null context is ignored and nothing is started.
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, PdCalibrateActivity.class));
    }
}
