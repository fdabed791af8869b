/*
 * Wraps the shared iris algorithm as a camera function and tracks which session the binocular
 * frames feed. init fetches and initialises the algorithm and moves the state from UN_INIT to
 * IDLE. A start method switches the session only after the algorithm accepts it, stopping the
 * previous capture. dualIrisImageReceive then routes each frame pair by state, either straight
 * into the register or match capture or onto a one-thread executor for QA rating. pause and
 * continue toggle a running flag that gates frames, and destroy clears the state, the executor and
 * the algorithm for a later init.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ab;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ac.IrisAlgorithm;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ad.IrisState;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.data.result.Result;
import com.zalsario.iris.algorithm.IrisAlgorithmProvider;
import com.zalsario.iris.algorithm.callback.AuthenticationCallback;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisAlgorithmConfig;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.constants.StatusCode;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.bean.ResolutionFps;
import com.zalsario.module.vr.fun.irisrecognition.callback.OnIrisQaCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Iris recognition as a camera function over the shared iris algorithm. The state names the
 * session the binocular iris frames go to: register capture and match capture take them over, QA
 * rates them one pair at a time on its own thread. Algorithm codes are returned unchanged; the
 * module maps them.
 */
public class IrisRecognitionImpl implements IrisAlgorithm {

    /**
     * Null before init succeeds and after destroy. Each method copies it to a local once, so a
     * destroy on another thread cannot null it between that method's check and its use.
     */
    private volatile com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm;
    /**
     * UN_INIT before init and after destroy, IDLE between sessions, and otherwise the session that
     * receives frames.
     */
    private final AtomicReference<IrisState> irisState = new AtomicReference<>(IrisState.UN_INIT);

    /**
     * Cleared by pauseRunning and set by continueRunning, the start methods and destroy.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * True while a QA pair is being rated, so at most one pair is in flight.
     */
    private final AtomicBoolean qaProcessing = new AtomicBoolean(false);
    private volatile OnIrisQaCallback qaCallback;
    /**
     * Created in init and shut down in destroy. Its single thread rates the QA pairs one after
     * another.
     */
    private ExecutorService qaExecutor = null;

    /**
     * Null until the first moduleResolution or resolutionResize call. After that the same list
     * objects are cleared and refilled, so the getters keep returning the same instances.
     */
    private List<ResolutionFps> supportResolutions = null;
    private List<Resolution> supportResizes = null;
    private ResolutionFps resolution = null;
    private Resolution resizeResolution = null;

    @Override
    public Result init(IrisAlgorithmConfig config) {
        // Only an uninitialised instance can init; a second call returns 4 without touching the
        // algorithm. After destroy the state is UN_INIT again, so init can run once more.
        if (irisState.get() != IrisState.UN_INIT) {
            return Result.createFailed(4);
        }
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = IrisAlgorithmProvider.getInstance();
        int code = algorithm.init(config);
        // On a nonzero code the field, executor and state are left unset, so a failed init can be
        // retried.
        if (code != 0) {
            return Result.createFailed(code);
        }
        // The algorithm is published before the state becomes IDLE, so any method that sees IDLE
        // also finds the algorithm set.
        this.algorithm = algorithm;
        this.qaExecutor = Executors.newSingleThreadExecutor();
        this.running.set(true);
        this.irisState.set(IrisState.IDLE);
        return Result.createSucceed();
    }

