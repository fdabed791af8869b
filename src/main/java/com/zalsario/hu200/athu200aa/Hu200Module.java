/*
 * Drives one infrared camera device through the FunctionManager superclass, hosts an optional gaze
 * tracker and iris recognizer as camera functions, and controls a serial PD motor through the
 * MotorControl singleton. init wires device events, distance reports and motor start-up, and
 * release takes all of it down again under the same lock. Camera frames reach one lazily built
 * dual-iris dispatcher. It sends them to the echo callback, to a single-thread eye detection task
 * that feeds pupil centres to the motor, and to the raw eye callback. Algorithm result codes go
 * through mapGazeResultCode or mapIrisResultCode before callers see them. The gaze and iris facade
 * objects mostly forward back to this instance's methods.
 */
package com.zalsario.hu200.athu200aa;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.data.result.Result;
import com.zalsario.device.control.motor.OnMotorCallback;
import com.zalsario.device.control.motor.MotorStatusListener;
import com.zalsario.device.control.motor.bean.ImagePd;
import com.zalsario.device.control.motor.bean.TargetMotorPd;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.hu200.bean.GazeTrackingCalibrateData;
import com.zalsario.hu200.bean.GazeTrackingCalibrateDataLoad;
import com.zalsario.hu200.callback.OnAuthCallback;
import com.zalsario.hu200.callback.OnGazeTrackingCalibrateCallback;
import com.zalsario.hu200.callback.OnGazeTrackingEyeDetectCallback;
import com.zalsario.hu200.callback.OnGazeTrackingPredictCallback;
import com.zalsario.hu200.callback.OnInitCallback;
import com.zalsario.hu200.callback.OnIrEchoEyeDetectCallback;
import com.zalsario.hu200.config.GazeTrackingConfig;
import com.zalsario.hu200.config.GazeTrackingDebugConfig;
import com.zalsario.hu200.config.GazeTrackingInitConfig;
import com.zalsario.hu200.config.InitConfig;
import com.zalsario.hu200.config.IrEchoDetectInitConfig;
import com.zalsario.hu200.config.IrisRecognitionInitConfig;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.interfaces.GazeTrackingFunctionI;
import com.zalsario.hu200.interfaces.HU200Interface;
import com.zalsario.hu200.interfaces.IrisRecognitionFunctionI;
import com.zalsario.hu200.interfaces.PdMotorFunctionI;
import com.zalsario.hu200.listener.OnCameraConnectListener;
import com.zalsario.hu200.listener.OnDistanceListener;
import com.zalsario.hu200.listener.OnGazeTrackingListener;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisAlgorithmConfig;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;
import com.zalsario.module.bean.DeviceInfo;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.callback.OnUpdateFirmwareCallback;
import com.zalsario.module.callback.OnDistanceCallback;
import com.zalsario.module.state.DeviceState;
import com.zalsario.module.vr.fun.gazetracking.bean.StatusResult;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.zalsario.module.vr.fun.irisrecognition.callback.OnIrisQaCallback;
import com.zalsario.pools.array.ByteArrayPools;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PdMotorFunctionI is implemented by the module itself, so getPdMotorFunction returns this. The
 * gaze and iris interfaces are served by the two inner facade objects below.
 */
public class Hu200Module extends com.zalsario.athu200ag.FunctionManager implements HU200Interface, PdMotorFunctionI {

    /**
     * Sets the static TAG on UvcDeviceController and calls LicenseManager.setEnabled(false) before
     * any device work. Both are static, so they hold for every user of those classes in the
     * process, not only this instance.
     */
    public Hu200Module() {
        com.zalsario.athu200ap.athu200aa.athu200ac.UvcDeviceController.TAG = "HU200";
        com.zalsario.athu200aa.athu200aa.LicenseManager.setEnabled(false);
    }

    // protected variable start
    protected FunctionType functionType = FunctionType.IMAGE;
    /**
     * Built by initIrEchoEyeDetectConfig, authenticated there or in handleCameraReady, and used
     * for eyeDetect only inside the executor task. It is volatile because caller threads replace
     * or release it while that task may read it.
     */
    protected volatile com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine eyeDetector;
    /**
     * Set only by initIrEchoDetectConfig and cleared by release. handleCameraReady authenticates
     * the eye detector only while this is non-null.
     */
    protected volatile IrEchoDetectInitConfig irEchoDetectConfig = null;
    /**
     * The three flags stay null until init creates them and become null again in release. Every
     * reader checks for null, so before init or after release they all read as off.
     */
    protected AtomicBoolean irEchoEyeDetectEnabled = null;
    /**
     * While true, frames go to eye detection even with no eye-detect callback, so pupil centres
     * keep reaching MotorControl for the closed loop.
     */
    protected AtomicBoolean pdMotorAutoControlEnabled = null;
    /**
     * True while one detection task is queued or running. submitIrEchoDetect refuses frames while
     * it is set, so at most one task is ever in flight.
     */
    protected AtomicBoolean irEchoDetecting = null;
    protected volatile OnCameraConnectListener cameraConnectListener = null;
    protected volatile OnDistanceListener distanceListener = null;
    protected volatile OnIrEchoEyeDetectCallback eyeDetectCallback = null;
    protected volatile OnDualIrEchoCallback irEchoCallback = null;
    /**
     * The single dispatcher built by getDualIrisCallback. updateIrisDispatcher installs it on the
     * superclass or removes it.
     */
    protected volatile OnDualIrisCallback dualIrisCallback = null;
    /**
     * Receives the unconverted IrisImage frames after the echo and detection paths have had them.
     * Its return value becomes the dispatcher's onIris result.
     */
    protected volatile OnDualIrisCallback irEyeCallback = null;
    protected volatile com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ac.IrisAlgorithm irisRecognizer = null;
    protected volatile com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ac.GazeTracker gazeTracker;
    /**
     * Single-thread executor from init, so eye detections run one after another off the frame
     * thread. release shuts it down and nulls it.
     */
    protected ExecutorService executor = null;

