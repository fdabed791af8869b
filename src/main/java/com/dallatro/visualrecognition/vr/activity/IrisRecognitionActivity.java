/*
 * Runs the iris registration and recognition screen. onCreate reads the mode, ref id, user id and
 * feature strings from the Intent, builds the views, shows an optional second-display
 * presentation, and switches the SDK into iris mode to start matching (mode 1) or registering (any
 * other mode). Camera frames arrive through the dual-iris callback, are buffered per eye and drawn
 * by a single-thread executor loop; eye-detection results feed updatePupilTracking, which pauses
 * or resumes the recognition manager's data flow depending on how steady and centered both pupils
 * are. Capture and match callbacks fill leftCapture and rightCapture, and captureState (ST_IDLE,
 * ST_MATCH, ST_REGISTER, ST_DONE) decides what the buttons and callbacks do. Outcomes go to
 * UnitySDK.irisCallBack with a status code, and closeTips then finishes the activity after a short
 * delay.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.data.result.Result;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.hu200.callback.OnIrEchoEyeDetectCallback;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisQa;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.entity.IrisRegisterIrisInfo;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.zalsario.pools.array.ByteArrayPools;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.adapter.MatchLogAdapter;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.dialog.BigImageDialog;
import com.dallatro.visualrecognition.dialog.InputDialog;
import com.dallatro.visualrecognition.dialog.RegisterInputDialog;
import com.dallatro.visualrecognition.gaze2.GazeTrackingManager;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.hardware.motor.MotorController;
import com.dallatro.visualrecognition.iris.function.IrisRecognitionManager;
import com.dallatro.visualrecognition.recognition.callback.MatchCallback;
import com.dallatro.visualrecognition.recognition.callback.RegisterCallback;
import com.dallatro.visualrecognition.recognition.result.RecognitionResult;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.CaptureRecord;
import com.dallatro.visualrecognition.gaze.CircleShow;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.TargetState;
import com.dallatro.visualrecognition.gaze.TimedValue;
import com.dallatro.visualrecognition.calibration.IrisPresentation;
import com.dallatro.visualrecognition.units.BitmapUtils;
import com.dallatro.visualrecognition.units.DensityUtils;
import com.dallatro.visualrecognition.databinding.ActivityIrisRecognitionBinding;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;
import com.dallatro.visualrecognition.vr.room.AppRoomDatabase;
import com.dallatro.visualrecognition.vr.room.PersonInfo;
import com.dallatro.visualrecognition.vr.view.RoundOutlineProvider;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// 虹膜识别与注册界面
public class IrisRecognitionActivity extends AppBaseActivity {
    /**
     * Set in onCreate before any other method runs. Nearly every UI method dereferences it, some
     * from background threads through runOnMainThread, so none of them may be called before
     * onCreate.
     */
    private ActivityIrisRecognitionBinding binding;
    private static final String TAG = "IrisRecognition";
    private MatchLogAdapter adapter;
    /**
     * Created on the main looper in onCreate and set to null in onDestroy. It carries
     * MSG_CAPTURE_TIME_OUT, MSG_RESET_CLEAR_BTN_STATE and MSG_STATUS into handleMessage2.
     * showStatusDelayed reads it into a local and skips when it is null; the schedule and cancel
     * helpers use it directly.
     */
    private Handler handler;

    /**
     * These are the last bitmaps shown for each eye's capture thumbnail. showCapture and
     * updateCapture hand them back to BitmapUtils as a reuse target, but only when the next
     * capture has exactly the same width and height.
     */
    private Bitmap leftEyeBitmap, rightEyeBitmap;
    /**
     * Created lazily by showIrisImage the first time a capture thumbnail is tapped, and kept for
     * later taps.
     */
    private volatile BigImageDialog imageProcessor;
    /**
     * This field is static, so it is shared by both eyes and by every instance. processEye saves
     * at most one image per 500 ms in total, not per eye. For example, if the left eye saves at
     * t=0, a right-eye frame at t=10 ms is skipped.
     */
    private static long lastCaptureTime = 0;

    @Override
    protected boolean shouldFinishOnDeviceLost() {
        // Returns true to the AppBaseActivity hook of this name.
        return true;
    }

    // ====================== 注册特征并回调 ======================
    private void saveRegistration() {
        // The captures and the user id are read once, on the calling thread. The worker then uses
        // the references that were current when saving began, even if resetCapture or stopRegister
        // set the fields to null meanwhile.
        final IrisCapture left = leftCapture;
        final IrisCapture right = rightCapture;
        final String nickname = mUserId;
        // Matching and the database insert run on this thread. Every result reaches the UI through
        // showToast and closeTips, and the Unity side through irisCallBack.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] leftFeature = null;
                if (left != null) {
                    left.getImageType();
                    leftFeature = left.getFeatureData();
                }
                byte[] rightFeature = null;
                if (right != null) {
                    rightFeature = right.getFeatureData();
                }
                // Nothing is stored or reported when neither eye yields a non-empty feature; only
                // resetAll runs. For example, a left feature of null and a right feature of length
                // 0 both fail the check, so this branch is taken.
                if ((leftFeature == null || leftFeature.length == 0) && (rightFeature == null || rightFeature.length == 0)) {
                    resetAll();
                } else {
                    // The new features are matched against the stored people first. A success
                    // means these eyes are already registered, so the stored record's features are
                    // reported and no duplicate row is inserted.
                    RecognitionResult result = IrisRecognitionManager.getInstance().matchIris(leftFeature, rightFeature);
                    if (result.isSuccess()) {
                        showToast(getString(R.string.registered));
                        assert result.getRoom() != null;
                        // Status "0" is sent with refId, both stored features encoded by
                        // PersonInfo.encodeFeature, and the Room database version as a string.
                        // closeTips(true) then finishes the screen after 2 s.
                        UnitySDK.irisCallBack("0", refId, PersonInfo.Companion.encodeFeature(result.getRoom().getLeftIrisFeature()),
                                PersonInfo.Companion.encodeFeature(result.getRoom().getRightIrisFeature()), "" + AppRoomDatabase.Companion.getDatabase().getVersion());
                        closeTips(true);
                    } else {
                        try {
                            // Any record already stored under the same name is removed, so the
                            // name maps to a single entry. A failure here is only printed, and the
                            // insert still runs.
                            IrisDbManager.getInstance().deleteIrisByName(nickname);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 未注册过，注册
                        PersonInfo room = new PersonInfo(nickname, leftFeature, rightFeature);
                        // When the insert succeeds, the cached list is reloaded asynchronously,
                        // the features are handed to the view model (any exception is ignored),
                        // and status "0" is reported with the newly captured features.
                        if (IrisDbManager.getInstance().insertIrisInfo(room)) {
                            IrisDbManager.getInstance().loadIrisListAsync();
                            try {
                                AppContext.viewModel.saveFeatures(leftFeature, rightFeature, nickname);
                            } catch (Exception e) {
                            }
                            showToast(getString(R.string.successfully_registered));
                            UnitySDK.irisCallBack("0", refId, PersonInfo.Companion.encodeFeature(leftFeature),
                                    PersonInfo.Companion.encodeFeature(rightFeature), "" + AppRoomDatabase.Companion.getDatabase().getVersion());
                            closeTips(true);
                        } else {
                            // When the insert fails, status "1000" is reported with empty
                            // features, and closeTips(false) finishes after 1 s.
                            UnitySDK.irisCallBack("1000", refId, "", "", "" + AppRoomDatabase.Companion.getDatabase().getVersion());
                            closeTips(false);
                        }

                    }
                }
            }
        }).start();
    }private IrisCapture leftCapture, rightCapture;

    /**
     * Removes a pending button-label reset. onClearClick calls this on the confirming tap so the
     * delayed message cannot flip the label again.
     */
    private void cancelClearConfirm() {
        handler.removeMessages(MSG_RESET_CLEAR_BTN_STATE);
    }

    /**
     * Drops the pending 400 ms capture timeout posted by scheduleCaptureTimeout.
     */
    private void cancelCaptureTimeout() {
        handler.removeMessages(MSG_CAPTURE_TIME_OUT);
    }

    /**
     * This is the second-display mirror of the live images, capture thumbnails, gaze overlay and
     * match log. It is read from main-thread runnables and also directly by onEyeDetectResult and
     * updatePupilTracking.
     */
    private IrisPresentation presentation = null;
    /**
     * Needs a presentation display on the selected live-video route. Without one, a toast is shown
     * and presentation stays null, which is why every later use checks it. An existing instance is
     * dismissed and reused rather than rebuilt.
     */
    private void showPresentation() {
        MediaRouter mr = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display presentationDisplay = route != null ? route.getPresentationDisplay() : null;
        if (presentationDisplay != null) {
            dismissPresentation();
            if (presentation == null) {
                presentation = new IrisPresentation(this, presentationDisplay);
            }
            if (!presentation.isShowing()) {
                presentation.show();
            }
            // pupilGuide is already set here, because onCreate calls initViews before
            // showPresentation.
            presentation.setInfo(pupilGuide);
        } else {
            Toast.makeText(this, "不支持分屏", Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissPresentation() {
        // The field is read once so that the null check and the isShowing check apply to the same
        // instance.
        Presentation current = presentation;
        if (current != null && current.isShowing()) {
            presentation.dismiss();
        }
    }

    /**
     * A dialog is built for each showing. Its dismiss listener clears the callback and the field,
     * so the next call builds a fresh one with a new callback.
     */
    private void showRegisterDialog() {
        if (registerDialog == null) {
            registerDialog = new RegisterInputDialog(this);
            registerDialog.setCallback(text -> {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // When the typed name already exists, the user is told and any held captures are
                // dropped. Registration does not start, and captureState is left unchanged.
                if (IrisDbManager.getInstance().findIrisByName(text) != null) {
                    showToast(getString(R.string.personnel_registered));
                    resetAll();
                } else {
                    // The typed name is the one saveRegistration stores.
                    mUserId = text;
                    // Passing true drops earlier captures and thumbnails, so a new person never
                    // inherits the previous person's images.
                    startRegister(true);
                    updateButtons();
                }
            });
            registerDialog.setOnDismissListener(dialog -> {
                registerDialog.setCallback(null);
                registerDialog = null;
            });
        }
        registerDialog.show();
    }

    private void scheduleClearConfirm() {
        cancelClearConfirm();
        // The clear button stays in its confirm state for 1000 ms. A second tap inside that window
        // clears everyone. Otherwise MSG_RESET_CLEAR_BTN_STATE restores the label and the
        // selection.
        handler.sendEmptyMessageDelayed(MSG_RESET_CLEAR_BTN_STATE, 1000L);
    }

    // ====================== 帧处理 ======================
    private boolean enabled = true;
    /**
     * isProcessing allows only one drain loop at a time. Frames that arrive while the loop runs
     * only refresh the buffers, and the loop picks them up on its next pass. The finally block
     * clears the flag, so the next incoming frame starts a new loop.
     */
    private void processFrames() {
        if (!isProcessing.get()) {
            isProcessing.set(true);
            executor.submit(() -> {
                try {
                    while (enabled){
                        // Stops drawing once the activity is finishing or destroyed, so the loop
                        // does not keep touching views after teardown.
                        if (isFinishing() || isDestroyed()){
                            return;
                        }
                        final boolean nextLeft = processEye(EYE_LEFT, leftFrameBuffer);
                        final boolean nextRight = processEye(EYE_RIGHT, rightFrameBuffer);
                        // The loop ends only when neither buffer produced a bitmap in a pass. If
                        // the left buffer is empty but the right one has a frame, the loop keeps
                        // going.
                        if(!nextLeft && !nextRight){
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isProcessing.set(false);
                }
            });
        }
    }

    private void startEyeDetect() {
        // Detection is enabled before the callback is registered. Results then arrive at
        // onEyeDetectResult, which drives updatePupilTracking.
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(true);
        SdkFunction.getInstance().setIrEchoEyeDetectCallback(getEyeDetectCallback());
    }

    private void startMatch() {
        // When the manager refuses to start, the method returns before touching state, listeners
        // or UI.
        Result result = IrisRecognitionManager.getInstance().startMatch();
        if (!result.isSucceed()) {
            return;
        }
        // The state is set before the timeout is posted, because MSG_CAPTURE_TIME_OUT only resets
        // captures while the state is still ST_MATCH.
        captureState.set(ST_MATCH);
        IrisRecognitionManager.getInstance().setMatchListener(getCaptureCallback());
        showToast(getString(R.string.start_recognition));
        // Posts MSG_CAPTURE_TIME_OUT 400 ms ahead; if matching is still running then, the held
        // captures are recycled.
        scheduleCaptureTimeout();
        resetCapture();
        resetAll();
        clearLeftImage();
        clearRightImage();
        // Data is paused straight away. Only updatePupilTracking resumes it, with
        // continueDataOperation2, once both pupils have stayed steady inside the guide circle.
        IrisRecognitionManager.getInstance().pauseDataOperation2();
        // The move-into-position hint appears after 200 ms through MSG_STATUS. A later
        // showStatusDelayed call replaces it.
        showStatusDelayed(getString(R.string.pd_calibration_move_tips), 200L);
        startEyeDetect();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                binding.btnRegister.setText(getString(R.string.register));
                binding.tvMatchResult.setText("");
                binding.content.setBackgroundColor(Color.TRANSPARENT);
                if (presentation != null) {
                    presentation.setBgColor(Color.TRANSPARENT);
                    presentation.setHintText(null);
                }
            }
        });
    }

    private void scheduleCaptureTimeout() {
        cancelCaptureTimeout();
        // Any earlier pending timeout is removed first, so only one is ever queued. It fires 400
        // ms after the latest call.
        handler.sendEmptyMessageDelayed(MSG_CAPTURE_TIME_OUT, 400L);
    }

    /**
     * 开始取流
     */
    private void startStream() {
        // 开始取流
        final Result startCode = SdkFunction.getInstance().startStream();
        // 设置回调
        SdkFunction.getInstance().setIrisCallback(getDualIrisCallback());
        // The start result is only logged. The frame callback is registered after startStream
        // either way, so frames begin reaching onIrisImages as soon as the SDK delivers them.
        Log.i(TAG, "startStream code:" + startCode.getCode());
    }

    /**
     * 关闭人眼检测
     */
    private void stopStream() {
        // 关闭 EchoEyeDetect
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(false);
        // 设置回调
        SdkFunction.getInstance().setIrEchoEyeDetectCallback((OnIrEchoEyeDetectCallback) null);
        // Clears the last detection held in each TargetState, so updatePupilTracking does not act
        // on stale eye boxes after detection stops.
        if (leftEyeDetect != null) {
            leftEyeDetect.reset();
        }
        if (rightEyeDetect != null) {
            rightEyeDetect.reset();
        }
    }

    /**
     * 关闭相机
     */
    private void stopDualIris() {
        // 关闭相机
        SdkFunction.getInstance().closeCamera2();
        // 取消回调
        SdkFunction.getInstance().setIrisCallback((OnDualIrisCallback) null);
    }

    private void updateButtons() {
        // The state and orientation are read on the calling thread, and the runnable applies that
        // snapshot on the main thread.
        int state = captureState.get();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (state == ST_DONE) {
                    binding.btnRegister.setText(R.string.confirm_registration);
                    binding.btnRegister.setBackgroundResource(R.drawable.bg_normal_green);
                } else if (state == ST_REGISTER) {
                    binding.btnRegister.setText(R.string.register);
                    binding.btnRegister.setBackgroundResource(R.drawable.bg_normal_green);
                } else {
                    binding.btnRegister.setText(R.string.register);
                    binding.btnRegister.setBackgroundResource(R.drawable.bg_normal_blue);
                }
                if (state == ST_MATCH) {
                    binding.btnMatch.setBackgroundResource(R.drawable.bg_normal_green);
                } else {
                    binding.btnMatch.setBackgroundResource(R.drawable.bg_normal_blue);
                }

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.guideLineCaptureImageBottom.getLayoutParams();
                // Landscape always uses 1. In portrait, the guide sits at 0.7 while registering or
                // done, and at 0.6 otherwise. For example, portrait in ST_MATCH gives 0.6, and
                // portrait in ST_DONE gives 0.7.
                params.guidePercent = state == ST_DONE || state == ST_REGISTER ? (!isLandscape ? 0.7f : 1f) : (!isLandscape ? 0.6f : 1f);
                binding.guideLineCaptureImageBottom.setLayoutParams(params);
            }
        }, true);
    }

    private void updateLeftEyeLayout() {
        // The work is posted so that it runs after layout, when the live left view has its real
        // size. Both capture thumbnails copy the left view's size, because updateImageLayout gives
        // the left and right live views the same size. When that size is still zero, the
        // thumbnails and their quality labels are hidden.
        binding.ivLeftIris.post(new Runnable() {
            @Override
            public void run() {
                int width = binding.ivLeftIris.getWidth();
                int height = binding.ivLeftIris.getHeight();
                if (width > 0 && height > 0) {
                    binding.ivCaptureLeftIris.setVisibility(View.VISIBLE);
                    binding.ivCaptureRightIris.setVisibility(View.VISIBLE);
                    binding.tvCaptureLeftIris.setVisibility(View.VISIBLE);
                    binding.tvCaptureRightIris.setVisibility(View.VISIBLE);
                    int itemWidth = width;
                    int itemHeight = height;
                    ConstraintLayout.LayoutParams leftLayoutParams = (ConstraintLayout.LayoutParams) binding.ivCaptureLeftIris.getLayoutParams();
                    leftLayoutParams.width = itemWidth;
                    leftLayoutParams.height = itemHeight;
                    binding.ivCaptureLeftIris.setLayoutParams(leftLayoutParams);

                    ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams) binding.ivCaptureRightIris.getLayoutParams();
                    rightLayoutParams.width = itemWidth;
                    rightLayoutParams.height = itemHeight;
                    binding.ivCaptureRightIris.setLayoutParams(rightLayoutParams);
                } else {
                    binding.ivCaptureLeftIris.setVisibility(View.GONE);
                    binding.ivCaptureRightIris.setVisibility(View.GONE);
                    binding.tvCaptureLeftIris.setVisibility(View.GONE);
                    binding.tvCaptureRightIris.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateImageLayout() {
        // Fits the iris resolution into each half of spaceImage, minus a 20 dp gap, keeping the
        // aspect ratio. For example, with a 1000x500 px space, a 40 px gap and a 640x480
        // resolution: widthSpace is 480 and heightSpace is 460, so widthRatio is 0.75 and
        // heightRatio is about 0.958. The smaller ratio, 0.75, is used, giving 480x360. If the
        // resolution is null or zero, both ratios stay 0 and the layout is left unchanged.
        binding.spaceImage.post(new Runnable() {
            @Override
            public void run() {
                int spaceWidth = binding.spaceImage.getWidth();
                int spaceHeight = binding.spaceImage.getHeight();
                Log.i(TAG, "updateImageViewShow spaceWidth:" + spaceWidth + ",spaceHeight:" + spaceHeight);
                Resolution resolution = SdkFunction.getInstance().getIrisResolution2();
                int imageMargin = DensityUtils.dpToPxInt(20f);
                int irisWidth = resolution != null ? resolution.getWidth() : 0;
                int irisHeight = resolution != null ? resolution.getHeight() : 0;
                Log.i(TAG, "updateImageViewShow irisWidth:" + irisWidth + ",irisHeight:" + irisHeight);
                float widthRatio = 0;
                float heightRatio = 0;
                // （当前屏幕宽度 - ImageView之间的距离）/ 2
                float widthSpace = (float) (spaceWidth - imageMargin) / 2;
                float heightSpace = (float) (spaceHeight - imageMargin);
                if (irisWidth > 0 && irisHeight > 0) {
                    widthRatio = widthSpace / (float) irisWidth;
                    heightRatio = heightSpace / (float) irisHeight;
                }
                int irisShowWidth = 0, irisShowHeight = 0;
                if (widthRatio > 0 && heightRatio > 0) {
                    // The smaller ratio is chosen so the image fits in both dimensions. Using the
                    // larger one would overflow the other dimension.
                    if (widthRatio > heightRatio) {
                        irisShowWidth = (int) (heightRatio * (float) irisWidth);
                        irisShowHeight = (int) (heightRatio * (float) irisHeight);
                    } else {
                        irisShowWidth = (int) (widthRatio * (float) irisWidth);
                        irisShowHeight = (int) (widthRatio * (float) irisHeight);
                    }
                }
                Log.i(TAG, "updateImageViewShow irisShowWidth:" + irisShowWidth + ",irisShowHeight:" + irisShowHeight);
                if (irisShowWidth > 0 && irisShowHeight > 0) {
                    ConstraintLayout.LayoutParams leftLayoutParams = (ConstraintLayout.LayoutParams) binding.ivLeftIris.getLayoutParams();
                    leftLayoutParams.width = irisShowWidth;
                    leftLayoutParams.height = irisShowHeight;
                    binding.ivLeftIris.setLayoutParams(leftLayoutParams);

                    ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams) binding.ivRightIris.getLayoutParams();
                    rightLayoutParams.width = irisShowWidth;
                    rightLayoutParams.height = irisShowHeight;
                    binding.ivRightIris.setLayoutParams(rightLayoutParams);
                }
            }
        });
    }

    /**
     * Dispatches the handler's messages. A timeout only resets captures while matching is still
     * running; MSG_STATUS carries its text as a String in obj.
     */
    private void handleMessage2(Message msg) {
        if (msg == null) {
            return;
        }

        final int what = msg.what;
        if (what == MSG_CAPTURE_TIME_OUT) {
            if (captureState.get() == ST_MATCH) {
                resetCapture();
            }
        } else if (what == MSG_RESET_CLEAR_BTN_STATE) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    binding.btnClearPerson.setText(getString(R.string.clear_personnel));
                    binding.btnClearPerson.setSelected(false);
                }
            });
        } else if (what == MSG_STATUS) {
            showStatus((String) msg.obj);
        }
    }

    /**
     * Decodes a capture into that eye's thumbnail, its quality label and the presentation.
     * imageType 1000 goes through decodeBytes and 1 through decodeYuv. Any other type, or a failed
     * decode, leaves bitmap null and clears that eye's thumbnail. Any eyeType other than EYE_LEFT
     * takes the right-eye branch.
     */
    private void showCapture(IrisCapture capture) {
        final int eyeType = capture.getEyeType();
        final int imageType = capture.getImageType();
        final byte[] irisData = capture.getIrisData();
        final int quality = capture.getQuality();
        final int width = capture.getWidth(), height = capture.getHeight();
        Bitmap bitmap = null;
        if (eyeType == EYE_LEFT) {
            // The previous bitmap is offered for reuse only when its dimensions match. A capture
            // of a different size gets a new bitmap from BitmapUtils.
            final Bitmap reuseBitmap = leftEyeBitmap != null && width == leftEyeBitmap.getWidth() && height == leftEyeBitmap.getHeight() ? leftEyeBitmap : null;
            if (imageType == 1000) {
                bitmap = BitmapUtils.decodeBytes(irisData, reuseBitmap);
            } else if (imageType == 1) {
                bitmap = BitmapUtils.decodeYuv(irisData, width, height, reuseBitmap);
            }
            if (bitmap != null) {
                final Bitmap bitmap1 = bitmap;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.ivCaptureLeftIris.setImageBitmap(bitmap1);
                        binding.tvCaptureLeftIris.setText(String.valueOf(quality));
                        if (presentation != null) {
                            presentation.setLeftImage(bitmap1, quality);
                        }
                    }
                });
                // The field is updated after the UI post, so the next capture of the same size
                // reuses this bitmap.
                leftEyeBitmap = bitmap;
            } else {
                clearLeftImage();
            }
        } else {
            final Bitmap reuseBitmap = rightEyeBitmap != null && width == rightEyeBitmap.getWidth() && height == rightEyeBitmap.getHeight() ?
                    rightEyeBitmap : null;
            if (imageType == 1000) {
                bitmap = BitmapUtils.decodeBytes(irisData, reuseBitmap);
            } else if (imageType == 1) {
                bitmap = BitmapUtils.decodeYuv(irisData, width, height, reuseBitmap);
            }
            if (bitmap != null) {
                final Bitmap bitmap1 = bitmap;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.ivCaptureRightIris.setImageBitmap(bitmap1);
                        binding.tvCaptureRightIris.setText(String.valueOf(quality));
                        if (presentation != null) {
                            presentation.setRightImage(bitmap1, quality);
                        }
                    }
                });
                rightEyeBitmap = bitmap;
            } else {
                clearRightImage();
            }
        }
    }

    // ====================== 通知 ======================
    private void notifyRegisterSuccess(PersonInfo room) {
        // Called from onMatchResult when a stored person matches. Matching stops without clearing
        // the captures, so the matched thumbnails stay visible. Then the 400 ms timeout is
        // cancelled, status "1" is reported with the stored person's features, and closeTips(true)
        // finishes after 2 s.
        stopMatch(false);
        cancelCaptureTimeout();
        UnitySDK.irisCallBack("1", refId, PersonInfo.Companion.encodeFeature(room.getLeftIrisFeature()), PersonInfo.Companion.encodeFeature(room.getRightIrisFeature()), "" + AppRoomDatabase.Companion.getDatabase().getVersion());
        closeTips(true);
    }

    // ====================== 状态显示 ======================
    private void showStatusDelayed(String msg, long delayMillis) {
        Handler h = handler;
        if (h == null) return;
        // A pending status is removed first, so only the latest text appears. For example, calls
        // at 0 ms and 150 ms with a 200 ms delay show only the second text, at 350 ms.
        h.removeMessages(MSG_STATUS);
        Message message = Message.obtain();
        message.what = MSG_STATUS;
        message.obj = msg;
        h.sendMessageDelayed(message, delayMillis);
    }

    private void showInputDialog(String title, String preset, InputDialog.InputCallback callback, int inputType) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Double-checked creation on the activity lock keeps a single InputDialog. Its
                // title, preset text, callback and input type are replaced on every call.
                if (matchDialog == null) {
                    synchronized (IrisRecognitionActivity.this) {
                        if (matchDialog == null) {
                            matchDialog = new InputDialog(getActivity());
                        }
                    }
                }
                matchDialog.setTitle(title);
                matchDialog.setText(preset);
                matchDialog.setCallback(callback);
                matchDialog.setInputType(inputType);
                if (!matchDialog.isShowing()) {
                    matchDialog.show();
                }
            }
        });
    }

    private void startRegister(boolean clearBitmap) {
        // When the manager refuses, the method returns without changing state. The argument 4 is
        // passed to the manager unchanged.
        Result result = IrisRecognitionManager.getInstance().startRegister(4);
        if (!result.isSucceed()) {
            return;
        }
        captureState.set(ST_REGISTER);
        // The per-eye delete handlers pass false, so the other eye's capture and thumbnail survive
        // a single-eye recapture.
        if (clearBitmap) {
            resetCapture();
            clearLeftImage();
            clearRightImage();
        }
        showToast(getString(R.string.start_register));
        showStatusDelayed(getString(R.string.pd_calibration_move_tips), 200L);
        // The match listener is cleared before the register listener is set, so match callbacks
        // stop touching the captures during registration.
        IrisRecognitionManager.getInstance().setMatchListener(null);
        IrisRecognitionManager.getInstance().setRegisterListener(getRegisterCallback());
        // As with matching, data stays paused until updatePupilTracking sees steady, centered
        // pupils.
        IrisRecognitionManager.getInstance().pauseDataOperation2();
        startEyeDetect();
    }

    private void showIrisImage(byte[] irisData) {
        // Only non-null data is shown; onClick also rejects empty arrays before calling this.
        if (irisData == null) {
            return;
        }
        if (imageProcessor == null) {
            imageProcessor = new BigImageDialog(this);
        }
        imageProcessor.showImage(irisData);
    }

    private boolean isControlKey(int keyCode) {
        /**
         *  VR手柄遥控即轨迹球所有方向键和Key值
         *  KEYCODE_DPAD_UP = 19;
         *  KEYCODE_DPAD_DOWN = 20;
         *  KEYCODE_DPAD_LEFT = 21;
         *  KEYCODE_DPAD_RIGHT = 22;
         *  KEYCODE_DPAD_CENTER = 23;
         */
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                // 手柄按钮
                || keyCode == KeyEvent.KEYCODE_BUTTON_A
                || keyCode == KeyEvent.KEYCODE_BUTTON_B
                || keyCode == KeyEvent.KEYCODE_BUTTON_X
                || keyCode == KeyEvent.KEYCODE_BUTTON_Y
                || keyCode == KeyEvent.KEYCODE_BUTTON_L1
                || keyCode == KeyEvent.KEYCODE_BUTTON_L2
                || keyCode == KeyEvent.KEYCODE_BUTTON_R1
                || keyCode == KeyEvent.KEYCODE_BUTTON_R2
                || keyCode == KeyEvent.KEYCODE_BUTTON_START
                || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
                || keyCode == KeyEvent.KEYCODE_BUTTON_MODE;

    }

    /**
     * Takes the latest frame from one eye's buffer, draws it with that eye's QA text, and returns
     * whether a bitmap existed; that return value keeps the processFrames loop alive. The frame's
     * byte array goes back to ByteArrayPools in finally, so only the bitmap is used by the posted
     * runnable.
     */
    private boolean processEye(int eye, CameraFrameBuffer frameBuffer) {
        byte[] bytes = null;
        Bitmap bitmap = null;
        try {
            final CameraFrameBuffer.Frame frame = frameBuffer.acquireFrame();
            final int rotation = frameBuffer.getRotation();
            final int frameWidth = frameBuffer.getWidth(), frameHeight = frameBuffer.getHeight();
            if (frame != null) {
                bytes = frame.getBytes();
                bitmap = frame.getBitmap();
            }
            final long now = System.currentTimeMillis();
            // Both eyes share the 500 ms gate. When the view model's repeatEnabled is TRUE, the
            // save runs. A rotation of 1000 saves the raw bytes; any other rotation converts them
            // with toBmp first, and that temporary array goes back to the pool.
            if ((now - lastCaptureTime) > 500) {
                lastCaptureTime = now;
                byte[] bmp = null;
                try {
                    final AppViewModel viewModel = AppContext.viewModel;
                    if (viewModel != null && Boolean.TRUE.equals(viewModel.repeatEnabled.getValue())) {
                        final boolean isLeft = eye == EYE_LEFT;
                        if (rotation == 1000) {
                            viewModel.saveIrisImage(isLeft, bytes);
                        } else {
                            bmp = BitmapUtils.toBmp(bytes, frameWidth, frameHeight);
                            viewModel.saveIrisImage(isLeft, bmp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ByteArrayPools.getInstance().recycle(bmp);
                }
            }
            // Holds the latest "G:,C:,I:,B:" text from onMatchCaptureQa for this eye. After
            // onDestroy these fields are null, and an empty label is shown instead.
            final TimedValue result = eye == EYE_LEFT ? leftEyeResult : rightEyeResult;
            final Bitmap bitmap1 = bitmap;
            final TimedValue resultCopy = result;
            runOnMainThread(() -> {
                if (bitmap1 == null) {
                    if (eye == EYE_LEFT) {
                        binding.ivLeftIris.setImageDrawable(null);
                        binding.tvLeftIris.setText("");
                    } else {
                        binding.ivRightIris.setImageDrawable(null);
                        binding.tvRightIris.setText("");
                    }
                } else {
                    if (eye == EYE_LEFT) {
                        binding.ivLeftIris.setImageBitmap(bitmap1);
                        binding.tvLeftIris.setText(resultCopy != null ? resultCopy.getValue() : "");
                    } else {
                        binding.ivRightIris.setImageBitmap(bitmap1);
                        binding.tvRightIris.setText(resultCopy != null ? resultCopy.getValue() : "");
                    }
                }
                if (presentation != null) {
                    if (eye == EYE_LEFT) {
                        presentation.showLeftResult(frameBuffer, resultCopy);
                    } else if(eye == EYE_RIGHT){
                        presentation.showRightResult(frameBuffer, resultCopy);
                    }
                }
            }, false);
            // A missing frame or bitmap returns false. Two such results in one pass end the drain
            // loop.
            return bitmap != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ByteArrayPools.getInstance().recycle(bytes);
        }
        return false;
    }

    private boolean isMouseEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        int source = event.getSource();
        // Tests the full source masks for gamepad, D-pad and joystick. Matching events are
        // consumed in dispatchKeyEvent, so they never reach onKeyDown, where only the key-code
        // list then matters.
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    /**
     * Filled by putFrame on the SDK callback thread and drained by acquireFrame on the executor
     * thread.
     */
    private final CameraFrameBuffer leftFrameBuffer = new CameraFrameBuffer(), rightFrameBuffer = new CameraFrameBuffer();
    /**
     * A null image leaves that eye's buffer as it was. The method returns true for every delivery.
     */
    private boolean onIrisImages(IrisImage leftImage, IrisImage rightImage) {
        // 刷新左、右眼前帧
        if (leftImage != null) {
            leftFrameBuffer.putFrame(leftImage.getImageType(), leftImage.getImageData(), leftImage.getWidth(), leftImage.getHeight());
        }
        if (rightImage != null) {
            rightFrameBuffer.putFrame(rightImage.getImageType(), rightImage.getImageData(), rightImage.getWidth(), rightImage.getHeight());
        }
        // 开始处理帧数据
        processFrames();
        return true;
    }

    /**
     * Copies the pupil center and eye box into each TargetState. A null side keeps its previous
     * values, and a missing IrImage records a frame size of 0. The presentation listeners are set
     * again on each result before the tracking logic runs.
     */
    private boolean onEyeDetectResult(DetectResult left, DetectResult right) {
        int frameWidth, frameHeight;
        if (left != null) {
            IrImage irImage = left.getIrImage();
            frameWidth = irImage != null ? irImage.getWidth() : 0;
            frameHeight = irImage != null ? irImage.getHeight() : 0;
            leftEyeDetect.setFrameWidth(frameWidth);
            leftEyeDetect.setFrameHeight(frameHeight);
            leftEyeDetect.setPointX(left.getPupilCenterX());
            leftEyeDetect.setPointY(left.getPupilCenterY());
            leftEyeDetect.setLeft(left.getEyeLeft());
            leftEyeDetect.setTop(left.getEyeTop());
            leftEyeDetect.setRight(left.getEyeRight());
            leftEyeDetect.setBottom(left.getEyeBottom());
        }
        if (right != null) {
            IrImage irImage = right.getIrImage();
            frameWidth = irImage != null ? irImage.getWidth() : 0;
            frameHeight = irImage != null ? irImage.getHeight() : 0;
            rightEyeDetect.setFrameWidth(frameWidth);
            rightEyeDetect.setFrameHeight(frameHeight);
            rightEyeDetect.setPointX(right.getPupilCenterX());
            rightEyeDetect.setPointY(right.getPupilCenterY());
            rightEyeDetect.setLeft(right.getEyeLeft());
            rightEyeDetect.setTop(right.getEyeTop());
            rightEyeDetect.setRight(right.getEyeRight());
            rightEyeDetect.setBottom(right.getEyeBottom());
        }
        try {
            if (presentation != null) {
                presentation.setPrimaryListener(leftEyeDetect);
                presentation.setSecondaryListener(rightEyeDetect);
            }
            // Exceptions from tracking are printed here so the detect callback still returns true.
            updatePupilTracking();
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same decode and reuse logic as showCapture, used for registration progress. Unlike
     * showCapture, a failed decode leaves the current thumbnail in place instead of clearing it.
     */
    private void updateCapture(IrisCapture capture) {
        int eyeType = capture.getEyeType();
        int imageType = capture.getImageType();
        byte[] irisData = capture.getIrisData();
        final int quality = capture.getQuality();
        final int width = capture.getWidth(), height = capture.getHeight();
        Bitmap bitmap = null;
        if (eyeType == EYE_LEFT) {
            final Bitmap reuseBitmap = leftEyeBitmap != null && width == leftEyeBitmap.getWidth() && height == leftEyeBitmap.getHeight() ?
                    leftEyeBitmap : null;
            if (imageType == 1000) {
                bitmap = BitmapUtils.decodeBytes(irisData, reuseBitmap);
            } else if (imageType == 1) {
                bitmap = BitmapUtils.decodeYuv(irisData, width, height, reuseBitmap);
            }
            if (bitmap != null) {
                final Bitmap bitmap1 = bitmap;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.ivCaptureLeftIris.setImageBitmap(bitmap1);
                        binding.tvCaptureLeftIris.setText(String.valueOf(quality));
                        if (presentation != null) {
                            presentation.setLeftImage(bitmap1, quality);
                        }
                    }
                });
                leftEyeBitmap = bitmap;
            }
        } else {
            final Bitmap reuseBitmap = rightEyeBitmap != null && width == rightEyeBitmap.getWidth() && height == rightEyeBitmap.getHeight() ?
                    rightEyeBitmap : null;
            if (imageType == 1000) {
                bitmap = BitmapUtils.decodeBytes(irisData, reuseBitmap);
            } else if (imageType == 1) {
                bitmap = BitmapUtils.decodeYuv(irisData, width, height, reuseBitmap);
            }
            if (bitmap != null) {
                final Bitmap bitmap1 = bitmap;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.ivCaptureRightIris.setImageBitmap(bitmap1);
                        binding.tvCaptureRightIris.setText(String.valueOf(quality));
                        if (presentation != null) {
                            presentation.setRightImage(bitmap1, quality);
                        }
                    }
                });
                rightEyeBitmap = bitmap;
            }
        }
    }

    // ====================== 状态显示 ======================
    private void showStatus(String msg) {
        // Runs on the main thread so it can be called from the handler or from any callback
        // thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                binding.tvTips.setText(msg);
            }
        }, true);
    }

    private void stopMatch(boolean clearController) {
        // When the manager refuses to stop, the state and listener stay as they were. onClick and
        // onDestroy pass true to also drop the captures and reset the result text and background.
        Result result = IrisRecognitionManager.getInstance().stopMatch();
        if (!result.isSucceed()) {
            return;
        }
        captureState.set(ST_IDLE);
        IrisRecognitionManager.getInstance().setMatchListener(null);
        if (clearController) {
            resetCapture();
            clearLeftImage();
            clearRightImage();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    binding.btnRegister.setText(getString(R.string.register));
                    binding.tvMatchResult.setText("");
                    binding.content.setBackgroundColor(Color.TRANSPARENT);
                    if (presentation != null) {
                        presentation.setBgColor(Color.TRANSPARENT);
                        presentation.setHintText(null);
                    }
                }
            });
        }
    }

    private void stopRegister(boolean resetCapture) {
        // The success callback passes false to keep the captures that saveRegistration needs.
        // Passing true also recycles them and clears both thumbnails.
        Result result = IrisRecognitionManager.getInstance().stopRegister();
        if (!result.isSucceed()) {
            return;
        }
        captureState.set(ST_IDLE);
        if (resetCapture) {
            resetCapture();
            clearLeftImage();
            clearRightImage();
        }
        IrisRecognitionManager.getInstance().setRegisterListener(null);
    }

    /**
     * Created in initViews and set to null in onDestroy. updatePupilTracking does nothing while
     * this or pupilPoint is null.
     */
    private CircleShow pupilGuide = null;
    /**
     * Created on the first stable-enough detection and reset whenever tracking is lost. It is
     * pushed as the green points and the presentation overlay.
     */
    private MappingPoint gazeFilter = null;
    /**
     * The reference gaze point, set to (0.5, 0.5) in initViews. Its offset from the measured point
     * moves the guide center.
     */
    private PointF pupilPoint = null;
    private final TargetState leftEyeDetect = new TargetState();
    private final TargetState rightEyeDetect = new TargetState();

    /**
     * Smoothed pupil coordinates. A value of -1 means none has been recorded yet, so the first
     * reading is taken as is.
     */
    private float leftPupilX = -1F;
    private float leftPupilY = -1F;
    private float rightPupilX = -1F;
    private float rightPupilY = -1F;
    /**
     * Counts consecutive in-circle detections, and stableStartTime marks when the run began. Both
     * reset on any unsteady, missing or out-of-range detection.
     */
    private int stableFrames = -1;
    private long stableStartTime = -1;

    /**
     * Decides whether capture data flows. Data is paused whenever an eye is missing, the gaze
     * point falls outside 0..1, the point drifts outside the guide circle, or the eyes tilt more
     * than 5 degrees. Data resumes after a stable run. Every exit passes through finally, so the
     * overlay always reflects the current gazeFilter.
     */
    private void updatePupilTracking() {
        try {
            final int captureState = this.captureState.get();
            final boolean isCapture = captureState == ST_MATCH || captureState == ST_REGISTER;
            final TargetState leftEyeDetect = this.leftEyeDetect;
            final TargetState rightEyeDetect = this.rightEyeDetect;
            final MappingPoint gazeFilter = this.gazeFilter;
            final CircleShow pupilGuide = this.pupilGuide;
            final PointF pupilPoint = this.pupilPoint;
            if (pupilGuide == null || pupilPoint == null) {
                return;
            }
            // Without both eye boxes, all smoothing and stability state is dropped, so tracking
            // restarts from scratch on the next detection.
            if (leftEyeDetect == null || !leftEyeDetect.hasRect() || rightEyeDetect == null || !rightEyeDetect.hasRect()) {
                if (gazeFilter != null) {
                    gazeFilter.reset();
                }
                stableFrames = 0;
                stableStartTime = -1;
                if (isCapture && !IrisRecognitionManager.getInstance().isDataPaused()) {
                    IrisRecognitionManager.getInstance().pauseDataOperation2();
                }
                return;
            }
            final float newLeftX = leftEyeDetect.getCenterX();
            final float newLeftY = leftEyeDetect.getCenterY();
            final float newRightX = rightEyeDetect.getCenterX();
            final float newRightY = rightEyeDetect.getCenterY();
            //首次赋值，或跳变较大时直接取新值，否则取平均
            if (leftPupilX < 0 || (Math.abs(leftPupilX - newLeftX) > 3.0f)) {
                leftPupilX = newLeftX;
            } else {
                leftPupilX = (leftPupilX + newLeftX) / 2f;
            }
            if (leftPupilY < 0 || (Math.abs(leftPupilY - newLeftY) > 3.0f)) {
                leftPupilY = newLeftY;
            } else {
                leftPupilY = (leftPupilY + newLeftY) / 2f;
            }
            if (rightPupilX < 0 || (Math.abs(rightPupilX - newRightX) > 3.0f)) {
                rightPupilX = newRightX;
            } else {
                rightPupilX = (rightPupilX + newRightX) / 2f;
            }
            if (rightPupilY < 0 || (Math.abs(rightPupilY - newRightY) > 3.0f)) {
                rightPupilY = newRightY;
            } else {
                rightPupilY = (rightPupilY + newRightY) / 2f;
            }
            final float leftPupilX = this.leftPupilX;
            final float leftPupilY = this.leftPupilY;
            final float rightPupilX = this.rightPupilX;
            final float rightPupilY = this.rightPupilY;
            MappingPoint gazeFilter2 = gazeFilter;
            // The filter is created on demand and stored, so the finally block, which reads the
            // field, sees it.
            if (gazeFilter2 == null) {
                gazeFilter2 = new MappingPoint();
                this.gazeFilter = gazeFilter2;
            }

            //取虹膜间的中点
            float x = 0.5f - ((Math.abs(leftEyeDetect.getFrameWidth() - leftPupilX) - Math.abs(rightPupilX)) / (float) leftEyeDetect.getFrameWidth());
            float y = (leftPupilY + rightPupilY) / 2 / (float) leftEyeDetect.getFrameHeight();
            // A point outside the unit square means the readings are unusable. In that case the
            // filter and counters reset and data is paused.
            if (x < 0 || x > 1 || y < 0 || y > 1) {
                gazeFilter2.reset();
                stableFrames = 0;
                stableStartTime = -1;
                if (isCapture && !IrisRecognitionManager.getInstance().isDataPaused()) {
                    IrisRecognitionManager.getInstance().pauseDataOperation2();
                }
                return;
            }

            // Adding the offset to the guide center makes inRadius equal the distance of (x, y)
            // from pupilPoint. For example, x 0.53 and y 0.54 give an offset of (0.03, 0.04), so
            // inRadius is 0.05. With a radius of 0.05 that is not greater, so the detection counts
            // as inside.
            final float offsetX = x - pupilPoint.x;
            final float offsetY = y - pupilPoint.y;
            final float centerX = pupilGuide.getPointX() + offsetX;
            final float centerY = pupilGuide.getPointY() + offsetY;
            final float radius = pupilGuide.getRadius();

            // The tilt treats the right image as placed after the left one. For example, a Y
            // difference of 20 and 640 + 240 - 400 = 480 give atan2(20, 480), about 2.39 degrees,
            // which is under the 5-degree limit.
            final float gyroDegree = (float) (Math.atan2(rightPupilY - leftPupilY, rightEyeDetect.getFrameWidth() + rightPupilX - leftPupilX) * 180 / Math.PI);
            final float gyroDegreeAbs = Math.abs(gyroDegree);
            final double inRadius = Math.abs(Math.sqrt(Math.pow(centerX - pupilGuide.getPointX(), 2) + Math.pow(centerY - pupilGuide.getPointY(), 2)));
            final long now = SystemClock.elapsedRealtime();
            if ((inRadius > radius) || gyroDegreeAbs > 5) {
                stableFrames = 0;
                stableStartTime = -1;
                gazeFilter2.update(centerX, centerY, gyroDegree, false);
                if (isCapture && !IrisRecognitionManager.getInstance().isDataPaused()) {
                    IrisRecognitionManager.getInstance().pauseDataOperation2();
                }
            } else {
                // The start time is set only at the beginning of a stable run, so later frames
                // measure their duration from the first stable frame.
                if (stableStartTime <= 0) {
                    stableStartTime = now;
                }
                stableFrames++;
                gazeFilter2.update(centerX, centerY, gyroDegree, true);
                // 稳定超过 20 帧，或超过 5 帧且持续 1 秒以上时继续采集
                final boolean resume = stableFrames > 20 || (stableFrames > 5 && (now - stableStartTime) > 1000);
                if (!resume) {
                    // Pause and continue are each sent only when the current paused state differs,
                    // so the manager and the status hint are not flooded on every frame.
                    if (isCapture && !IrisRecognitionManager.getInstance().isDataPaused()) {
                        IrisRecognitionManager.getInstance().pauseDataOperation2();
                        showStatusDelayed(getString(R.string.pd_calibration_move_tips), 200L);
                    }

                } else {
                    if (isCapture && IrisRecognitionManager.getInstance().isDataPaused()) {
                        IrisRecognitionManager.getInstance().continueDataOperation2();
                        showStatusDelayed(getString(R.string.pd_calibration_stable_tips), 200L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This reads the field, not the local inside try, so a filter created on this pass is
            // already included.
            if (presentation != null) {
                presentation.setOverlay(gazeFilter);
            }
            binding.irisRecognitionView.setGreenPoints(gazeFilter);
        }
    }


    private void clearEyeViews() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Clears the green or colored result background on both displays.
                binding.content.setBackground(null);
                if (presentation != null) {
                    presentation.setBgColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * Both captures are released through the manager's match-side cleanup. Each eye is released
     * only if the manager accepts cleaning it.
     */
    private void resetCapture() {
        recycleLeftCapture();
        recycleRightCapture();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        clearEyeViews();
    }

    private void recycleLeftCapture() {
        // When the manager refuses, the field, the capture and the thumbnail are all kept.
        // Otherwise the capture is detached from the field before recycle, so no other path can
        // reach an instance that has been recycled.
        Result result = IrisRecognitionManager.getInstance().cleanMatchCapture(true, false);
        if (!result.isSucceed()) {
            return;
        }
        final IrisCapture capture = leftCapture;
        leftCapture = null;
        if (capture != null) {
            capture.recycle();
        }
        clearEyeViews();
        clearLeftImage();
    }

    private void recycleRightCapture() {
        Result result = IrisRecognitionManager.getInstance().cleanMatchCapture(false, true);
        if (!result.isSucceed()) {
            return;
        }
        final IrisCapture capture = rightCapture;
        rightCapture = null;
        if (capture != null) {
            capture.recycle();
        }
        clearEyeViews();
        clearRightImage();
    }

    private void recycleLeftMatch() {
        // Same as recycleLeftCapture, but through the registration-side cleanup. resetAll and the
        // left-delete tap use it.
        Result result = IrisRecognitionManager.getInstance().cleanRegisterCapture(true, false);
        if (!result.isSucceed()) {
            return;
        }
        final IrisCapture capture = leftCapture;
        leftCapture = null;
        if (capture != null) {
            capture.recycle();
        }
        clearEyeViews();
        clearLeftImage();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        }, true);
    }

    private void recycleRightMatch() {
        // The right-eye counterpart of recycleLeftMatch, using cleanRegisterCapture for the right
        // eye only.
        Result result = IrisRecognitionManager.getInstance().cleanRegisterCapture(false, true);
        if (!result.isSucceed()) {
            return;
        }
        final IrisCapture capture = rightCapture;
        rightCapture = null;
        if (capture != null) {
            capture.recycle();
        }
        clearEyeViews();
        clearRightImage();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        }, true);
    }

    private void clearLeftImage() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                binding.ivCaptureLeftIris.setImageDrawable(null);
                binding.tvCaptureLeftIris.setText("");
                if (presentation != null) {
                    // A quality of -1 tells the presentation that no left image is present.
                    presentation.setLeftImage(null, -1);
                }
            }
        }, true);
    }

    private void onClearClick() {
        // The first tap only arms the confirm state for one second. The second tap within that
        // time clears everyone.
        if (!binding.btnClearPerson.isSelected()) {
            binding.btnClearPerson.setText(getString(R.string.confirm_clearance));
            binding.btnClearPerson.setSelected(true);
            scheduleClearConfirm();
        } else {
            cancelClearConfirm();
            binding.btnClearPerson.setText(getString(R.string.clear_personnel));
            binding.btnClearPerson.setSelected(false);
            clearAllPersons();
            showToast(getString(R.string.clear_successfully));
        }
    }

    private void clearAllPersons() {
        // Removes every stored iris record through IrisDbManager.
        IrisDbManager.getInstance().clearAllIris();
    }

    private void resetAll() {
        // Exceptions are printed and swallowed, so callers on the registration worker or the close
        // timer continue.
        try {
            recycleLeftMatch();
            recycleRightMatch();
            clearEyeViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearRightImage() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                binding.ivCaptureRightIris.setImageDrawable(null);
                binding.tvCaptureRightIris.setText("");
                if(presentation != null){
                    presentation.setRightImage(null, -1);
                }
            }
        }, true);
    }

    /**
     * Shows the scores of every registered person from the last match, highest first.
     */
    private void showMatchLog(List<CaptureRecord> logs) {
        // Posted to the main thread; the same list is given to both the adapter and the
        // presentation.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.setLogs(logs);
                if (presentation != null) {
                    presentation.setLogs(logs);
                }
            }
        });
    }

    private void dismissMatchDialog() {
        // Runs on the main thread and only dismisses a dialog that is showing, so it can be called
        // when no dialog exists.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (matchDialog != null && matchDialog.isShowing()) {
                    matchDialog.dismiss();
                }
            }
        });
    }

    // ====================== 帧处理 ======================
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);
    /**
     * Written by callbacks and buttons and read on the main, detect and worker threads, so it is
     * atomic. It starts at ST_IDLE.
     */
    private final AtomicInteger captureState = new AtomicInteger(ST_IDLE);
    /**
     * Released and set to null in onDestroy; processEye and onMatchCaptureQa read these fields.
     */
    private TimedValue leftEyeResult = new TimedValue();
    private TimedValue rightEyeResult = new TimedValue();
    /**
     * A single thread runs the processFrames drain loop. onDestroy calls shutdownNow and waits up
     * to 2 s for it.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The dialogs and SDK callbacks are volatile because the get...Callback methods create them
     * with double-checked locking on the activity. onDestroy sets them to null after
     * unregistering.
     */
    private volatile PopupMenu popupMenu = null;
    private volatile RegisterInputDialog registerDialog = null;
    private volatile InputDialog matchDialog = null;
    private volatile OnDualIrisCallback dualIrisCallback = null;
    private volatile OnIrEchoEyeDetectCallback eyeDetectCallback = null;
    private volatile RegisterCallback registerCallback = null;
    private volatile MatchCallback captureCallback = null;

    /**
     * The name stored by saveRegistration. It is static, so it persists between launches, but
     * onCreate overwrites it from the Intent. When the extra is missing or empty, a millisecond
     * timestamp string is used.
     */
    public static String mUserId = "";
    /**
     * 1 runs recognition, and any other value runs registration. It chooses the tip texts, the
     * timeout length and the flow started in startIrisFunction.
     */
    private int mode = 0;
    /**
     * Read from the "ref" extra and echoed back in every irisCallBack.
     */
    private int refId = 0;
    /**
     * Puts only the type and the two feature strings; the keys must match those read in onCreate.
     * No "ref" or "userId" extra is added, so a launch through here gets refId 0 and a generated
     * user id.
     */
    public static void start(Context context,int type,String leftFeature,String rightFeature) {
        Log.i(TAG, "dev add start...." + type);
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, IrisRecognitionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("leftIrlsFeature", leftFeature);
        intent.putExtra("rightIrlsFeature", rightFeature);
        context.startActivity(intent);
    }

    private RegisterCallback getRegisterCallback() {
        if (registerCallback == null) {
            synchronized (IrisRecognitionActivity.this) {
                if (registerCallback == null) {
                    registerCallback = new RegisterCallback() {
                        @Override
                        public void onRegisterCapture(IrisCapture capture) {
                            // Each intermediate capture updates the thumbnail, so progress is
                            // visible before registration completes.
                            updateCapture(capture);
                        }

                        @Override
                        public void onRegisterCaptureStart() {
                        }

                        @Override
                        public void onRegisterCaptureSucceed(IrisCapture leftCapture, IrisCapture rightCapture) {
                            // A success that arrives after registration has stopped or been
                            // replaced is ignored.
                            if (captureState.get() != ST_REGISTER) {
                                return;
                            }
                            // Stops registration but keeps the held captures, because they are
                            // compared and saved below.
                            stopRegister(false);
                            if (leftCapture != null) {
                                Log.i(TAG, "dev add leftIris.getQuality()=" + leftCapture.getQuality());
                                // The better capture is kept. For example, a held quality of 60
                                // and a new one of 75 replace the field with IrisCapture.copyFrom
                                // of the new capture, while a new quality of 50 keeps the old one.
                                if (IrisRecognitionActivity.this.leftCapture == null || IrisRecognitionActivity.this.leftCapture.getQuality() < leftCapture.getQuality()) {
                                    IrisRecognitionActivity.this.leftCapture = IrisCapture.copyFrom(leftCapture);
                                }
                                if (IrisRecognitionActivity.this.leftCapture != null) {
                                    updateCapture(IrisRecognitionActivity.this.leftCapture);
                                }
                            }
                            if (rightCapture != null) {
                                Log.i(TAG, "dev add rightIris.getQuality()=" + rightCapture.getQuality());
                                if (IrisRecognitionActivity.this.rightCapture == null || IrisRecognitionActivity.this.rightCapture.getQuality() < rightCapture.getQuality()) {
                                    IrisRecognitionActivity.this.rightCapture = IrisCapture.copyFrom(rightCapture);
                                }
                                if (IrisRecognitionActivity.this.rightCapture != null) {
                                    updateCapture(IrisRecognitionActivity.this.rightCapture);
                                }
                            }
                            // ST_DONE makes the register button show the confirm label, and a
                            // later tap calls saveRegistration again.
                            captureState.set(ST_DONE);
                            showToast(getString(R.string.collection_successful));
                            updateButtons();
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    binding.content.setBackgroundColor(Color.GREEN);
                                    if (presentation != null) {
                                        presentation.setBgColor(Color.GREEN);
                                    }
                                    // Saving starts automatically right after a successful
                                    // capture; it does its work on its own thread.
                                    saveRegistration();
                                }
                            }, true);
                        }

                        @Override
                        public void onRegisterIrisInfo(IrisRegisterIrisInfo irisRegisterIrisInfo) {
                        }

                        @Override
                        public void onRegisterCaptureTimeout() {
                        }
                    };
                }
            }
        }
        return registerCallback;
    }

    private MatchCallback getCaptureCallback() {
        if (captureCallback == null) {
            synchronized (IrisRecognitionActivity.this) {
                if (captureCallback == null) {
                    captureCallback = new MatchCallback() {
                        @Override
                        public void onMatchStart() {

                        }

                        @Override
                        public void onMatchCapture(IrisCapture capture) {
                            // Draws each single-eye capture as it arrives during matching.
                            showCapture(capture);
                        }

                        @Override
                        public void onMatchCapturePair(IrisCapture leftCapture, IrisCapture rightCapture) {
                            // Unlike registration, each pair replaces both fields without
                            // comparing quality, so the thumbnails show the pair being matched.
                            IrisRecognitionActivity.this.leftCapture = IrisCapture.copyFrom(leftCapture);
                            if (IrisRecognitionActivity.this.leftCapture != null) {
                                showCapture(IrisRecognitionActivity.this.leftCapture);
                            }
                            IrisRecognitionActivity.this.rightCapture = IrisCapture.copyFrom(rightCapture);
                            if (IrisRecognitionActivity.this.rightCapture != null) {
                                showCapture(IrisRecognitionActivity.this.rightCapture);
                            }
                        }

                        @Override
                        public void onMatchCaptureQa(IrisQa qa) {
                            // Builds a "G:..,C:..,I:..,B:.." string from the gaze-angle, clarity,
                            // integrity and brightness scores, which processEye shows under the
                            // live image. An eye type that is neither EYE_LEFT nor EYE_RIGHT is
                            // dropped.
                            final int eyeType = qa.getEyeType();
                            IrisQualityInfo qualityInfo = qa.getQualityInfo();
                            if (qualityInfo == null) {
                                return;
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append("G:").append(qualityInfo.getGazeAngleScore());
                            builder.append(",C:").append(qualityInfo.getClarityScore());
                            builder.append(",I:").append(qualityInfo.getIntegrityScore());
                            builder.append(",B:").append(qualityInfo.getBrightnessScore());
                            final String value = builder.toString();
                            TimedValue matchResult;
                            if (eyeType == EYE_LEFT) {
                                matchResult = leftEyeResult;
                            } else if (eyeType == EYE_RIGHT) {
                                matchResult = rightEyeResult;
                            } else {
                                return;
                            }
                            matchResult.setValue(value);
                        }

                        @Override
                        public void onMatchResult(RecognitionResult result) {
                            // The log is shown for every result. A success with a stored person
                            // redraws the held pair and ends the flow, and any other result clears
                            // the thumbnails while matching continues.
                            showMatchLog(result.getCaptures());
                            if (result.isSuccess() && result.getRoom() != null) {
                                if (IrisRecognitionActivity.this.leftCapture != null) {
                                    showCapture(IrisRecognitionActivity.this.leftCapture);
                                }
                                if (IrisRecognitionActivity.this.rightCapture != null) {
                                    showCapture(IrisRecognitionActivity.this.rightCapture);
                                }
                                notifyRegisterSuccess(result.getRoom());
                            } else {
                                clearLeftImage();
                                clearRightImage();
                            }
                        }

                        @Override
                        public void onMatchCaptureClean(boolean left, boolean right) {
                        }

                        @Override
                        public void onMatchEnd() {
                        }
                    };
                }
            }
        }
        return captureCallback;
    }

    private OnDualIrisCallback getDualIrisCallback() {
        if (dualIrisCallback == null) {
            synchronized (IrisRecognitionActivity.this) {
                if (dualIrisCallback == null) {
                    dualIrisCallback = new OnDualIrisCallback() {
                        @Override
                        public boolean onIris(IrisImage leftImage, IrisImage rightImage) {
                            // Every SDK frame pair goes to onIrisImages, which buffers the frames
                            // and starts the drain loop.
                            return onIrisImages(leftImage, rightImage);
                        }

                        @Override
                        public boolean isReceiveImage() {
                            return isReceiveImage2();
                        }
                    };
                }
            }
        }
        return dualIrisCallback;
    }

    private boolean isReceiveImage2() {
        // The SDK checks this to decide whether to deliver images; this implementation returns
        // true.
        return true;
    }

    private OnIrEchoEyeDetectCallback getEyeDetectCallback() {
        if (eyeDetectCallback == null) {
            synchronized (IrisRecognitionActivity.this) {
                if (eyeDetectCallback == null) {
                    eyeDetectCallback = new OnIrEchoEyeDetectCallback() {
                        @Override
                        public boolean onEyeDetect(DetectResult left, DetectResult right) {
                            return onEyeDetectResult(left, right);
                        }
                    };
                }
            }
        }
        return eyeDetectCallback;
    }

    private void initViews() {
        // Both rings spin forever, one each way, every 2 s. closeTips(true) cancels them and hides
        // the images.
        leftRotateAnimator = ObjectAnimator.ofFloat(binding.ivRotateImage1, "rotation", 0f, 360f);
        leftRotateAnimator.setDuration(2000);
        leftRotateAnimator.setInterpolator(new LinearInterpolator());
        leftRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        leftRotateAnimator.start();

        rightRotateAnimator = ObjectAnimator.ofFloat(binding.ivRotateImage2, "rotation", 0f, -360f);
        rightRotateAnimator.setDuration(2000);
        rightRotateAnimator.setInterpolator(new LinearInterpolator());
        rightRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rightRotateAnimator.start();

        // Applies one 10 dp rounded outline to the live and capture image views, clipping their
        // bitmaps to rounded corners.
        int radius = DensityUtils.dpToPxInt(10f);
        RoundOutlineProvider roundOutlineProvider = new RoundOutlineProvider(radius);
        binding.ivLeftIris.setOutlineProvider(roundOutlineProvider);
        binding.ivLeftIris.setClipToOutline(true);

        binding.ivRightIris.setOutlineProvider(roundOutlineProvider);
        binding.ivRightIris.setClipToOutline(true);

        binding.ivCaptureLeftIris.setOutlineProvider(roundOutlineProvider);
        binding.ivCaptureLeftIris.setClipToOutline(true);

        binding.ivCaptureRightIris.setOutlineProvider(roundOutlineProvider);
        binding.ivCaptureRightIris.setClipToOutline(true);

        adapter = new MatchLogAdapter();
        binding.recyclerViewLog.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewLog.setAdapter(adapter);

        bindClickListener(binding.ivBack);
        bindClickListener(binding.ivMenu);
        bindClickListener(binding.btnMatch);
        bindClickListener(binding.btnRegister);
        bindClickListener(binding.btnClearPerson);
        bindClickListener(binding.btnDeletePerson);

        bindClickListener(binding.ivLeftDelete);
        bindClickListener(binding.ivRightDelete);
        bindClickListener(binding.ivCaptureLeftIris);
        bindClickListener(binding.ivCaptureRightIris);

        // Only a real size change re-fits the live views. Position-only layout passes are ignored,
        // which avoids repeated re-layout loops.
        binding.spaceImage.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            boolean sizeChanged = (oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top);
            if (!sizeChanged) {
                return;
            }
            updateImageLayout();
        });

        binding.ivLeftIris.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            boolean sizeChanged = (oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top);
            if (!sizeChanged) {
                return;
            }
            updateLeftEyeLayout();
        });

        // Passes the mode to IrisPresentation through its static setter.
        IrisPresentation.setMode(mode);
        if (mode == 1) {
            binding.tvTips.setText("虹膜识别中");
        } else {
            binding.tvTips.setText("虹膜注册中");
        }

        // Gives updatePupilTracking its target circle and reference point; until this runs,
        // tracking returns early.
        pupilGuide = new CircleShow();
        pupilGuide.update(0.5f, 0.9f, 0.05f);
        pupilPoint = new PointF(0.5F, 0.5F);
        binding.irisRecognitionView.setRepeatEnable(false);
        binding.irisRecognitionView.setRedPoints(pupilGuide);
    }

    private void startIrisFunction() {
        try {
            // A failure to stop the motor's automatic control is printed and ignored, so the
            // function switch still happens.
            MotorController.getInstance().stopAutoControl();
        } catch (Exception e){
            e.printStackTrace();
        }
        // The result code is only logged, and the mode flow starts whatever it returns.
        Result result = SdkFunction.getInstance().changeFunction2(FunctionType.IRIS_RECOGNITION);
        Log.i(TAG, "切换成虹膜识别功能:" + result.getCode());
        Log.i(TAG, "dev add mType=" + mode);
        if (mode == 1) {
            startMatch();
        } else {
            try {
                // Registration first deletes any record under mUserId, so registering an existing
                // id replaces that person instead of failing at showRegisterDialog's name check.
                IrisDbManager.getInstance().deleteIrisByName(mUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startRegister(true);
        }
        updateButtons();
    }

    /**
     * Message ids for the handler; they only need to be distinct from each other.
     */
    private static final int MSG_STATUS = 10007;

    private static final int MSG_CAPTURE_TIME_OUT = 10005;
    private static final int MSG_RESET_CLEAR_BTN_STATE = 10006;
    /**
     * captureState values. ST_DONE means registration captured a pair and is waiting to save.
     */
    private static final int ST_IDLE = -1;
    private static final int ST_MATCH = 0;
    private static final int ST_REGISTER = 1;
    private static final int ST_DONE = 2;
    /**
     * Compared with IrisCapture.getEyeType and IrisQa.getEyeType to route data to the left or
     * right views.
     */
    private static final int EYE_LEFT = 0;
    private static final int EYE_RIGHT = 1;

    private ObjectAnimator leftRotateAnimator = null, rightRotateAnimator = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read first, because initViews and startIrisFunction branch on mode and
        // saveRegistration uses mUserId.
        mode = getIntent().getIntExtra("type", 0);
        refId = getIntent().getIntExtra("ref", 0);
        mUserId = getIntent().getStringExtra("userId");
        if (mUserId == null || mUserId.isEmpty()) {
            mUserId = System.currentTimeMillis() + "";
        }
        // Recorded before startIrisFunction switches the SDK to iris mode. If tracking was active,
        // onDestroy restores gaze tracking and onPause leaves the camera open.
        wasTracking = GazeTrackingManager.getInstance().getTrackingState() == GazeTrackingState.TRACKING;
        resumeTime = 0;
        leftFeature = getIntent().getStringExtra("leftIrlsFeature");
        rightFeature = getIntent().getStringExtra("rightIrlsFeature");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_iris_recognition);
        binding.setViewModel(AppContext.viewModel);
        binding.setLifecycleOwner(this);
        // Created before startIrisFunction, because startMatch and startRegister post messages
        // through it.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessage2(msg);
            }
        };
        initViews();

        // Shown after initViews so pupilGuide exists, and before startIrisFunction so the first
        // status updates reach the presentation.
        showPresentation();
        startIrisFunction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each callback is unregistered from the SDK or manager only if it was created, so no
        // callback keeps delivering into a destroyed activity.
        if (dualIrisCallback != null) {
            dualIrisCallback = null;
            SdkFunction.getInstance().setIrisCallback((OnDualIrisCallback) null);
        }
        if (registerCallback != null) {
            registerCallback = null;
            IrisRecognitionManager.getInstance().setRegisterListener(null);
        }
        if (captureCallback != null) {
            captureCallback = null;
            IrisRecognitionManager.getInstance().setMatchListener(null);
        }
        if (eyeDetectCallback != null) {
            // stopStream disables detection, unregisters its callback and resets both
            // TargetStates.
            stopStream();
            eyeDetectCallback = null;
        }
        pupilPoint = null;
        pupilGuide = null;
        gazeFilter = null;
        roomObserver = null;
        TimedValue leftValue = leftEyeResult;
        if (leftValue != null) {
            leftValue.onRelease();
            leftEyeResult = null;
        }
        TimedValue rightValue = rightEyeResult;
        if (rightValue != null) {
            rightValue.onRelease();
            rightEyeResult = null;
        }
        if(popupMenu != null){
            popupMenu.dismiss();
            popupMenu = null;
        }
        if(registerDialog != null && registerDialog.isShowing()){
            registerDialog.dismiss();
        }
        dismissMatchDialog();
        dismissPresentation();
        if (handler != null) {
            // The first call removes entries tagged with this activity, and the second removes
            // every remaining message and callback before the handler is set to null.
            handler.removeCallbacksAndMessages(this);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // With true, matching and registration each release their captures and listeners; either
        // call does nothing if the manager refuses.
        stopMatch(true);
        stopRegister(true);
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the drain loop, and the wait of up to 2 s lets it finish
            // before teardown continues; an interrupt is passed on to the thread.
            executor.shutdownNow();
            try {
                if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    Log.w(TAG, "onDestroy: 线程池未在 2 秒内关闭");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "onDestroy: 等待线程池关闭时被中断", e);
                Thread.currentThread().interrupt();
            }
        }
        // Cancels a pending delayed finish, and removes the session timeout so it cannot report
        // after destruction.
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
        if(timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = null;
        // When gaze tracking was running before this screen, the camera is closed and reopened in
        // GAZE_TRACKER mode with no iris callback. Then tracking starts through
        // com.dallatro.visualrecognition.GazeTrackingManager.
        if(wasTracking) {
            try {
                SdkFunction.getInstance().closeCamera2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SdkFunction.getInstance().changeFunction2(FunctionType.GAZE_TRACKER);
            SdkFunction.getInstance().startStream();
            SdkFunction.getInstance().setIrisCallback((OnDualIrisCallback) null);
            com.dallatro.visualrecognition.GazeTrackingManager.getInstance().startGazeTracking2();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the listed keys and gamepad-like sources so they cannot trigger default actions
        // here, such as back navigation.
        if (isMouseEvent(event) || isControlKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes gamepad, D-pad and joystick events before any view or onKeyDown sees them.
        if (isMouseEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Registered with observeForever in onResume and removed in onPause. Each value from the view
     * model's brightness LiveData is written to tvPersonCount on the main thread.
     */
    private Observer<Integer> roomObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvPersonCount.setText(String.valueOf(integer));
                    }
                });
            }
        };
    private long resumeTime = 0;
    private String leftFeature;
    private String rightFeature;
    /**
     * A plain Handler bound to the looper of the thread that constructs the activity. It runs the
     * session timeout posted in onResume.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable timeoutRunnable = null;
    /**
     * Ends the flow. On success it cancels the session timeout, shows the success text and icon,
     * stops the rings, then after 2 s runs resetAll and finishes. On failure it shows the failure
     * text and finishes after 1 s.
     */
    public void closeTips(boolean isSuccess) {
        Log.i(TAG, "dev add closeTips...." + isSuccess);
        // A previous close timer is cancelled, so only the latest outcome schedules the finish.
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess) {
                    try {
                        if(timeoutHandler != null && timeoutRunnable != null) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (mode == 1) {
                        binding.tvTips.setText("虹膜识别成功");
                    } else {
                        binding.tvTips.setText("虹膜注册成功");
                    }
                    try {
                        binding.ivLeftIris.setBackgroundResource(R.drawable.shape_corners_10_solid_33000000_stroke_white_bk1);
                        binding.ivRightIris.setBackgroundResource(R.drawable.shape_corners_10_solid_33000000_stroke_white_bk1);
                        leftRotateAnimator.cancel();
                        rightRotateAnimator.cancel();
                        binding.ivRotateImage1.setVisibility(View.INVISIBLE);
                        binding.ivRotateImage2.setVisibility(View.INVISIBLE);
                        binding.imgTipsIcon.setImageResource(R.drawable.iris_identufy_successful);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    closeTimer = new Timer();// 创建一个新的定时器
                    closeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The activity's state is checked on the timer thread and again on the
                            // UI thread, because it can be destroyed between the two.
                            if (!isFinishing() && !isDestroyed()) {
                                resetAll();
                                // 将 finish() 切换到 UI 线程执行，确保线程安全
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && !isDestroyed()) {
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                Log.i(TAG, "延迟 finish 时 Activity 已销毁，跳过");
                            }
                        }
                    }, 2000);// 延迟 2 秒后关闭界面
                } else {
                    if (mode == 1) {
                        binding.tvTips.setText("虹膜识别失败");
                    } else {
                        binding.tvTips.setText("虹膜注册失败");
                    }
                    closeTimer = new Timer();// 创建一个新的定时器
                    closeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                // 将 finish() 切换到 UI 线程执行，确保线程安全
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && !isDestroyed()) {
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                Log.i(TAG, "延迟 finish 时 Activity 已销毁，跳过");
                            }
                        }
                    }, 1000);
                }
            }
        });
    }
    /**
     * Holds the pending delayed finish; closeTips and onDestroy cancel it.
     */
    private Timer closeTimer = null;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_menu) {
        } else if (id == R.id.btn_match) {
            // The match button toggles: while matching it stops and clears everything; otherwise
            // it starts a new match.
            final int state = captureState.get();
            if (state == ST_MATCH) {
                stopMatch(true);
            } else {
                startMatch();
            }
            updateButtons();
        } else if (id == R.id.btn_register) {
            final int state = captureState.get();
            // In ST_DONE the register button saves again. While registering it stops and drops the
            // captures, and in any other state it asks for a name.
            if (state == ST_DONE) {
                saveRegistration();
            } else if (state == ST_REGISTER) {
                stopRegister(true);
            } else {
                showRegisterDialog();
            }
            updateButtons();
        } else if (id == R.id.btn_clear_person) {
            onClearClick();
            updateButtons();
        } else if (id == R.id.btn_delete_person) {
            // Asks for a user name, then deletes that person. Empty input and unknown names only
            // show a toast, and the dialog stays open until a delete succeeds.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.user_name)), null,
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            if (TextUtils.isEmpty(text)) {
                                showToast(String.format(getString(R.string.input_tips_format), getString(R.string.user_name)));
                                return;
                            }
                            PersonInfo room = IrisDbManager.getInstance().findIrisByName(text);
                            if (room == null) {
                                showToast(getString(R.string.personnel_not_exist));
                                return;
                            }
                            if (IrisDbManager.getInstance().deleteIrisInfo(room)) {
                                showToast(getString(R.string.success));
                                dismissMatchDialog();
                                IrisDbManager.getInstance().loadIrisListAsync();
                            } else {
                                showToast(getString(R.string.failed));
                            }
                        }
                    }, InputType.TYPE_CLASS_TEXT);
        } else if (id == R.id.tv_left_del) {
            // Recaptures one eye: only the left registration capture is dropped, and registration
            // restarts without clearing the right eye.
            recycleLeftMatch();
            startRegister(false);
            updateButtons();
        } else if (id == R.id.tv_right_del) {
            recycleRightMatch();
            startRegister(false);
            updateButtons();
        } else if (id == R.id.iv_capture_left_iris) {
            // Tapping a thumbnail opens that eye's held raw iris data in the large image dialog; a
            // missing or empty array is ignored.
            byte[] bytes = leftCapture != null ? leftCapture.getIrisData() : null;
            if (bytes == null || bytes.length == 0) {
                return;
            }
            showIrisImage(bytes);
        } else if (id == R.id.iv_capture_right_iris) {
            byte[] bytes = rightCapture != null ? rightCapture.getIrisData() : null;
            if (bytes == null || bytes.length == 0) {
                return;
            }
            showIrisImage(bytes);
        }
    }

    /**
     * True when gaze tracking was active at creation. It decides whether onPause closes the camera
     * and whether onDestroy restores tracking.
     */
    private boolean wasTracking = false;
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = 0;
        // Recognition gets 40 s and reports "1001", and registration gets 30 s and reports "1000".
        // Each resume posts a new runnable after onPause removed the old one, so the full time
        // restarts. For example, pausing at 25 s of registration and resuming allows another 30 s.
        int ms = 30000;
        if(mode == 1) {
            ms = 40000;//虹膜识别40秒超时
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "dev add onMatchTimeout....");
                    UnitySDK.irisCallBack("1001", refId, "", "", "" + AppRoomDatabase.Companion.getDatabase().getVersion());
                    closeTips(false);
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, ms);
        } else {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    UnitySDK.irisCallBack("1000", refId, "", "", "" + AppRoomDatabase.Companion.getDatabase().getVersion());
                    closeTips(false);
                    Log.i(TAG, "dev add onRegisterCaptureTimeout...");
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, ms);
        }
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (AppContext.viewModel != null && roomObserver != null) {//监听外部 LiveData
            AppContext.viewModel.brightness.observeForever(roomObserver);
        }
        //关闭相机
        try {
            // The camera is closed before the stream is started, so the stream opens from a closed
            // state; a failure to close is only printed.
            SdkFunction.getInstance().closeCamera2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //开始取流
        startStream();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Removes the session timeout so it cannot fire while the screen is in the background.
            if(timeoutHandler != null && timeoutRunnable != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (AppContext.viewModel != null && roomObserver != null) {//移除外部 LiveData
            AppContext.viewModel.brightness.removeObserver(roomObserver);
        }
        // The iris camera is closed here only when gaze tracking was not running before; otherwise
        // onDestroy hands the camera back to gaze tracking.
        if(!wasTracking) {
            stopDualIris();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