    @Override
    public boolean isAlgorithmAuth() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm != null && algorithm.isAuthorized();
    }

    @Override
    public String getIrisAlgoVersion() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? null : algorithm.getAlgorithmVersion();
    }

    @Override
    public void authentication(byte[] data, AuthenticationCallback callback) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        // Without an algorithm the callback still gets an answer, ERROR_UNINITIALIZED with null
        // data, so a caller waiting on it is not left hanging.
        if (algorithm == null) {
            if (callback != null) {
                callback.onResult(StatusCode.ERROR_UNINITIALIZED, null);
            }
            return;
        }
        algorithm.authentication(data, callback);
    }

    @Override
    public IrisRegister irisRegister(IrisRegisterInput irisRegisterInput) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        // No algorithm takes the input, so it is recycled here and the caller gets null.
        if (algorithm == null) {
            if (irisRegisterInput != null) {
                irisRegisterInput.recycle();
            }
            return null;
        }
        return algorithm.irisRegister(irisRegisterInput);
    }

    @Override
    public IrisFeature extractFeatureByBmp(byte[] bmpData) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? null : algorithm.extractFeatureByBmp(bmpData);
    }

    @Override
    public IrisFeature getFeature(IrisFeatureInput irisFeatureInput) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            if (irisFeatureInput != null) {
                irisFeatureInput.recycle();
            }
            return null;
        }
        return algorithm.getFeature(irisFeatureInput);
    }

    @Override
    public float matchFeature(byte[] feature1, byte[] feature2) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        // Without an algorithm both match overloads give a score of 0, the open-value call gives
        // -1L and the close call gives -1.
        return algorithm == null ? 0 : algorithm.matchFeature(feature1, feature2);
    }

    @Override
    public float matchFeature(long openValue, byte[] feat1, byte[] feat2) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? 0 : algorithm.matchFeature(openValue, feat1, feat2);
    }

    @Override
    public long getMatchOpenValue() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? -1L : algorithm.getMatchOpenValue();
    }

    @Override
    public int closeMatchOpenValue(long openValue) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? -1 : algorithm.closeMatchOpenValue(openValue);
    }

    @Override
    public int setIrisRegisterConfig(IrisRegisterConfig irisRegisterConfig) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED : algorithm.setIrisRegisterConfig(irisRegisterConfig);
    }

    @Override
    public int setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback onIrisRegisterCaptureCallback) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED
                : algorithm.setOnIrisRegisterCaptureCallback(onIrisRegisterCaptureCallback);
    }

    /**
     * On success the frames go to the register capture, and any other session is stopped. A
     * refused start (3 before authorization) leaves the current session as it is.
     */
    @Override
    public int startIrisRegisterCapture(IrisRegisterCaptureParam irisRegisterCaptureParam, int algorithmAttemptsCount) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        // The previous state is read before the algorithm is asked. For example, from
        // MATCH_CAPTURE a register start that returns 3 leaves the match capture running and still
        // fed. A start that returns 0 stops the match capture and makes REGISTER_CAPTURE the
        // session.
        IrisState previous = irisState.get();
        int code = algorithm.startIrisRegisterCapture(irisRegisterCaptureParam, algorithmAttemptsCount);
        if (code != 0) {
            return code;
        }
        // Restarting the session that is already active does not stop it first.
        if (previous != IrisState.REGISTER_CAPTURE) {
            stopSession(algorithm, previous);
        }
        running.set(true);
        irisState.set(IrisState.REGISTER_CAPTURE);
        return 0;
    }

    @Override
    public int stopIrisRegisterCapture() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        // compareAndSet moves to IDLE only from REGISTER_CAPTURE, so stopping register while match
        // or QA is active leaves their state alone. The algorithm's stop is still called either
        // way.
        irisState.compareAndSet(IrisState.REGISTER_CAPTURE, IrisState.IDLE);
        return algorithm.stopIrisRegisterCapture();
    }

    @Override
    public int cleanIrisRegister() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED : algorithm.cleanIrisRegister();
    }

    @Override
    public int cleanIrisRegisterCapture(boolean unregisteredBinaryFeature, boolean unregisteredEyeImage) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED
                : algorithm.cleanIrisRegisterCapture(unregisteredBinaryFeature, unregisteredEyeImage);
    }

    @Override
    public int setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback onIrisMatchCaptureCallback) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED
                : algorithm.setOnIrisMatchCaptureCallback(onIrisMatchCaptureCallback);
    }

    /**
     * Same rules as startIrisRegisterCapture, for the match capture.
     */
    @Override
    public int startIrisMatchCapture(IrisMatchCaptureParam irisMatchCaptureParam, int algorithmAttemptsCount) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        IrisState previous = irisState.get();
        int code = algorithm.startIrisMatchCapture(irisMatchCaptureParam, algorithmAttemptsCount);
        if (code != 0) {
            return code;
        }
        if (previous != IrisState.MATCH_CAPTURE) {
            stopSession(algorithm, previous);
        }
        running.set(true);
        irisState.set(IrisState.MATCH_CAPTURE);
        return 0;
    }

    @Override
    public int stopIrisMatchCapture() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        irisState.compareAndSet(IrisState.MATCH_CAPTURE, IrisState.IDLE);
        return algorithm.stopIrisMatchCapture();
    }

    @Override
    public int setIrisMatchCaptureExtractFeatureEnable(boolean enable) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED : algorithm.setIrisMatchCaptureExtractFeatureEnable(enable);
    }

    @Override
    public int cleanIrisMatchCapture(boolean clearFeatureData, boolean clearImageData) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        return algorithm == null ? StatusCode.ERROR_UNINITIALIZED : algorithm.cleanIrisMatchCapture(clearFeatureData, clearImageData);
    }

    @Override
    public int setOnIrisQaCallback(OnIrisQaCallback onIrisQaCallback) {
        // The callback is kept here rather than given to the algorithm; irisQa reads it again for
        // every image.
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        this.qaCallback = onIrisQaCallback;
        return 0;
    }

    /**
     * QA rates frames through the licensed algorithm, so like the captures it answers 3 before
     * authorization.
     */
    @Override
    public int startIrisQa() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        // QA has no algorithm start call to refuse it, so authorization is checked here directly.
        if (!algorithm.isAuthorized()) {
            return StatusCode.ERROR_UNAUTHORIZED;
        }
        IrisState previous = irisState.get();
        if (previous != IrisState.QA) {
            stopSession(algorithm, previous);
        }
        running.set(true);
        irisState.set(IrisState.QA);
        return 0;
    }

    @Override
    public int stopIrisQa() {
        if (algorithm == null) {
            return StatusCode.ERROR_UNINITIALIZED;
        }
        // Only the state changes. A pair already queued then finds the state is not QA in irisQa
        // and is recycled without being rated.
        irisState.compareAndSet(IrisState.QA, IrisState.IDLE);
        return 0;
    }

    /**
     * Ends the capture that state names; QA needs nothing beyond the state change.
     */
    private void stopSession(com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm, IrisState state) {
        if (state == IrisState.REGISTER_CAPTURE) {
            algorithm.stopIrisRegisterCapture();
        } else if (state == IrisState.MATCH_CAPTURE) {
            algorithm.stopIrisMatchCapture();
        }
    }

    /**
     * @return false when the images were handed on (the capture or the QA task recycles them),
     * true when the caller keeps and recycles them
     */
    @Override
    public boolean dualIrisImageReceive(IrisImage leftImage, IrisImage rightImage) {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        // The state is read once, so both images of a pair go to the same session even if a start
        // or stop runs meanwhile.
        IrisState state = irisState.get();
        // Paused, uninitialised or destroyed: the caller keeps the pair and recycles it.
        if (algorithm == null || !running.get()) {
            return true;
        }
        // Left then right each go into the capture, and a null side is skipped. False is returned
        // even when both are null, since nothing is left for the caller to recycle.
        if (state == IrisState.REGISTER_CAPTURE) {
            if (leftImage != null) {
                algorithm.doIrisRegisterCapture(leftImage);
            }
            if (rightImage != null) {
                algorithm.doIrisRegisterCapture(rightImage);
            }
            return false;
        }
        if (state == IrisState.MATCH_CAPTURE) {
            if (leftImage != null) {
                algorithm.doIrisMatchCapture(leftImage);
            }
            if (rightImage != null) {
                algorithm.doIrisMatchCapture(rightImage);
            }
            return false;
        }
        ExecutorService qaExecutor = this.qaExecutor;
        // compareAndSet claims the single QA slot. While a pair is being rated a new pair fails
        // the claim, falls through to true and is recycled by the caller, so QA drops frames
        // rather than queueing them.
        if (state == IrisState.QA && qaExecutor != null && qaProcessing.compareAndSet(false, true)) {
            try {
                qaExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            irisQa(leftImage);
                            irisQa(rightImage);
                        } finally {
                            // Cleared in finally, so an exception while rating cannot leave QA
                            // blocked for good.
                            qaProcessing.set(false);
                        }
                    }
                });
                return false;
            } catch (Exception e) {
                qaProcessing.set(false);
            }
        }
        return true;
    }

    /**
     * Rates one image without extracting a feature and hands image, code and quality to the QA
     * callback, which then owns both; without a callback, or once QA has ended, the image is
     * recycled. The code is 0 with a rating and -1 when the algorithm gives none.
     */
    private void irisQa(IrisImage irisImage) {
        if (irisImage == null) {
            return;
        }
        OnIrisQaCallback callback = this.qaCallback;
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        // The state is checked again on the QA thread because a stop or destroy may have run since
        // the pair was queued.
        if (callback == null || algorithm == null || irisState.get() != IrisState.QA) {
            irisImage.recycle();
            return;
        }
        IrisFeature feature = null;
        IrisQualityInfo qualityInfo = null;
        try {
            IrisFeatureInput input = IrisFeatureInput.obtain(irisImage.getImageData(), irisImage.getImageType(), 1,
                    IrisQualityInfo.obtainQa(), irisImage.getWidth(), irisImage.getHeight());
            // Only the quality rating is wanted, so feature extraction is switched off for this
            // input.
            input.setEnableExtractFeature(false);
            IrisCoord irisCoord = irisImage.getIrisCoord();
            if (irisCoord != null) {
                // The coordinate is copied so the input does not share the image's own object.
                input.setIrisCoord(IrisCoord.copyFrom(irisCoord));
            }
            feature = algorithm.getFeature(input);
            if (feature != null) {
                // The quality is copied out before the finally block recycles the feature that
                // holds it.
                qualityInfo = IrisQualityInfo.copyFrom(feature.getQualityInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (feature != null) {
                feature.recycle();
            }
        }
        try {
            // A thrown callback is caught, so when rating the left image fails here the right
            // image of the same pair is still rated.
            callback.irisQa(irisImage, qualityInfo != null ? StatusCode.SUCCEED : StatusCode.ERROR_FAILED, qualityInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isNeedDualIrisImage() {
        // Always true: frames are always asked for as left and right pairs.
        return true;
    }

    /**
     * Frames are wanted while running in a capture, or in QA when no pair is being rated.
     */
    @Override
    public boolean isReceiveDualIrisImage() {
        if (algorithm == null || !running.get()) {
            return false;
        }
        IrisState state = irisState.get();
        if (state == IrisState.REGISTER_CAPTURE || state == IrisState.MATCH_CAPTURE) {
            return true;
        }
        // For example, in QA with a pair still on the executor this gives false, which matches the
        // drop in dualIrisImageReceive.
        return state == IrisState.QA && !qaProcessing.get();
    }

    @Override
    public String getFunctionName() {
        return "IrisRecognition";
    }

    @Override
    public void moduleResolution(List<ResolutionFps> supportResolutions) {
        if (this.supportResolutions == null) {
            this.supportResolutions = new ArrayList<>();
        } else {
            this.supportResolutions.clear();
        }
        // A null or empty argument leaves an empty list, not null.
        if (supportResolutions != null && supportResolutions.size() != 0) {
            this.supportResolutions.addAll(supportResolutions);
        }
    }

    @Override
    public List<ResolutionFps> getSupportResolutions() {
        return this.supportResolutions;
    }

    @Override
    public ResolutionFps getResolution() {
        return this.resolution;
    }

    /**
     * Null clears resolution and resize; otherwise only a supported width, height and fps is
     * taken, and 5 is returned for any other.
     */
    @Override
    public Result setResolution(ResolutionFps resolution) {
        if (resolution == null) {
            this.resolution = null;
            this.resizeResolution = null;
            return Result.createSucceed();
        }
        List<ResolutionFps> resolutions = this.supportResolutions;
        if (resolutions != null) {
            for (ResolutionFps temp : resolutions) {
                // A match needs equal width, height and fps. The argument itself is stored, not
                // the list entry it matched.
                if (temp != null && temp.getWidth() == resolution.getWidth()
                        && temp.getHeight() == resolution.getHeight() && temp.getFps() == resolution.getFps()) {
                    this.resolution = resolution;
                    // A copy is passed because resolutionResize first clears supportResizes; given
                    // the same list, it would clear it and then add back nothing. The chosen
                    // resize resolution is kept as it is.
                    resolutionResize(this.supportResizes == null ? null : new ArrayList<>(this.supportResizes));
                    return Result.createSucceed();
                }
            }
        }
        // Also returned before moduleResolution has been called, when there is no list to match
        // against.
        return Result.createFailed(5);
    }

    @Override
    public void resolutionResize(List<Resolution> resizeList) {
        if (this.supportResizes == null) {
            this.supportResizes = new ArrayList<>();
        } else {
            this.supportResizes.clear();
        }
        if (resizeList != null && resizeList.size() != 0) {
            this.supportResizes.addAll(resizeList);
        }
    }

    @Override
    public List<Resolution> getSupportResize() {
        return this.supportResizes;
    }

    @Override
    public Result setResizeResolution(Resolution resize) {
        if (resize == null) {
            this.resizeResolution = null;
            return Result.createSucceed();
        }
        List<Resolution> resizes = this.supportResizes;
        if (resizes != null) {
            for (Resolution temp : resizes) {
                // Resizes match on width and height only.
                if (temp != null && temp.getWidth() == resize.getWidth() && temp.getHeight() == resize.getHeight()) {
                    this.resizeResolution = resize;
                    return Result.createSucceed();
                }
            }
        }
        return Result.createFailed(5);
    }

    @Override
    public Resolution getResizeResolution() {
        return this.resizeResolution;
    }

    @Override
    public int getVcmCode() {
        // The VCM code is fixed at 0, and setVcmCode accepts any value without storing it.
        return 0;
    }

    @Override
    public Result setVcmCode(int code) {
        return Result.createSucceed();
    }

    @Override
    public void cameraOpened() {
    }

    @Override
    public void cameraClosed() {
    }

    @Override
    public Result pauseRunning() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return Result.createFailed(3);
        }
        // With running false, dualIrisImageReceive hands frames back and isReceiveDualIrisImage
        // answers false. QA has no algorithm pause and is held by this flag alone.
        running.set(false);
        IrisState state = irisState.get();
        if (state == IrisState.REGISTER_CAPTURE) {
            algorithm.pauseIrisRegisterCapture();
        } else if (state == IrisState.MATCH_CAPTURE) {
            algorithm.pauseIrisMatchCapture();
        }
        return Result.createSucceed();
    }

    @Override
    public Result continueRunning() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return Result.createFailed(3);
        }
        // A start method also sets running, so starting a session resumes a paused instance.
        running.set(true);
        IrisState state = irisState.get();
        if (state == IrisState.REGISTER_CAPTURE) {
            algorithm.continueIrisRegisterCapture();
        } else if (state == IrisState.MATCH_CAPTURE) {
            algorithm.continueIrisMatchCapture();
        }
        return Result.createSucceed();
    }

    @Override
    public boolean isPauseRunning() {
        // Answers false without an algorithm, even though running is only cleared by pauseRunning.
        return algorithm != null && !running.get();
    }

    /**
     * Ends the current session and returns to IDLE.
     */
    @Override
    public Result stopRunning() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        if (algorithm == null) {
            return Result.createFailed(3);
        }
        // getAndSet swaps in IDLE and returns the old session to stop in one step. running is left
        // as it is, so a paused instance stays paused until a start or continueRunning.
        stopSession(algorithm, irisState.getAndSet(IrisState.IDLE));
        return Result.createSucceed();
    }

    @Override
    public void functionChanged() {
        // The result is ignored, so before init this does nothing.
        stopRunning();
    }

    /**
     * UN_INIT comes first so the frame and start paths refuse while the algorithm is released.
     */
    @Override
    public void destroy() {
        com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm algorithm = this.algorithm;
        irisState.set(IrisState.UN_INIT);
        this.algorithm = null;
        qaCallback = null;
        ExecutorService qaExecutor = this.qaExecutor;
        // shutdown does not interrupt a task already queued. That task runs, sees UN_INIT in
        // irisQa and recycles its images.
        this.qaExecutor = null;
        if (qaExecutor != null) {
            qaExecutor.shutdown();
        }
        qaProcessing.set(false);
        // Reset so the next init starts from a fresh state, even though init sets it as well.
        running.set(true);
        if (algorithm != null) {
            // Released last, after the field is cleared, so no method that reads the field
            // afterwards gets the released instance.
            algorithm.release();
        }
    }
}