    /**
     * Facade returned by getGazeTrackingFunction. Apart from the pause, continue and stop group,
     * each method forwards to the same-named module method, so the module's functionType and
     * tracker checks still apply.
     */
    protected GazeTrackingFunctionI gazeTrackingFunction = new GazeTrackingFunctionI() {

        @Override
        public void authGazeTracking(OnAuthCallback callback) {
            Hu200Module.this.authGazeTracking(callback);
        }

        // These act on the gaze tracker itself, not on the runner from getCurrentFunction. Without a
        // tracker they return 1002, not 1000002.
        @Override
        public Result continueDataOperation() {
            com.zalsario.athu200an.athu200aa.CameraFunction gazeTracker = Hu200Module.this.gazeTracker;
            if (gazeTracker == null) {
                return Result.createFailed(1002);
            }
            return gazeTracker.continueRunning();
        }

        @Override
        public CalibrateCompletedPointData getCalibrateCompletedCalibratePointData() {
            return Hu200Module.this.getCalibrateCompletedCalibratePointData();
        }

        @Override
        public int getCalibrateCompletedPointCount() {
            return Hu200Module.this.getCalibrateCompletedPointCount();
        }

        @Override
        public int getCalibratePointCount() {
            return Hu200Module.this.getCalibratePointCount();
        }

        @Override
        public GazeTrackingCalibrateData getGazeTrackingCalibrateData() {
            return Hu200Module.this.getGazeTrackingCalibrateData();
        }

        @Override
        public GazeTrackingState getGazeTrackingState() {
            return Hu200Module.this.getGazeTrackingState();
        }

        @Override
        public String getGazeTrackingVersion() {
            return Hu200Module.this.getGazeTrackingVersion();
        }

        @Override
        public int getTrackingType() {
            return Hu200Module.this.getTrackingType();
        }

        @Override
        public Result initGazeTracking(GazeTrackingInitConfig config) {
            return Hu200Module.this.initGazeTracking(config);
        }

        @Override
        public boolean isDataOperationPaused() {
            // Without a tracker this reports not paused instead of failing.
            com.zalsario.athu200an.athu200aa.CameraFunction gazeTracker = Hu200Module.this.gazeTracker;
            if (gazeTracker == null) {
                return false;
            }

            return gazeTracker.isPauseRunning();
        }

        @Override
        public boolean isGazeTrackingCalibrateCompleted() {
            return Hu200Module.this.isGazeTrackingCalibrateCompleted();
        }

        @Override
        public boolean isGazeTrackingCalibratePointCompleted(float x, float y) {
            return Hu200Module.this.isGazeTrackingCalibratePointCompleted(x, y);
        }

        @Override
        public GazeTrackingCalibrateDataLoad loadBinocularCalibrateData(byte[] left, byte[] right) {
            return Hu200Module.this.loadBinocularCalibrateData(left, right);
        }

        @Override
        public GazeTrackingCalibrateDataLoad loadCalibrateData(byte[] described) {
            return Hu200Module.this.loadCalibrateData(described);
        }

        @Override
        public Result pauseDataOperation() {
            com.zalsario.athu200an.athu200aa.CameraFunction gazeTracker = Hu200Module.this.gazeTracker;
            if (gazeTracker == null) {
                return Result.createFailed(1002);
            }
            return gazeTracker.pauseRunning();
        }

        @Override
        public void releaseGazeTracking() {
            Hu200Module.this.releaseGazeTracking();
        }

        @Override
        public Result resetGazeTrackingCalibrate() {
            return Hu200Module.this.resetGazeTrackingCalibrate();
        }

        @Override
        public Result setCalibrateConfig(GazeCalibrateConfig config) {
            return Hu200Module.this.setCalibrateConfig(config);
        }

        @Override
        public void setGazeTrackingCalibrateCallback(OnGazeTrackingCalibrateCallback callback) {
            Hu200Module.this.setGazeTrackingCalibrateCallback(callback);
        }

        @Override
        public Result setGazeTrackingConfig(GazeTrackingConfig config) {
            return Hu200Module.this.setGazeTrackingConfig(config);
        }

        @Override
        public Result setGazeTrackingDebugConfig(GazeTrackingDebugConfig config) {
            return Hu200Module.this.setGazeTrackingDebugConfig(config);
        }

        @Override
        public void setGazeTrackingEyeDetectCallback(OnGazeTrackingEyeDetectCallback callback) {
            Hu200Module.this.setGazeTrackingEyeDetectCallback(callback);
        }

        @Override
        public void setGazeTrackingListener(OnGazeTrackingListener listener) {
            Hu200Module.this.setGazeTrackingListener(listener);
        }

        @Override
        public void setGazeTrackingPredictCallback(OnGazeTrackingPredictCallback callback) {
            Hu200Module.this.setGazeTrackingPredictCallback(callback);
        }

        @Override
        public Result setGazeTrackingSmoothLevel(int level) {
            return Hu200Module.this.setGazeTrackingSmoothLevel(level);
        }

        @Override
        public Result startCalibrate(int pointCount, float xFactor, float yFactor) {
            return Hu200Module.this.startCalibrate(pointCount, xFactor, yFactor);
        }

        @Override
        public Result startGazeTracking() {
            return Hu200Module.this.startGazeTracking();
        }

        @Override
        public Result stopFunctionRunning() {
            com.zalsario.athu200an.athu200aa.CameraFunction gazeTracker = Hu200Module.this.gazeTracker;
            if (gazeTracker == null) {
                return Result.createFailed(1002);
            }
            return gazeTracker.stopRunning();
        }
    };

    /**
     * Facade returned by getIrisRecognitionFunction. Everything except the pause, continue and
     * stop group forwards to the enclosing module, so the release and recognizer checks there
     * still decide the result codes.
     */
    protected IrisRecognitionFunctionI irisRecognitionFunction = new IrisRecognitionFunctionI() {

        @Override
        public void authIrisAlgo(OnAuthCallback callback) {
            Hu200Module.this.authIrisAlgo(callback);
        }

        @Override
        public Result cleanIrisMatchCapture(boolean cleanup, boolean cleanupAll) {
            return Hu200Module.this.cleanIrisMatchCapture(cleanup, cleanupAll);
        }

        @Override
        public Result cleanIrisRegister() {
            return Hu200Module.this.cleanIrisRegister();
        }

        @Override
        public Result cleanIrisRegisterCapture(boolean cleanup, boolean cleanupAll) {
            return Hu200Module.this.cleanIrisRegisterCapture(cleanup, cleanupAll);
        }

        @Override
        public Result closeMatchOpenValue(long openValue) {
            return Hu200Module.this.closeMatchOpenValue(openValue);
        }

        // These act on the iris recognizer itself, not on the runner from getCurrentFunction. Without a
        // recognizer they return 1002, not 1000003.
        @Override
        public Result continueDataOperation() {
            com.zalsario.athu200an.athu200aa.CameraFunction irisRecognizer = Hu200Module.this.irisRecognizer;
            if (irisRecognizer == null) {
                return Result.createFailed(1002);
            }
            return irisRecognizer.continueRunning();
        }

        @Override
        public IrisFeature extractFeatureByBmp(byte[] irImage) {
            return Hu200Module.this.extractFeatureByBmp(irImage);
        }

        @Override
        public IrisFeature getFeature(IrisFeatureInput input) {
            return Hu200Module.this.getFeature(input);
        }

        @Override
        public String getIrisAlgoVersion() {
            return Hu200Module.this.getIrisAlgoVersion();
        }

        @Override
        public long getMatchOpenValue() {
            return Hu200Module.this.getMatchOpenValue();
        }

        @Override
        public Result initIrisRecognition(IrisRecognitionInitConfig config) {
            return Hu200Module.this.initIrisRecognition(config);
        }

        @Override
        public IrisRegister irisRegister(IrisRegisterInput input) {
            return Hu200Module.this.irisRegister(input);
        }

        @Override
        public boolean isDataOperationPaused() {
            com.zalsario.athu200an.athu200aa.CameraFunction irisRecognizer = Hu200Module.this.irisRecognizer;
            if (irisRecognizer == null) {
                return false;
            }

            return irisRecognizer.isPauseRunning();
        }

        @Override
        public boolean isIrisAlgoAuth() {
            return Hu200Module.this.isIrisAlgoAuth();
        }

        @Override
        public float matchFeature(byte[] left, byte[] right) {
            return Hu200Module.this.matchFeature(left, right);
        }

        @Override
        public float matchFeatureNoNullOriginResult(long openValue, byte[] left, byte[] right) {
            return Hu200Module.this.matchFeatureNoNullOriginResult(openValue, left, right);
        }

        @Override
        public float matchFeature(long openValue, byte[] left, byte[] right) {
            return Hu200Module.this.matchFeature(openValue, left, right);
        }

        @Override
        public Result pauseDataOperation() {
            com.zalsario.athu200an.athu200aa.CameraFunction irisRecognizer = Hu200Module.this.irisRecognizer;
            if (irisRecognizer == null) {
                return Result.createFailed(1002);
            }
            return irisRecognizer.pauseRunning();
        }

        @Override
        public void releaseIrisRecognition() {
            Hu200Module.this.releaseIrisRecognition();
        }

        @Override
        public Result setIrisMatchCaptureExtractFeatureEnable(boolean enabled) {
            return Hu200Module.this.setIrisMatchCaptureExtractFeatureEnable(enabled);
        }

        @Override
        public Result setIrisRegisterConfig(IrisRegisterConfig config) {
            return Hu200Module.this.setIrisRegisterConfig(config);
        }

        @Override
        public Result setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback callback) {
            return Hu200Module.this.setOnIrisMatchCaptureCallback(callback);
        }

        @Override
        public Result setOnIrisQaCallback(OnIrisQaCallback callback) {
            return Hu200Module.this.setOnIrisQaCallback(callback);
        }

        @Override
        public Result setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback callback) {
            return Hu200Module.this.setOnIrisRegisterCaptureCallback(callback);
        }

        @Override
        public Result startIrisMatchCapture(IrisMatchCaptureParam param, int timeout) {
            return Hu200Module.this.startIrisMatchCapture(param, timeout);
        }

        @Override
        public Result startIrisQa() {
            return Hu200Module.this.startIrisQa();
        }

        @Override
        public Result startIrisRegisterCapture(IrisRegisterCaptureParam param, int timeout) {
            return Hu200Module.this.startIrisRegisterCapture(param, timeout);
        }

        @Override
        public Result stopFunctionRunning() {
            com.zalsario.athu200an.athu200aa.CameraFunction irisRecognizer = Hu200Module.this.irisRecognizer;
            if (irisRecognizer == null) {
                return Result.createFailed(1002);
            }
            return irisRecognizer.stopRunning();
        }

        @Override
        public Result stopIrisMatchCapture() {
            return Hu200Module.this.stopIrisMatchCapture();
        }

        @Override
        public Result stopIrisQa() {
            return Hu200Module.this.stopIrisQa();
        }

        @Override
        public Result stopIrisRegisterCapture() {
            return Hu200Module.this.stopIrisRegisterCapture();
        }
    };
    // protected variable end

    // private method start
    private void handleCameraAttach(int uvcId, int pid) {
        // Runs on the attach event. It tells the listener first, then connects to the first entry
        // of getConnectableDevices. With a null or empty list, nothing is connected and the method
        // returns quietly.
        if (cameraConnectListener != null) {
            cameraConnectListener.onCameraAttach(uvcId, pid);
        }

        List<DeviceInfo> deviceList = super.getConnectableDevices();
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }
        super.connectDevice(deviceList.get(0));
    }

    private void handleCameraReady(int uvcId, int pid) {
        // The gaze tracker and eye detector are authenticated when the camera reports ready. Their
        // init methods authenticate at once only if isDeviceReady() is already true. The eye detector
        // is authenticated only after initIrEchoEyeDetectConfig has stored a config. The iris
        // recognizer is not authenticated here.
        if (gazeTracker != null) {
            gazeTracker.authentication(getLicense(), null);
        }
        if (irEchoDetectConfig != null && eyeDetector != null) {
            eyeDetector.authentication(getLicense(), null);
        }
        // The listener hears onCameraReady only after the authentications above have started.
        if (cameraConnectListener != null) {
            cameraConnectListener.onCameraReady(uvcId, pid);
        }
    }

    /**
     * Connected, disconnect and detach events only reach the listener. Unlike attach and ready,
     * they change no module state and start no connection or authentication.
     */
    private void handleCameraConnected(int uvcId, int pid) {
        if (cameraConnectListener != null) {
            cameraConnectListener.onCameraConnected(uvcId, pid);
        }
    }

    private void handleCameraDisconnect(int uvcId, int pid) {
        if (cameraConnectListener != null) {
            cameraConnectListener.onCameraDisconnect(uvcId, pid);
        }
    }

    private void handleCameraDetach(int uvcId, int pid) {
        if (cameraConnectListener != null) {
            cameraConnectListener.onCameraDetach(uvcId, pid);
        }
    }

    /**
     * Keeps the superclass dispatcher in line with the current consumers. It is installed while an
     * echo callback, an eye callback or active eye detection (motor auto control or the detect
     * flag) exists, and removed otherwise, so frames are not converted when nothing needs them.
     * Each setter that changes one of these consumers calls this method afterwards.
     */
    private void updateIrisDispatcher() {
        if (irEchoCallback == null && irEyeCallback == null && !isIrEyeDetectActive()) {
            super.setDualIrisCallback(null);
        } else {
            super.setDualIrisCallback(getDualIrisCallback());
        }
    }

    /**
     * Builds the one dispatcher lazily, with double-checked locking on this. dualIrisCallback is
     * volatile, and later calls return the same object until release nulls the field.
     */
    private OnDualIrisCallback getDualIrisCallback() {
        if (dualIrisCallback == null) {
            synchronized (this) {
                if (dualIrisCallback == null) {
                    dualIrisCallback = new OnDualIrisCallback() {

                        @Override
                        public boolean isReceiveImage() {
                            OnDualIrEchoCallback irEchoCallback = Hu200Module.this.irEchoCallback;
                            if (irEchoCallback != null && irEchoCallback.isReceiveImage()) {
                                return true;
                            }
                            
                            if (Hu200Module.this.isIrEyeDetectActive()) {
                                return true;
                            }

                            OnDualIrisCallback irEyeCallback = Hu200Module.this.irEyeCallback;
                            return irEyeCallback != null
                                && irEyeCallback.isReceiveImage();
                        }

                        @Override
                        public boolean onIris(IrisImage left, IrisImage right) {
                            boolean detectActive = isIrEyeDetectActive();
                            if (detectActive || irEchoCallback != null) {
                                IrImage irLeft = null;
                                if (left != null) {
                                    irLeft = convertIrisImage(left);
                                }
                                IrImage irRight = null;
                                if (right != null) {
                                    irRight = convertIrisImage(right);
                                }
                                if (detectActive) {
                                    if (irEchoCallback != null) {
                                        IrImage leftCopy = IrImage.copyFrom(irLeft);
                                        IrImage rightCopy = IrImage.copyFrom(irRight);
                                        // 回调返回false表示由其接管图片, 此时不回收
                                        boolean recycleCopies = true;
                                        try {
                                            // If the callback throws, recycleCopies stays true, so
                                            // the copies are still recycled in finally.
                                            recycleCopies = irEchoCallback.onIrEcho(leftCopy, rightCopy);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (recycleCopies) {
                                                if (leftCopy != null) {
                                                    leftCopy.recycle();
                                                }
                                                if (rightCopy != null) {
                                                    rightCopy.recycle();
                                                }
                                            }
                                        }
                                    }
                                    // 返回false表示检测任务已提交, 由任务负责回收图片
                                    boolean recycleImages = true;
                                    try {
                                        // submitIrEchoDetect returns true when it refuses the
                                        // frame: no images, no executor, flags cleared by release,
                                        // or a detection already running. The converted originals
                                        // are then recycled here. An exception also leaves
                                        // recycleImages true.
                                        recycleImages = submitIrEchoDetect(irLeft, irRight);
                                    } catch (Exception ignored) {
                                    } finally {
                                        if (recycleImages) {
                                            if (irLeft != null) {
                                                irLeft.recycle();
                                            }
                                            if (irRight != null) {
                                                irRight.recycle();
                                            }
                                        }
                                    }
                                } else if (irEchoCallback != null) {
                                    // 回调返回false表示由其接管图片, 此时不回收
                                    boolean recycleImages = true;
                                    try {
                                        recycleImages = irEchoCallback.onIrEcho(irLeft, irRight);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (recycleImages) {
                                            if (irLeft != null) {
                                                irLeft.recycle();
                                            }
                                            if (irRight != null) {
                                                irRight.recycle();
                                            }
                                        }
                                    }
                                }
                            }

                            // The eye callback gets the original IrisImage objects, not the
                            // converted IrImage, and decides the return value. With no eye
                            // callback, the dispatcher returns true. The field is read once into a
                            // local, so a concurrent change cannot leave a null between the check
                            // and the call.
                            OnDualIrisCallback irEyeCallback = Hu200Module.this.irEyeCallback;
                            if (irEyeCallback != null) {
                                return irEyeCallback.onIris(left, right);
                            }
                            return true;
                        }
                    };
                }
            }
        }
        return dualIrisCallback;
    }

    /**
     * Turns gaze algorithm codes into module codes. 100001, 5, 1001, 1002 and 1003 become 1000002;
     * 100002 becomes 20006; 1004 and 1005 become 1002. The other listed codes, and any unlisted
     * code including 0, pass through unchanged. For example, 1003 from the tracker reaches the
     * caller as 1000002, and 20003 stays 20003.
     */
    private int mapGazeResultCode(int code) {
        if (code == 100001) {
            return 1000002;
        } else if (code == 100002) {
            return 20006;
        }

        if (code == 1) {
            return 1;
        } else if (code == 3) {
            return 3;
        } else if (code == 4) {
            return 4;
        } else if (code == 5) {
            return 1000002;
        } else if (code == 8) {
            return 8;
        } else if (code == 1001) {
            return 1000002;
        } else if (code == 1002) {
            return 1000002;
        } else if (code == 1003) {
            return 1000002;
        } else if (code == 1004) {
            return 1002;
        } else if (code == 1005) {
            return 1002;
        } else if (code == 20001) {
            return 20001;
        } else if (code == 20002) {
            return 20002;
        } else if (code == 20003) {
            return 20003;
        } else if (code == 20004) {
            return 20004;
        } else if (code == 20005) {
            return 20005;
        } else if (code == 20006) {
            return 20006;
        } else if (code == 20007) {
            return 20007;
        } else {
            return code;
        }
    }

    /**
     * Uses the same first part as the gaze table (100001, 5 and 1001 to 1003 give 1000002; 100002
     * gives 20006; 1004 and 1005 give 1002) and adds the 3000x range. 30001 and 30007 give
     * 1000007, 30002 and 30006 give 1000003, 30003 to 30005 give 1000008 to 1000010 in order, and
     * 30008 gives 1000011. Unlisted codes, 0 included, pass through, so 30009 reaches the caller
     * as 30009.
     */
    private int mapIrisResultCode(int code) {
        if (code == 100001) {
            return 1000002;
        } else if (code == 100002) {
            return 20006;
        }

        if (code == 1) {
            return 1;
        } else if (code == 3) {
            return 3;
        } else if (code == 4) {
            return 4;
        } else if (code == 5) {
            return 1000002;
        } else if (code == 8) {
            return 8;
        } else if (code == 1001) {
            return 1000002;
        } else if (code == 1002) {
            return 1000002;
        } else if (code == 1003) {
            return 1000002;
        } else if (code == 1004) {
            return 1002;
        } else if (code == 1005) {
            return 1002;
        } else if (code == 30001) {
            return 1000007;
        } else if (code == 30002) {
            return 1000003;
        } else if (code == 30003) {
            return 1000008;
        } else if (code == 30004) {
            return 1000009;
        } else if (code == 30005) {
            return 1000010;
        } else if (code == 30006) {
            return 1000003;
        } else if (code == 30007) {
            return 1000007;
        } else if (code == 30008) {
            return 1000011;
        } else {
            return code;
        }
    }
    // private method end

    // public method start
    @Override
    public void init(InitConfig config) {
        // Same as init(config, null). The device and the motor still start, but no one is told
        // when either is ready.
        init(config, null);
    }

    /**
     * A null config is replaced by a default InitConfig, whose motor path decides whether the
     * motor starts. All the setup below runs while holding the module lock, which release also
     * takes.
     */
    @Override
    public void init(InitConfig config, final OnInitCallback callback) {
        if (config == null) {
            config = new InitConfig();
        }

        synchronized (this) {
            // Slot 0 holds the infrared result and slot 1 the motor result. The device and motor
            // listeners fill them from their own threads, and the waiter thread below polls them.
            // Slot 0 is only ever set to success, by the ready event.
            final Result[] initResults = new Result[2];
            // The superclass reports device events through TouchCallback. As the handlers show,
            // onPressed is attach, onMoved is ready, onReleased is connected, onCancelled is
            // disconnect and onClicked is detach.
            setDeviceEventListener(new com.zalsario.athu200an.athu200ab.TouchCallback() {

                @Override
                public void onPressed(int uvcId, int pid) {
                    Hu200Module.this.handleCameraAttach(uvcId, pid);
                }

                @Override
                public void onMoved(int uvcId, int pid) {
                    Hu200Module.this.handleCameraReady(uvcId, pid);
                    initResults[0] = Result.createSucceed();
                }

                @Override
                public void onReleased(int uvcId, int pid) {
                    Hu200Module.this.handleCameraConnected(uvcId, pid);
                }

                @Override
                public void onCancelled(int uvcId, int pid) {
                    Hu200Module.this.handleCameraDisconnect(uvcId, pid);
                }

                @Override
                public void onClicked(int uvcId, int pid) {
                    Hu200Module.this.handleCameraDetach(uvcId, pid);
                }
            });

            // The flags and the executor are created before super.start(), so a frame or ready
            // event that arrives right after start finds them non-null.
            irEchoDetecting = new AtomicBoolean(false);
            irEchoEyeDetectEnabled = new AtomicBoolean(false);
            pdMotorAutoControlEnabled = new AtomicBoolean(false);
            executor = Executors.newSingleThreadExecutor();

            irEchoValue.set(1);
            irisValue.set(1);
            super.start();
            setIrBrightness(true, 100, 100);
            // Each distance report goes to whatever distanceListener is set at that moment, so
            // setOnDistanceListener works before or after init.
            setDistanceCallback(new OnDistanceCallback() {

                @Override
                public void onDistance(final int distance) {
                    if (distanceListener != null) {
                        distanceListener.onDistance(distance);
                    }
                }
            });

            // The motor is started only when the serial port path is non-empty. Its status
            // listener stores failure code 2 with the message, or success. The motor scale is
            // applied only after success.
            final String motorSerialPortName = config.getMotorSerialPortPath();
            if (!TextUtils.isEmpty(motorSerialPortName)) {
                com.zalsario.device.control.motor.MotorControl.getInstance().init(motorSerialPortName, new MotorStatusListener() {

                    @Override
                    public void onComplete(String msg) {
                        initResults[1] = Result.createFailed(2, msg);
                    }

                    @Override
                    public void onComplete() {
                        initResults[1] = Result.createSucceed();
                        com.zalsario.device.control.motor.MotorControl.getInstance().setMotorScale(1.275f);
                    }
                });
            }

            // Without a callback, nothing waits and init returns at once. With one, a new thread
            // polls both slots every 100 ms for up to 60000 ms. It checks infrared before motor,
            // so when both fail only 1000004 is reported. With no motor path, slot 1 is never
            // filled, so the wait lasts the full 60 s and ends in 1000005 if the device did become
            // ready.
            if (callback != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final long start = SystemClock.elapsedRealtime();
                        Result irResult = null;
                        Result motorResult = null;
                        while (SystemClock.elapsedRealtime() - start < 60000) {
                            irResult = initResults[0];
                            motorResult = initResults[1];
                            if (irResult != null && motorResult != null) {
                                break;
                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Slot 0 can only be null or success, so an infrared timeout always
                        // reports the default message here.
                        if (irResult == null || irResult.getCode() != 0) {
                            String msg = "Infrared module initialization failed";
                            if (irResult != null && !TextUtils.isEmpty(irResult.getMsg())) {
                                msg = irResult.getMsg();
                            }
                            callback.onInitFailed(1000004, msg);
                            return;
                        }

                        if (motorResult == null || motorResult.getCode() != 0) {
                            String msg = "Motor initialization failed";
                            if (motorResult != null && !TextUtils.isEmpty(motorResult.getMsg())) {
                                msg = motorResult.getMsg();
                            }
                            callback.onInitFailed(1000005, msg);
                            return;
                        }

                        callback.onInitCompleted();
                    }
                }).start();
            }
        }
    }

    /**
     * Can be set at any time. Each handler reads the volatile field when its event arrives, and
     * release clears it.
     */
    @Override
    public void setOnCameraConnectListener(OnCameraConnectListener listener) {
        this.cameraConnectListener = listener;
    }

    @Override
    public void setOnDistanceListener(OnDistanceListener listener) {
        this.distanceListener = listener;
    }

    /**
     * The firmware and status accessors from here down to isIrModuleReady pass straight to the
     * superclass under their IrModule names, without checking whether the module was released.
     */
    @Override
    public void updateIrModuleFirmware(String firmwarePath, OnUpdateFirmwareCallback callback) {
        updateFirmwareAsync(firmwarePath, callback);
    }

    @Override
    public int updateIrModuleFirmwareSync(String firmwarePath) {
        return updateFirmware(firmwarePath);
    }

    @Override
    public String getIrModuleFirmwareVersion() {
        return getFirmwareVersion();
    }

    @Override
    public String getIrModuleDllVersion() {
        return getDllVersion();
    }

    @Override
    public DeviceState getIrModuleState() {
        return getDeviceState();
    }

    @Override
    public boolean isIrModuleConnected() {
        return isDeviceConnected();
    }

    @Override
    public boolean isIrModuleReady() {
        return isDeviceReady();
    }

    /**
     * Unlike the facade versions, these act on whatever getCurrentFunction returns. Without one,
     * paused reads false, and continue, pause and stop return 1002.
     */
    @Override
    public boolean isDataOperationPaused() {
        com.zalsario.athu200an.athu200aa.CameraFunction runner = getCurrentFunction();
        if (runner == null) {
            return false;
        }

        return runner.isPauseRunning();
    }

    @Override
    public DeviceInfo getConnectedIrModule() {
        return getConnectDevice();
    }

    @Override
    public Resolution getIrisResolution() {
        return super.getIrisResolution();
    }

    @Override
    public Resolution getIrEchoResolution() {
        return super.getIrisResolution();
    }

    /**
     * The superclass queries these hooks. This module always reports both the echo and iris
     * streams as enabled and itself as initialised, whatever state init or release left.
     */
    @Override
    protected boolean isIrEchoEnabled() {
        return true;
    }

    @Override
    protected boolean isIrisEnabled() {
        return true;
    }

    @Override
    protected boolean isInitialized() {
        return true;
    }

    // 闭环
    @Override
    public void startPdMotorAutoControl(boolean isAsync) {
        // Turns on the closed loop. MotorControl resumes auto tracking, the flag makes
        // isIrEyeDetectActive true, and updateIrisDispatcher installs the dispatcher, so each
        // frame's pupil centres reach pushIrEyeData. Before init the flag is null, so only the
        // motor side changes.
        com.zalsario.device.control.motor.MotorControl.getInstance().restoreAutoTracking(isAsync);
        if (pdMotorAutoControlEnabled != null) {
            pdMotorAutoControlEnabled.set(true);
        }

        updateIrisDispatcher();
    }

    @Override
    public void stopPdMotorAutoControl() {
        // Stopping clears the flag. The dispatcher is removed unless an echo callback, an eye
        // callback or the eye-detect flag still needs frames.
        com.zalsario.device.control.motor.MotorControl.getInstance().stopAutoTracking();
        if (pdMotorAutoControlEnabled != null) {
            pdMotorAutoControlEnabled.set(false);
        }

        updateIrisDispatcher();
    }

    /**
     * False without a recognizer. No authentication is attempted here.
     */
    public boolean isIrisAlgoAuth() {
        if (irisRecognizer == null) {
            return false;
        }
        return irisRecognizer.isAlgorithmAuth();
    }

    /**
     * The PD motor methods from here to getTargetMotorPd each pass straight to the MotorControl
     * singleton. They make no check of module state, init or release.
     */
    @Override
    public boolean isEyePdStable() {
        return com.zalsario.device.control.motor.MotorControl.getInstance().isEyePdStableAndMoving();
    }

    @Override
    public void pdMotorMoveToPd(int pd) {
        com.zalsario.device.control.motor.MotorControl.getInstance().manualMoveTo(pd);
    }

    @Override
    public void resetPdMotor() {
        com.zalsario.device.control.motor.MotorControl.getInstance().moveToZero();
    }

    @Override
    public int getPdMotorPd() {
        return com.zalsario.device.control.motor.MotorControl.getInstance().getCurrentPd();
    }

    @Override
    public boolean isPdMotorAutoControl() {
        return com.zalsario.device.control.motor.MotorControl.getInstance().isAutoTracking();
    }

    @Override
    public boolean isPdMotorInPosition() {
        return com.zalsario.device.control.motor.MotorControl.getInstance().isMoveCompletedInScope();
    }

    @Override
    public boolean isPdMotorMoving() {
        return com.zalsario.device.control.motor.MotorControl.getInstance().isMoving();
    }

    @Override
    public String getPdMotorVersion() {
        return com.zalsario.device.control.motor.MotorControl.getInstance().getLastResponse();
    }

    @Override
    public void setPdMotorCallback(OnMotorCallback callback) {
        com.zalsario.device.control.motor.MotorControl.getInstance().setCallback(callback);
    }

    @Override
    public ImagePd getImagePd(int width, float imageX, float imageY) {
        return com.zalsario.device.control.motor.MotorControl.getInstance().buildImagePd(width, imageX, imageY);
    }

    @Override
    public TargetMotorPd getTargetMotorPd(ImagePd imagePd) {
        return com.zalsario.device.control.motor.MotorControl.getInstance().toTargetMotorPd(imagePd);
    }

    @Override
    public TargetMotorPd getTargetMotorPd(int width, float imageX, float imageY) {
        return com.zalsario.device.control.motor.MotorControl.getInstance().computeTargetPd(width, imageX, imageY);
    }

    /**
     * Setting null removes the dispatcher only when no other consumer remains.
     */
    @Override
    public void setOnIrEyeCallback(OnDualIrisCallback callback) {
        irEyeCallback = callback;
        updateIrisDispatcher();
    }

    /**
     * Replaces any existing detector: the old one is released first, then a new one is created and
     * initialised with the config's NPU type and the app's native library directory.
     * Authentication happens now only if the device is already ready; otherwise handleCameraReady
     * does it later. Any exception, including one from a null config, returns code 2.
     */
    @Override
    public Result initIrEchoEyeDetectConfig(IrEchoDetectInitConfig config) {
        if (eyeDetector != null) {
            eyeDetector.release();
            eyeDetector = null;
        }

        try {
            // The stored config keeps only the NPU type. handleCameraReady checks it as a marker
            // before authenticating the detector.
            irEchoDetectConfig = new IrEchoDetectInitConfig(config.getNpuType());
            eyeDetector = com.zalsario.athu200ae.athu200ad.SingleEyeDetectorFactory.create();
            eyeDetector.init(new com.zalsario.athu200ae.athu200ad.athu200ac.InitParam(
                    config.getNpuType(), com.zalsario.athu200ab.AppContext.getContext().getApplicationInfo().nativeLibraryDir));
            if (isDeviceReady()) {
                eyeDetector.authentication(getLicense(), null);
            }
            return Result.createSucceed();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.createFailed(2);
        }
    }

    /**
     * Before init the flag is null and the call is ignored, so enabling detection must come after
     * init.
     */
    @Override
    public void setIrEchoEyeDetectEnable(boolean isEnable) {
        if (irEchoEyeDetectEnabled == null) {
            return;
        }

        irEchoEyeDetectEnabled.set(isEnable);
        updateIrisDispatcher();
    }

    /**
     * Does not call updateIrisDispatcher. The callback hears results only while the eye-detect
     * flag is on, and setIrEchoEyeDetectEnable controls that flag.
     */
    @Override
    public void setOnIrEchoEyeDetectCallback(OnIrEchoEyeDetectCallback callback) {
        eyeDetectCallback = callback;
    }

    /**
     * The echo callback receives IrImage pairs. Returning false from onIrEcho keeps them;
     * returning true lets the dispatcher recycle them.
     */
    @Override
    public void setOnIrEchoCallback(OnDualIrEchoCallback callback) {
        this.irEchoCallback = callback;
        updateIrisDispatcher();
    }

    @Override
    public Result openCamera() {
        Result result = super.openCamera();
        // markIrBrightnessDirty runs only when the camera opened with code 0. closeCamera calls
        // clearIrBrightnessDirty after every close.
        if (result.getCode() == 0) {
            super.markIrBrightnessDirty();
        }
        return result;
    }

    @Override
    public void closeCamera() {
        super.closeCamera();
        super.clearIrBrightnessDirty();
    }

    /**
     * Detaches every superclass callback first, so no device event or frame reaches the module
     * while it is taken down. It then releases the superclass and clears state under the same lock
     * init takes. Nulling irEchoDetecting makes a queued detection task return early and makes
     * submitIrEchoDetect refuse new frames. shutdown lets such a task finish instead of
     * interrupting it.
     */
    @Override
    public void release() {
        synchronized (this) {
            super.setDeviceEventListener(null);
            super.setDistanceCallback(null);
            super.setDualIrEchoCallback(null);
            super.setDualIrisCallback(null);
            super.release();
            // From here on, every method that checks functionType returns code 3, or reports auth
            // failure 3.
            functionType = null;
            irEchoDetectConfig = null;
            irEchoDetecting = null;
            irEchoEyeDetectEnabled = null;
            pdMotorAutoControlEnabled = null;
            cameraConnectListener = null;
            distanceListener = null;
            eyeDetectCallback = null;
            irEchoCallback = null;
            dualIrisCallback = null;
            irEyeCallback = null;
            if (gazeTracker != null) {
                gazeTracker.destroy();
                gazeTracker = null;
            }
            if (irisRecognizer != null) {
                irisRecognizer.destroy();
                irisRecognizer = null;
            }
            ExecutorService executor = this.executor;
            if (executor != null) {
                executor.shutdown();
                this.executor = null;
            }
            if (eyeDetector != null) {
                eyeDetector.release();
                eyeDetector = null;
            }
            // The motor singleton is released last, still inside the lock.
            com.zalsario.device.control.motor.MotorControl.getInstance().release();
        }
    }

    /**
     * Needs only a tracker, not an active module or the gaze mode. The tracker's code is mapped,
     * so 1004 reaches the caller as 1002.
     */
    public Result setGazeTrackingSmoothLevel(int level) {
        if (gazeTracker == null) {
            return Result.createFailed(1000002);
        }
        Result result = gazeTracker.setSmoothLevel(level);
        result.setCode(mapGazeResultCode(result.getCode()));
        return result;
    }

    /**
     * Follows the pattern of the other iris Result methods: 3 after release, 1000003 without a
     * recognizer, otherwise the recognizer's int code, mapped and wrapped with no message.
     */
    public Result cleanIrisRegister() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.cleanIrisRegister()), null);
        }
    }

    /**
     * Without a tracker, this returns a point data object carrying 1000002 instead of null.
     */
    public CalibrateCompletedPointData getCalibrateCompletedCalibratePointData() {
        if (gazeTracker == null) {
            return CalibrateCompletedPointData.obtain(1000002, null);
        } else {
            return gazeTracker.getCalibrateCompletedCalibratePointData();
        }
    }

    /**
     * This count, getCalibratePointCount and getTrackingType all return -1 when no tracker exists.
     */
    protected int getCalibrateCompletedPointCount() {
        if (gazeTracker == null) {
            return -1;
        }

        return gazeTracker.getCalibrateCompletedPointCount();
    }

    public int getCalibratePointCount() {
        if (gazeTracker == null) {
            return -1;
        }

        return gazeTracker.getCalibratePointCount();
    }

    /**
     * Returns null both without a tracker and when the tracker has no data. A non-zero code gives
     * an object holding the mapped code instead of data, so 1001 arrives as 1000002.
     */
    public GazeTrackingCalibrateData getGazeTrackingCalibrateData() {
        if (gazeTracker == null) {
            return null;
        }
        com.zalsario.module.vr.fun.gazetracking.bean.CalibrationResult data = gazeTracker.getCalibrateData();
        if (data == null) {
            return null;
        } else if (data.getCode() == 0) {
            return new GazeTrackingCalibrateData(data.getCalibrateData());
        } else {
            return new GazeTrackingCalibrateData(mapGazeResultCode(data.getCode()));
        }
    }

    /**
     * State and version are null without a tracker.
     */
    public GazeTrackingState getGazeTrackingState() {
        if (gazeTracker == null) {
            return null;
        }
        return gazeTracker.getGazeTrackingState();
    }

    public String getGazeTrackingVersion() {
        if (gazeTracker == null) {
            return null;
        }
        return gazeTracker.getAlgorithmVersion();
    }

    public String getIrisAlgoVersion() {
        if (irisRecognizer == null) {
            return null;
        }
        return irisRecognizer.getIrisAlgoVersion();
    }

    /**
     * Returns -1 without a recognizer.
     */
    public long getMatchOpenValue() {
        if (irisRecognizer == null) {
            return -1;
        }
        return irisRecognizer.getMatchOpenValue();
    }

    /**
     * Same checks and mapping as cleanIrisRegister.
     */
    public Result setIrisMatchCaptureExtractFeatureEnable(boolean enabled) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.setIrisMatchCaptureExtractFeatureEnable(enabled)), null);
        }
    }

    public int getTrackingType() {
        if (gazeTracker == null) {
            return -1;
        }

        return gazeTracker.getTrackingType();
    }

    /**
     * Switches the superclass's selected function by name. For gaze or iris, the engine must exist
     * (else 1000002 or 1000003) and selectFunction must return 0 before functionType changes, so a
     * failed switch keeps the old mode. Any other type sets IMAGE without calling selectFunction.
     */
    @Override
    public Result changeFunction(FunctionType functionType) {
        if (this.functionType == null) {
            return Result.createFailed(3, null);
        } else if (functionType == FunctionType.GAZE_TRACKER) {
            if (gazeTracker == null) {
                return Result.createFailed(1000002, null);
            }

            Result result = selectFunction(gazeTracker.getFunctionName());
            if (result.getCode() != 0) {
                return result;
            }
            this.functionType = functionType;
            return result;
        } else if (functionType == FunctionType.IRIS_RECOGNITION) {
            if (irisRecognizer == null) {
                return Result.createFailed(1000003);
            }

            Result result = selectFunction(irisRecognizer.getFunctionName());
            if (result.getCode() != 0) {
                return result;
            }
            this.functionType = functionType;
            return result;
        } else {
            this.functionType = FunctionType.IMAGE;
            return Result.createSucceed();
        }
    }

    @Override
    public GazeTrackingFunctionI getGazeTrackingFunction() {
        return gazeTrackingFunction;
    }

    @Override
    public IrisRecognitionFunctionI getIrisRecognitionFunction() {
        return irisRecognitionFunction;
    }

    @Override
    public PdMotorFunctionI getPdMotorFunction() {
        return this;
    }

    /**
     * Refuses with 4 when a tracker already exists, so releaseGazeTracking must come first to
     * rebuild it. The new tracker is stored only if its mapped init code is 0. In that case the
     * eye reference range limit is turned off, the tracker is added to the superclass functions
     * and, if the device is already ready, authenticated. Otherwise handleCameraReady
     * authenticates it later.
     */
    public Result initGazeTracking(GazeTrackingInitConfig config) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (gazeTracker != null) {
            return Result.createFailed(4);
        } else {
            String nativeDir = com.zalsario.athu200ab.AppContext.getApplication().getApplicationInfo().nativeLibraryDir;
            com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ac.GazeTracker t = com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200aa.GazeTrackerFactory.create();
            Result result = t.init(new com.zalsario.gazetracker.vr.config.ConfigItem(
                    config.getSmoothLevel(), config.getNpuType(), nativeDir, 1));
            result.setCode(mapGazeResultCode(result.getCode()));
            if (result.getCode() == 0) {
                t.setEyeReferenceRangeLimitEnable(false);
                gazeTracker = t;
                addFunction(t);
                if (isDeviceReady()) {
                    t.authentication(getLicense(), null);
                }
            }
            return result;
        }
    }

    /**
     * Reports synchronously for every early case: 3 after release, 1000002 without a tracker,
     * success when already authenticated, and 1 when the device is not connected or not ready.
     * Only a connected, ready device starts authentication, and its code is mapped before the
     * callback hears it. A null callback is accepted in every branch.
     */
    public void authGazeTracking(final OnAuthCallback callback) {
        if (functionType == null) {
            if (callback != null) {
                callback.onAuthFailed(3, null);
            }
        } else if (gazeTracker == null) {
            if (callback != null) {
                callback.onAuthFailed(1000002, null);
            }
        } else if (gazeTracker.isAlgorithmAuth()) {
            if (callback != null) {
                callback.onAuthSucceed();
            }
        } else if (!isDeviceConnected()) {
            if (callback != null) {
                callback.onAuthFailed(1, null);
            }
        } else if (!isDeviceReady()) {
            if (callback != null) {
                callback.onAuthFailed(1, null);
            }
        } else {
            gazeTracker.authentication(null, new com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.AuthenticationCallback() {

                @Override
                public void onResult(int code, String msg) {
                    code = mapGazeResultCode(code);
                    if (callback != null) {
                        if (code == 0) {
                            callback.onAuthSucceed();
                        } else {
                            callback.onAuthFailed(code, msg);
                        }
                    }
                }
            });
        }
    }

    @Override
    public Result continueDataOperation() {
        com.zalsario.athu200an.athu200aa.CameraFunction runner = getCurrentFunction();
        if (runner == null) {
            return Result.createFailed(1002);
        }
        return runner.continueRunning();
    }

    @Override
    public Result pauseDataOperation() {
        com.zalsario.athu200an.athu200aa.CameraFunction runner = getCurrentFunction();
        if (runner == null) {
            return Result.createFailed(1002);
        }
        return runner.pauseRunning();
    }

    @Override
    public Result stopFunctionRunning() {
        com.zalsario.athu200an.athu200aa.CameraFunction runner = getCurrentFunction();
        if (runner == null) {
            return Result.createFailed(1002);
        }
        return runner.stopRunning();
    }
    // public method end

    // protected method start
    protected boolean handleEyeDetectResult(DetectResult leftResult, DetectResult rightResult) {
        // Runs on the executor thread. Each eye with a pupil sends its image size, eye index (0
        // left, 1 right) and pupil centre to MotorControl. An exception there is printed and
        // swallowed, so the callback below still runs.
        try {
            if (leftResult != null && leftResult.isHasPupil()) {
                IrImage ir = leftResult.getIrImage();
                if (ir != null) {
                    com.zalsario.device.control.motor.MotorControl.getInstance().pushIrEyeData(
                            ir.getWidth(), ir.getHeight(),
                            0, leftResult.getPupilCenterX(), leftResult.getPupilCenterY());
                }
            }

            if (rightResult != null && rightResult.isHasPupil()) {
                IrImage ir = rightResult.getIrImage();
                if (ir != null) {
                    com.zalsario.device.control.motor.MotorControl.getInstance().pushIrEyeData(
                            ir.getWidth(), ir.getHeight(),
                            1, rightResult.getPupilCenterX(), rightResult.getPupilCenterY());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The user callback hears results only while the eye-detect flag is on. With only motor
        // auto control active, this returns true and the task recycles the results. The callback's
        // return value follows the same rule: false keeps the results.
        if (irEchoEyeDetectEnabled != null && irEchoEyeDetectEnabled.get() && eyeDetectCallback != null) {
            return eyeDetectCallback.onEyeDetect(leftResult, rightResult);
        }
        return true;
    }
    // protected method end

    // gaze tracking start
    protected boolean isGazeTrackingCalibrateCompleted() {
        if (gazeTracker == null) {
            return false;
        }
        return gazeTracker.isCalibrateCompleted();
    }

    protected boolean isGazeTrackingCalibratePointCompleted(float xFactor, float yFactor) {
        if (gazeTracker == null) {
            return false;
        }

        return gazeTracker.isPointCalibrateCompleted(xFactor, yFactor);
    }

    /**
     * Removes the tracker from the superclass functions, then destroys it and clears the field.
     * Afterwards initGazeTracking can build a new tracker, and the listener and callback setters
     * do nothing until it does.
     */
    public void releaseGazeTracking() {
        if (gazeTracker == null) {
            return;
        }
        removeFunction(gazeTracker);
        gazeTracker.destroy();
        gazeTracker = null;
    }

    /**
     * Reset, start and calibrate need the gaze mode chosen through changeFunction; in any other
     * mode they return 1003.
     */
    public Result resetGazeTrackingCalibrate() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (gazeTracker == null) {
            return Result.createFailed(1000002);
        } else if (functionType != FunctionType.GAZE_TRACKER) {
            return Result.createFailed(1003);
        } else {
            Result result = gazeTracker.resetCalibrate();
            result.setCode(mapGazeResultCode(result.getCode()));
            return result;
        }
    }

    public Result startGazeTracking() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (gazeTracker == null) {
            return Result.createFailed(1000002);
        } else if (functionType != FunctionType.GAZE_TRACKER) {
            return Result.createFailed(1003);
        } else {
            Result result = gazeTracker.startGazeTracking();
            result.setCode(mapGazeResultCode(result.getCode()));
            return result;
        }
    }

    /**
     * Unlike the start calls, this works in any mode. The module config's point count and tracking
     * type are copied into the tracker's TrackingConfig.
     */
    public Result setGazeTrackingConfig(GazeTrackingConfig config) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (gazeTracker == null) {
            return Result.createFailed(1000002);
        } else {
            int calibratePointCount = config.getCalibratePointCount();
            int trackingType = config.getTrackingType();
            Result result = gazeTracker.setGazeTrackingConfig(new com.zalsario.gazetracker.vr.config.TrackingConfig(calibratePointCount, trackingType));
            result.setCode(mapGazeResultCode(result.getCode()));
            return result;
        }
    }

    public Result setCalibrateConfig(GazeCalibrateConfig config) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (gazeTracker == null) {
            return Result.createFailed(1000002);
        } else {
            Result result = gazeTracker.setCalibrateConfig(config);
            result.setCode(mapGazeResultCode(result.getCode()));
            return result;
        }
    }

    /**
     * A null config is passed on as null. Otherwise the save folder and both image-saving switches
     * are copied across. The tracker's Result is returned as is, without mapGazeResultCode.
     */
    public Result setGazeTrackingDebugConfig(GazeTrackingDebugConfig config) {
        if (gazeTracker == null) {
            return Result.createFailed(1000002, null);
        } else {
            com.zalsario.gazetracker.vr.config.GazeSettings temp = null;
            if (config != null) {
                temp = new com.zalsario.gazetracker.vr.config.GazeSettings();
                temp.setText(config.getSaveFolder());
                temp.setFlagTwo(config.isSaveCalibrationImageEnable());
                temp.setFlagOne(config.isSaveCalibrationExceptionImageEnable());
            }
            return gazeTracker.setDebugConfig(temp);
        }
    }

    /**
     * Both load methods wrap the tracker's mapped status code and message. Without a tracker, the
     * result carries 1000002.
     */
    public GazeTrackingCalibrateDataLoad loadBinocularCalibrateData(byte[] left, byte[] right) {
        if (gazeTracker == null) {
            return new GazeTrackingCalibrateDataLoad(1000002);
        } else {
            StatusResult result = gazeTracker.loadBinocularCalibrateData(left, right);
            return new GazeTrackingCalibrateDataLoad(mapGazeResultCode(result.getCode()), result.getMsg());
        }
    }

    /**
     * Like the other gaze callback setters, this does nothing before initGazeTracking, so a
     * listener set too early is lost and must be set again. A non-null listener is wrapped, so
     * tracker config changes arrive as a GazeTrackingConfig built from level and tracking type.
     */
    public void setGazeTrackingListener(OnGazeTrackingListener listener) {
        if (gazeTracker == null) {
            return;
        }

        if (listener == null) {
            gazeTracker.setGazeTrackingStateListener(null);
        } else {
            gazeTracker.setGazeTrackingStateListener(new com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ad.GazeTrackingStateListener() {
                @Override
                public void onConfigChanged(com.zalsario.gazetracker.vr.config.TrackingConfig config) {
                    listener.onGazeTrackingConfigChanged(
                            new GazeTrackingConfig(config.getLevel(), config.getTrackingType()));
                }

                @Override
                public void onGazeTrackingSmoothLevelChanged(int level) {
                    listener.onGazeTrackingSmoothLevelChanged(level);
                }

                @Override
                public void onGazeTrackingStateChanged(GazeTrackingState state) {
                    listener.onGazeTrackingStateChanged(state);
                }
            });
        }
    }

    public void setGazeTrackingEyeDetectCallback(OnGazeTrackingEyeDetectCallback callback) {
        if (gazeTracker == null) {
            return;
        }

        gazeTracker.setEyeDetectCallback(callback);
    }

    public void setGazeTrackingPredictCallback(OnGazeTrackingPredictCallback callback) {
        if (gazeTracker == null) {
            return;
        }

        gazeTracker.setPredictCallback(callback);
    }

    public void setGazeTrackingCalibrateCallback(OnGazeTrackingCalibrateCallback callback) {
        if (gazeTracker == null) {
            return;
        }

        gazeTracker.setCalibrateCallback(callback);
    }

    /**
     * Passes the index and both factors straight to the tracker once the release, tracker and
     * gaze-mode checks pass.
     */
    public Result startCalibrate(int pointIndex, float xFactor, float yFactor) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (gazeTracker == null) {
            return Result.createFailed(1000002);
        } else if (functionType != FunctionType.GAZE_TRACKER) {
            return Result.createFailed(1003);
        } else {
            Result result = gazeTracker.startCalibrate(pointIndex, xFactor, yFactor);
            result.setCode(mapGazeResultCode(result.getCode()));
            return result;
        }
    }

    public GazeTrackingCalibrateDataLoad loadCalibrateData(byte[] described) {
        if (gazeTracker == null) {
            return new GazeTrackingCalibrateDataLoad(1000002);
        }

        StatusResult loadResult = gazeTracker.loadCalibrateData(described);
        return new GazeTrackingCalibrateDataLoad(mapGazeResultCode(loadResult.getCode()), loadResult.getMsg());
    }
    // gaze tracking end

    // iris recognition start
    public void releaseIrisRecognition() {
        // Follows the same steps as releaseGazeTracking: unregister, destroy, clear. With no
        // recognizer, nothing happens.
        if (irisRecognizer != null) {
            removeFunction(irisRecognizer);
            irisRecognizer.destroy();
            irisRecognizer = null;
        }
    }

    /**
     * Unlike authGazeTracking, this makes no connected or ready check and passes the license from
     * getLicense. The recognizer's code goes through mapIrisResultCode, so 30002 reaches the
     * callback as 1000003.
     */
    public void authIrisAlgo(OnAuthCallback callback) {
        if (this.functionType == null) {
            if (callback != null) {
                callback.onAuthFailed(3, null);
            }
        } else if (irisRecognizer == null) {
            if (callback != null) {
                callback.onAuthFailed(1000003, null);
            }
        } else if (irisRecognizer.isAlgorithmAuth()) {
            if (callback != null) {
                callback.onAuthSucceed();
            }
        } else {
            irisRecognizer.authentication(getLicense(), new com.zalsario.iris.algorithm.callback.AuthenticationCallback() {

                @Override
                public void onResult(int code, String msg) {
                    int resultCode = mapIrisResultCode(code);
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.onAuthSucceed();
                        } else {
                            callback.onAuthFailed(resultCode, msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same shape as initGazeTracking: 4 when a recognizer exists, and the new recognizer is
     * stored, added to the functions and authenticated only when its mapped init code is 0.
     * Authentication here needs the device to be ready already. Otherwise the caller must run
     * authIrisAlgo itself later.
     */
    public Result initIrisRecognition(IrisRecognitionInitConfig config) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer != null) {
            return Result.createFailed(4);
        } else {
            int npuType = config.getNpuType();
            com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ac.IrisAlgorithm recognizer = com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.IrisAlgorithmFactory.create();
            Result result = recognizer.init(new IrisAlgorithmConfig(4, config.getThreadNum(), npuType));
            result.setCode(mapIrisResultCode(result.getCode()));
            if (result.getCode() == 0) {
                this.irisRecognizer = recognizer;
                addFunction(recognizer);
                if (isDeviceReady()) {
                    authIrisAlgo(null);
                }
            }
            return result;
        }
    }

    public Result setIrisRegisterConfig(IrisRegisterConfig config) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.setIrisRegisterConfig(config)), null);
        }
    }

    public Result setOnIrisQaCallback(OnIrisQaCallback callback) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.setOnIrisQaCallback(callback)), null);
        }
    }

    public Result setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback callback) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.setOnIrisRegisterCaptureCallback(callback)), null);
        }
    }

    public Result setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback callback) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.setOnIrisMatchCaptureCallback(callback)), null);
        }
    }

    public Result closeMatchOpenValue(long openValue) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.closeMatchOpenValue(openValue)), null);
        }
    }

    /**
     * The feature, match and register calls below check only for a recognizer, not functionType. A
     * missing recognizer gives null or 0.
     */
    public IrisFeature getFeature(IrisFeatureInput input) {
        if (irisRecognizer == null) {
            return null;
        }
        return irisRecognizer.getFeature(input);
    }

    public IrisFeature extractFeatureByBmp(byte[] irImage) {
        if (irisRecognizer == null) {
            return null;
        }
        return irisRecognizer.extractFeatureByBmp(irImage);
    }

    public float matchFeature(long openValue, byte[] leftFeature, byte[] rightFeature) {
        if (irisRecognizer == null) {
            return 0;
        }
        return irisRecognizer.matchFeature(openValue, leftFeature, rightFeature);
    }

    public float matchFeature(byte[] leftFeature, byte[] rightFeature) {
        if (irisRecognizer == null) {
            return 0;
        }
        return irisRecognizer.matchFeature(leftFeature, rightFeature);
    }

    public float matchFeatureNoNullOriginResult(long openValue, byte[] leftFeature, byte[] rightFeature) {
        if (irisRecognizer == null) {
            return 0;
        }
        return irisRecognizer.matchFeature(openValue, leftFeature, rightFeature);
    }

    public IrisRegister irisRegister(IrisRegisterInput input) {
        if (irisRecognizer == null) {
            return null;
        }
        return irisRecognizer.irisRegister(input);
    }

    /**
     * Starting a capture needs only a live module and a recognizer. No iris mode check is made
     * here, unlike the gaze start calls.
     */
    public Result startIrisRegisterCapture(IrisRegisterCaptureParam param, int grabTimeoutInSec) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.startIrisRegisterCapture(param, grabTimeoutInSec)), null);
        }
    }

    public Result startIrisMatchCapture(IrisMatchCaptureParam param, int grabTimeoutInSec) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.startIrisMatchCapture(param, grabTimeoutInSec)), null);
        }
    }

    /**
     * Both flags are passed to the recognizer in the same order.
     */
    public Result cleanIrisRegisterCapture(boolean waitCallbackComplete, boolean paramEnableCallback) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.cleanIrisRegisterCapture(waitCallbackComplete, paramEnableCallback)), null);
        }
    }

    public Result cleanIrisMatchCapture(boolean waitCallbackComplete, boolean paramEnableCallback) {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.cleanIrisMatchCapture(waitCallbackComplete, paramEnableCallback)), null);
        }
    }

    public Result stopIrisQa() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.stopIrisQa()), null);
        }
    }

    public Result startIrisQa() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.startIrisQa()), null);
        }
    }

    public Result stopIrisRegisterCapture() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.stopIrisRegisterCapture()), null);
        }
    }

    public Result stopIrisMatchCapture() {
        if (functionType == null) {
            return Result.createFailed(3);
        } else if (irisRecognizer == null) {
            return Result.createFailed(1000003);
        } else {
            return Result.obtain(mapIrisResultCode(irisRecognizer.stopIrisMatchCapture()), null);
        }
    }
    // iris recognition end

    protected boolean submitIrEchoDetect(final IrImage left, final IrImage right) {
        // The return value settles ownership: true means the caller still owns both images and
        // must recycle them; false means the queued task owns and recycles them. A null pair, no
        // executor, a released module or a detection already in flight all return true, so such
        // frames are dropped, not queued.
        if (left == null && right == null) {
            return true;
        }
        if (executor == null) {
            return true;
        }
        if (irEchoDetecting == null || irEchoDetecting.get()) {
            return true;
        }

        // The flag is set before submit and cleared only in the task's finally, so later frames
        // are refused until this detection ends.
        irEchoDetecting.set(true);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final long start = SystemClock.elapsedRealtime();
                try {
                    // These are checked again on the executor thread because release, the detector
                    // setup or the flags may have changed since the frame was accepted. An early
                    // return still recycles the images and clears the flag in finally.
                    if (irEchoDetecting == null) {
                        return;
                    } else if (eyeDetector == null) {
                        return;
                    } else if (!isIrEyeDetectActive()) {
                        return;
                    }

                    DetectResult leftResult = null;
                    if (left != null) {
                        // Each side is detected on its own. A missing side leaves its result null,
                        // which handleEyeDetectResult skips.
                        leftResult = eyeDetector.eyeDetect(left);
                    }
                    DetectResult rightResult = null;
                    if (right != null) {
                        rightResult = eyeDetector.eyeDetect(right);
                    }
                    // 回调返回false表示由其接管检测结果, 此时不回收
                    boolean recycleResults = true;
                    try {
                        recycleResults = handleEyeDetectResult(leftResult, rightResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (recycleResults) {
                            if (leftResult != null) {
                                leftResult.recycle();
                            }
                            if (rightResult != null) {
                                rightResult.recycle();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The input images are recycled here in every case, because returning false
                    // handed them to this task.
                    if (left != null) {
                        left.recycle();
                    }
                    if (right != null) {
                        right.recycle();
                    }
                    if (irEchoDetecting != null) {
                        irEchoDetecting.set(false);
                    }
                }
            }
        });
        return false;
    }

    /**
     * True when either the motor loop or the user flag wants detection. After release both are
     * null, so it reads false.
     */
    protected boolean isIrEyeDetectActive() {
        if (pdMotorAutoControlEnabled != null && pdMotorAutoControlEnabled.get()) {
            return true;
        } else if (irEchoEyeDetectEnabled != null && irEchoEyeDetectEnabled.get()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 转换为IrImage, 失败时返回null, 调用者负责调用{@link IrImage#recycle()}
     */
    protected IrImage convertIrisImage(IrisImage image) {
        // Copies the type, size and pixel array into an IrImage from IrImage.obtain. The array
        // from getImageData goes back to ByteArrayPools in finally, whether obtain returned or
        // threw. Any exception gives null, which onIris treats like a missing side.
        if (image == null) {
            return null;
        }
        byte[] data = null;
        try {
            int type = image.getImageType();
            int width = image.getWidth();
            int height = image.getHeight();
            data = image.getImageData();
            return IrImage.obtain(type, data, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (data != null) {
                ByteArrayPools.getInstance().recycle(data);
            }
        }
    }
}
