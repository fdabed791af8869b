/*
 * Wraps the device iris SDK in a singleton that runs two capture sessions, enrollment and
 * matching, and relays SDK callbacks to app-level listeners. startRegister and startMatch read
 * thresholds from AppSettings, attach a lazily built adapter to the SDK, set captureMode and start
 * capture; the stop methods reset the mode to -1 and detach the adapter. When a match capture
 * yields an eye pair, the adapter pauses feature extraction and scores the features against every
 * enrolled person through matchFeatures. It may then save a record and reports the outcome to the
 * match listener. Listeners only receive events once set, and match pairs are processed only while
 * captureMode is 0, which only startMatch sets.
 */
package com.dallatro.visualrecognition.iris.function;

import android.util.Log;

import com.zalsario.data.result.Result;
import com.zalsario.hu200.HU200;
import com.zalsario.hu200.callback.OnAuthCallback;
import com.zalsario.hu200.config.IrisRecognitionInitConfig;
import com.zalsario.hu200.interfaces.IrisRecognitionFunctionI;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisQa;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.entity.IrisRegisterIrisInfo;
import com.zalsario.iris.algorithm.params.HighIrisRegisterCaptureParam;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.recognition.callback.MatchCallback;
import com.dallatro.visualrecognition.recognition.callback.RegisterCallback;
import com.dallatro.visualrecognition.recognition.result.RecognitionResult;
import com.dallatro.visualrecognition.gaze.CaptureRecord;
import com.dallatro.visualrecognition.gaze.Status;
import com.dallatro.visualrecognition.units.AppSettings;
import com.dallatro.visualrecognition.units.BitmapUtils;
import com.dallatro.visualrecognition.vr.room.PersonInfo;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Most methods are thin wrappers over the SDK object from getIrisFunction, plus some logging and
 * LiveData posts to AppContext.viewModel; the matching and scoring logic lives in
 * handleMatchCapture and matchFeatures.
 */
public class IrisRecognitionManager {

    protected static String TAG = "IrisRecognitionFun";

    /**
     * Gates most callback logging and starts false; the start, stop, auth and match-score logs
     * ignore it.
     */
    private AtomicBoolean debugEnabled = new AtomicBoolean(false);

    // 模式
    private final AtomicInteger captureMode = new AtomicInteger(-1);

    /**
     * SDK-facing adapters built on first use and reused for every later session. They are volatile
     * so the double-checked creation in the getters publishes a fully built object.
     */
    private volatile OnIrisRegisterCaptureCallback   registerCallback   = null;
    private volatile OnIrisMatchCaptureCallback      matchCallback      = null;

    private static volatile IrisRecognitionManager instance;
    /**
     * App listeners that the adapters forward to. Either may be null, so every forward checks for
     * null first and silently drops the event when no listener is set.
     */
    private RegisterCallback registerListener       = null;
    private MatchCallback    matchListener          = null;

    /**
     * Starts true: every enrolled person is scored and the highest passing score wins. When false,
     * matchFeatures stops at the first person who passes and may skip the right-eye comparison.
     */
    private boolean selectBest = true;

    /**
     * Fetched from the SDK singleton on every call rather than cached, so each wrapper below
     * always talks to the SDK's current function object.
     */
    private IrisRecognitionFunctionI getIrisFunction() {
        return HU200.getInstance().getIrisRecognitionFunction();
    }
    //------------------------------------------------- 双目注册 start -------------------------------------------------

    private OnIrisRegisterCaptureCallback getRegisterCallback() {
        // Double-checked locking on this: the unsynchronized null check keeps later calls cheap,
        // and the second check inside the lock stops two threads from each creating an adapter.
        if (registerCallback == null) {
            synchronized (this) {
                if (registerCallback == null) {
                    registerCallback = new OnIrisRegisterCaptureCallback() {

                        // 注册开始
                        @Override
                        public void onRegisterCaptureStart() {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onRegisterCaptureStart");
                            }
                            if (registerListener != null) {
                                registerListener.onRegisterCaptureStart();
                            }
                        }

                        // 生物特征，有效图回调
                        @Override
                        public void onRegisterCapture(IrisCapture irisCapture) {
                            // Eye type and quality are read before the debug check, so a null
                            // capture would fail here even with logging off.
                            int eyeType = irisCapture.getEyeType();
                            int quality = irisCapture.getQuality();
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onRegisterCapture eyeType:" + eyeType + ",quality:" + quality);
                            }
                            if (registerListener != null) {
                                registerListener.onRegisterCapture(irisCapture);
                            }
                        }

                        // 生物特征，双目采集回调
                        @Override
                        public void onRegisterCaptureSucceed(IrisCapture leftIrisCapture, IrisCapture rightIrisCapture) {
                            // Either eye may be null; each side is logged only if present, and the
                            // listener gets both values unchanged, nulls included.
                            if (leftIrisCapture != null) {
                                if (debugEnabled.get()) {
                                    Log.d(TAG, "onRegisterCaptureSucceed left quality:" + leftIrisCapture.getQuality());
                                }
                            }
                            if (rightIrisCapture != null) {
                                if (debugEnabled.get()) {
                                    Log.d(TAG, "onRegisterCaptureSucceed right quality:" + rightIrisCapture.getQuality());
                                }
                            }
                            if (registerListener != null) {
                                registerListener.onRegisterCaptureSucceed(leftIrisCapture, rightIrisCapture);
                            }
                        }

                        // 生物特征，采集超时
                        @Override
                        public void onRegisterCaptureTimeout() {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onRegisterCaptureTimeout");
                            }
                            if (registerListener != null) {
                                registerListener.onRegisterCaptureTimeout();
                            }
                        }

                        // 生物特征，注册进度回调
                        @Override
                        public void onRegisterProgress(int progress, int leftProgress, int rightProgress) {
                            // Progress and clean events are only logged and are never passed to
                            // registerListener.
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onRegisterProgress totalProgress:" + progress + ",leftProgress:" + leftProgress + ",rightProgress:" + rightProgress);
                            }
                        }

                        @Override
                        public void onRegisterCaptureClean(boolean left, boolean right) {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onRegisterCaptureClean cleanLeft:" + left + ",cleanRight:" + right);
                            }
                        }

                        @Override
                        public void onRegisterIrisInfo(IrisRegisterIrisInfo irisInfo) {
                            // This log ignores debugEnabled and fires only for positive quality,
                            // while the listener still receives every info object, including those
                            // with zero quality.
                            if (irisInfo.getQuality() > 0) {
                                Log.d(TAG, "onRegisterIrisInfo eyeType:" + irisInfo.getEyeType() + ",quality:" + irisInfo.getQuality());
                            }
                            if (registerListener != null) {
                                registerListener.onRegisterIrisInfo(irisInfo);
                            }
                        }
                    };
                }
            }
        }
        return registerCallback;
    }

    /**
     * Switches to enrollment mode, which also makes handleMatchCapture drop any late match pair.
     * The two literal arguments 3 and 20 are passed to the SDK as they are. The adapter is
     * attached before start so that events raised during start reach it. The SDK Result is logged
     * and returned without being checked here.
     */
    public Result startRegister(int irisRegisterType) {
        Log.d(TAG, "startIrisRegister irisRegisterType:" + irisRegisterType);

        captureMode.set(1); // 采集模式
        long irisRegisterCaptureTimeOut = AppSettings.getInstance().getIrisRegisterCaptureTimeOut();
        int irisRegisterMinQuality = AppSettings.getInstance().getIrisRegisterMinQuality();
        int irisRegisterTargetQuality = AppSettings.getInstance().getIrisRegisterTargetQuality();
        HighIrisRegisterCaptureParam param = new HighIrisRegisterCaptureParam(irisRegisterCaptureTimeOut, irisRegisterMinQuality, irisRegisterTargetQuality, 3, 20);
        param.setMinGazeAngleScore(AppSettings.getInstance().getIrisRegisterMinGazeAngleScore());
        param.setMinIntegrityScore(AppSettings.getInstance().getIrisRegisterMinIntegrityScore());
        param.setMinClarityScore(AppSettings.getInstance().getIrisRegisterMinClarityScore());
        param.setMinBrightnessScore(AppSettings.getInstance().getIrisRegisterMinBrightnessScore());
        param.setMinIrisAxialLength(AppSettings.getInstance().getIrisRegisterMinAxialLength());
        getIrisFunction().setOnIrisRegisterCaptureCallback(getRegisterCallback());
        Result result = getIrisFunction().startIrisRegisterCapture(param, irisRegisterType);
        Log.d(TAG, "startIrisRegister result:" + result);
        return result;
    }

    public Result stopRegister() {
        Log.i(TAG, "jdoe add stopIrisRegister......");

        // Resetting the mode first means a match pair still in flight is ignored. The SDK callback
        // is cleared before the stop call, so registerListener gets no events from the stop
        // itself.
        captureMode.set(-1);
        getIrisFunction().setOnIrisRegisterCaptureCallback(null);
        return getIrisFunction().stopIrisRegisterCapture();
    }

    /**
     * Forwards the per-eye clean flags directly to the SDK; captureMode and the listeners are left
     * unchanged.
     */
    public Result cleanRegisterCapture(boolean left, boolean right) {
        return getIrisFunction().cleanIrisRegisterCapture(left, right);
    }

    //------------------------------------------------- 双目注册 end -------------------------------------------------


    //------------------------------------------------- 双目识别 start -------------------------------------------------

    private OnIrisMatchCaptureCallback getMatchCallback() {
        // Same double-checked creation as getRegisterCallback, locked on the same monitor, so both
        // adapters are created at most once per manager instance.
        if (matchCallback == null) {
            synchronized (this) {
                if (matchCallback == null) {
                    matchCallback = new OnIrisMatchCaptureCallback() {

                        @Override
                        public void onMatchCaptureStart() {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onMatchCaptureStart");
                            }
                            if(matchListener != null){
                                // The session-start event is forwarded to the listener as
                                // onMatchEnd.
                                matchListener.onMatchEnd();
                            }
                        }

                        @Override
                        public boolean onMatchCaptureExtractFeatureCheck(IrisCapture irisCapture) {
                            // Returns true for every capture, so this adapter never vetoes feature
                            // extraction.
                            return true;
                        }

                        @Override
                        public void onMatchCaptureExtractFeatureStart(IrisCapture irisCapture) {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onMatchCaptureExtractFeatureStart eyeType:" + irisCapture.getEyeType() + ",quality:" + irisCapture.getQuality());
                            }
                        }

                        @Override
                        public void onMatchCaptureExtractFeatureCompleted(IrisCapture irisCapture, boolean isSucceed) {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onMatchCaptureExtractFeatureSucceed eyeType:" + irisCapture.getEyeType() + ",quality:" + irisCapture.getQuality() + ",isSucceed:" + isSucceed);
                            }
                        }

                        @Override
                        public boolean onMatchCapture(IrisCapture irisCapture) {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onMatchCapture eyeType:" + irisCapture.getEyeType() + ",quality:" + irisCapture.getQuality());
                            }
                            if(matchListener != null){
                                matchListener.onMatchCapture(irisCapture);
                            }
                            // The listener sees each capture, but the value returned to the SDK is
                            // fixed at false whatever the listener does.
                            return false;
                        }

                        @Override
                        public void onMatchCaptureSucceed(IrisCapture leftIrisCapture, IrisCapture rightIrisCapture) {
                            if (leftIrisCapture != null) {
                                if (debugEnabled.get()) {
                                    Log.d(TAG, "onMatchCaptureSucceed left quality:" + leftIrisCapture.getQuality());
                                }
                            }
                            if (rightIrisCapture != null) {
                                if (debugEnabled.get()) {
                                    Log.d(TAG, "onMatchCaptureSucceed right quality:" + rightIrisCapture.getQuality());
                                }
                            }

                            if(matchListener != null){
                                // The listener gets the raw pair first; only then does matching
                                // run, synchronously on whichever thread delivered this callback,
                                // so a slow database read or comparison delays the callback's
                                // return.
                                matchListener.onMatchCapturePair(leftIrisCapture, rightIrisCapture);
                            }

                            // 处理识别
                            handleMatchCapture(leftIrisCapture, rightIrisCapture);
                        }

                        @Override
                        public void onMatchCaptureTimeout() {
                            // A timeout is only logged; matchListener hears nothing about it.
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onMatchCaptureTimeout");
                            }
                        }

                        @Override
                        public void onMatchCaptureQa(IrisQa irisQa) {
                            // Quality details are logged only with debug on and a positive
                            // quality. The QA object goes to the listener in every case.
                            if (debugEnabled.get() && irisQa.getQuality() > 0) {
                                Log.d(TAG, "onMatchCaptureQa eyeType:" + irisQa.getEyeType() + ",quality:" + irisQa.getQuality() + ",isPass:" + irisQa.isPass());
                                IrisQualityInfo qualityInfo = irisQa.getQualityInfo();
                                if (qualityInfo != null) {
                                    Log.d(TAG, "onMatchCaptureQa gazeAngleScore:" + qualityInfo.getGazeAngleScore() + ",clarityScore:" + qualityInfo.getClarityScore() + ",integrityScore:" + qualityInfo.getIntegrityScore() + ",brightnessScore:" + qualityInfo.getBrightnessScore());
                                }
                            }
                            if(matchListener != null){
                                matchListener.onMatchCaptureQa(irisQa);
                            }
                        }

                        @Override
                        public void onMatchCaptureClean(boolean left, boolean right) {
                            if (debugEnabled.get()) {
                                Log.d(TAG, "onMatchCaptureClean cleanLeft:" + left + ",cleanRight:" + right);
                            }
                            if (matchListener != null) {
                                // Clean notifications go to the listener only; no SDK clean method
                                // is called here.
                                matchListener.onMatchCaptureClean(left,right);
                            }
                        }
                    };
                }
            }
        }
        return matchCallback;
    }

    /**
     * Turns off SDK feature extraction while the pair is matched so no new features are produced
     * mid-comparison. Every exit turns it back on: the both-null return does so explicitly because
     * it sits before the try, and the early returns inside the try rely on finally.
     */
    private void handleMatchCapture(IrisCapture leftIrisCapture, IrisCapture rightIrisCapture) {

        // 停止提取特征
        getIrisFunction().setIrisMatchCaptureExtractFeatureEnable(false);

        if (leftIrisCapture == null && rightIrisCapture == null) {
            getIrisFunction().setIrisMatchCaptureExtractFeatureEnable(true);
            return;
        }

        try {

            // 获取已注册的特征
            List<PersonInfo> irisList = IrisDbManager.getInstance().getIrisList();
            // An empty enrollment list or a session that is no longer in match mode ends the work
            // before any listener call, so onMatchStart and onMatchResult fire only for a pair
            // that is actually scored.
            if (irisList == null || irisList.size() == 0) {
                return;
            }

            if (captureMode.get() != 0) {
                return;
            }

            byte[] leftIrisFeature = null;
            byte[] leftIrisData = null;
            if (leftIrisCapture != null) {
                // Image type 1000 is passed on as raw bytes, type 1 is converted by
                // BitmapUtils.toBmp using the capture's width and height, and any other type
                // leaves the image bytes null while the feature is still used.
                int leftIrisImageType = leftIrisCapture.getImageType();
                leftIrisFeature = leftIrisCapture.getFeatureData();
                if (leftIrisImageType == 1000) {
                    leftIrisData = leftIrisCapture.getIrisData();
                } else if (leftIrisImageType == 1) {
                    leftIrisData = BitmapUtils.toBmp(leftIrisCapture.getIrisData(), leftIrisCapture.getWidth(), leftIrisCapture.getHeight());
                }
            }

            byte[] rightIrisFeature = null;
            byte[] rightIrisData = null;
            if (rightIrisCapture != null) {
                int rightIrisImageType = rightIrisCapture.getImageType();
                rightIrisFeature = rightIrisCapture.getFeatureData();
                if (rightIrisImageType == 1000) {
                    rightIrisData = rightIrisCapture.getIrisData();
                } else if (rightIrisImageType == 1) {
                    rightIrisData = BitmapUtils.toBmp(rightIrisCapture.getIrisData(), rightIrisCapture.getWidth(), rightIrisCapture.getHeight());
                }
            }

            // Matching needs at least one non-empty feature. A pair whose features are both null
            // or zero-length returns silently, without onMatchStart.
            if ((leftIrisFeature == null || leftIrisFeature.length == 0) && (rightIrisFeature == null || rightIrisFeature.length == 0)) {
                return;
            }

            // 开始回调
            if (matchListener != null) {
                matchListener.onMatchStart();
            }

            // Scores against the whole enrollment list; for this method's calls, a failed match
            // still returns a result object, with success false and score 0.
            RecognitionResult recognitionResult = matchFeatures(leftIrisData, leftIrisFeature, rightIrisData, rightIrisFeature);
            if (recognitionResult.isSuccess()) {
                try {
                    // The record is saved only when autoFocus is true. Any exception from saving
                    // is logged and swallowed, so onMatchResult below still fires.
                    if(Boolean.TRUE.equals(AppContext.viewModel.autoFocus.getValue())){
                        // Saves both features, the winning score and the matched person's name,
                        // read from the result's room, which matchFeatures fills with the best
                        // PersonInfo.
                        AppContext.viewModel.saveMatchRecord(leftIrisFeature,rightIrisFeature,recognitionResult.getScore(),recognitionResult.getRoom().getName());
                    }
                }catch (Exception e){
                    Log.e(TAG, "saveMatchRecord failed", e);
                }
            }
            // 识别回调
            if (matchListener != null) {
                // Fires for failed matches too, so the listener must check isSuccess. An exception
                // anywhere above is printed and skips this call, but finally still turns
                // extraction back on.
                matchListener.onMatchResult(recognitionResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getIrisFunction().setIrisMatchCaptureExtractFeatureEnable(true);
        }
    }

    /**
     * Setting mode 0 is what lets handleMatchCapture process pairs. Feature mode 0 and the capture
     * argument 4 are passed to the SDK as they are. The adapter is attached before start, and the
     * SDK Result is returned unlogged.
     */
    public Result startMatch() {
        Log.d(TAG, "startIrisMatch");

        // 采集模式
        captureMode.set(0);
        long irisMatchCaptureTimeOut = AppSettings.getInstance().getIrisMatchCaptureTimeOut();
        int irisMatchMinQuality = AppSettings.getInstance().getIrisMatchMinQuality();
        int irisMatchTargetQuality = AppSettings.getInstance().getIrisMatchTargetQuality();
        IrisMatchCaptureParam params = new IrisMatchCaptureParam(irisMatchCaptureTimeOut, irisMatchMinQuality, irisMatchTargetQuality);
        params.setFeatureMode(0);
        params.setMinGazeAngleScore(AppSettings.getInstance().getIrisMatchMinGazeAngleScore());
        params.setMinIntegrityScore(AppSettings.getInstance().getIrisMatchMinIntegrityScore());
        params.setMinClarityScore(AppSettings.getInstance().getIrisMatchMinClarityScore());
        params.setMinBrightnessScore(AppSettings.getInstance().getIrisMatchMinBrightnessScore());
        getIrisFunction().setOnIrisMatchCaptureCallback(getMatchCallback());
        return getIrisFunction().startIrisMatchCapture(params, 4);
    }

    public Result stopMatch() {
        Log.i(TAG, "jdoe add stopIrisMatch......");
        // Mirrors stopRegister: the mode goes to -1 and the callback is cleared before stopping,
        // so a late pair is ignored or never delivered.
        captureMode.set(-1);
        getIrisFunction().setOnIrisMatchCaptureCallback(null);
        return getIrisFunction().stopIrisMatchCapture();
    }

    public Result cleanMatchCapture(boolean left, boolean right) {
        // Clears captured eyes in the SDK match session; local mode and listeners are untouched.
        return getIrisFunction().cleanIrisMatchCapture(left, right);
    }

    //------------------------------------------------- 双目识别 end -------------------------------------------------

    //------------------------------------------------- 接口回调 -------------------------------------------------

    public void setMatchListener(MatchCallback listener) {
        // Plain assignment with no synchronization; passing null stops forwarding, because every
        // adapter method checks for null.
        this.matchListener = listener;
    }

    public void setRegisterListener(RegisterCallback listener) {
        this.registerListener = listener;
    }

    //------------------------------------------------- 通用接口 -------------------------------------------------

    // 初始化算法
    public void initAlgo() {
        IrisRecognitionInitConfig irisRecognitionInitConfig = new IrisRecognitionInitConfig();
        // NPU type 4 is passed to the SDK as it is. The init Result is only logged, so callers of
        // initAlgo or init cannot see a failure.
        irisRecognitionInitConfig.setNpuType(4);
        Result result = getIrisFunction().initIrisRecognition(irisRecognitionInitConfig);
        Log.i(TAG, "初始化虹膜识别 code:" + result.getCode());
    }

    // 已鉴权则直接发布状态和版本，否则发起鉴权
    public void checkAuth() {
        AppViewModel vm = AppContext.viewModel;
        // When already authorized, posts a success Status and the version straight away; otherwise
        // the same two posts come later from authAlgo's callback, so observers see the same
        // sequence either way.
        if (isAuthorized()) {
            vm.leftIris.postValue(new Status(0));
            publishVersion();
            return;
        }
        authAlgo();
    }

    // 算法鉴权
    public void authAlgo() {
        AppViewModel vm = AppContext.viewModel;
        // The outcome arrives asynchronously through the callback. Both branches post to leftIris
        // with postValue, which is safe from any thread, and both publish the version, so the
        // version is posted even when auth fails.
        getIrisFunction().authIrisAlgo(new OnAuthCallback() {
            @Override
            public void onAuthSucceed() {
                Log.i(TAG, "Iris AuthSucceed");
                // Success posts code 0 with a null message; failure posts the SDK's own code and
                // message so the UI can show them.
                vm.leftIris.postValue(new Status(0, null));
                publishVersion();
            }

            @Override
            public void onAuthFailed(int code, String msg) {
                Log.i(TAG, "Iris AuthFailed code:" + code + ",msg:" + msg);
                vm.leftIris.postValue(new Status(code, msg));
                publishVersion();
            }

        });
    }

    // 算法释放
    public void releaseAlgorithm() {
        // Frees the SDK algorithm only; listeners, adapters and captureMode keep their values.
        getIrisFunction().releaseIrisRecognition();
    }

    // 算法版本
    public String getAlgoVersion() {
        return getIrisFunction().getIrisAlgoVersion();
    }

    // 算法是否鉴权过
    public boolean isAuthorized() {
        return getIrisFunction().isIrisAlgoAuth();
    }


    /**
     * Pause and continue only wrap the SDK calls, log the Result and return it; isDataPaused reads
     * the SDK state back rather than keeping a local flag.
     */
    public Result pauseDataOperation2() {

        Result result = getIrisFunction().pauseDataOperation();
        Log.d(TAG, "pauseDataOperation result:" + result);
        return result;
    }

    // 虹膜数据已继续
    public Result continueDataOperation2() {

        Result result = getIrisFunction().continueDataOperation();
        Log.d(TAG, "continueDataOperation result:" + result);
        return result;
    }

    // 虹膜数据是否已暂停
    public boolean isDataPaused() {
        return getIrisFunction().isDataOperationPaused();
    }

    public static IrisRecognitionManager getInstance() {
        // Double-checked creation locked on the class. The first call builds the manager but does
        // not init the algorithm; callers must call init separately.
        if (instance == null) {
            synchronized (IrisRecognitionManager.class) {
                if (instance == null) {
                    instance = new IrisRecognitionManager();
                }
            }
        }
        return instance;
    }

    public static void destroyInstance() {
        // Releases the SDK algorithm, then drops the singleton, so the next getInstance builds a
        // new manager with null listeners and adapters and mode -1.
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    // 释放
    public void release() {
        // release and init are aliases for releaseAlgorithm and initAlgo.
        releaseAlgorithm();
    }

    public void init(){
        initAlgo();
    }

    public void publishVersion() {
        // Posts the SDK version string to the matchName LiveData, which is called from both auth
        // paths.
        String algoVersion = getAlgoVersion();

        AppContext.viewModel.matchName.postValue(algoVersion);
    }

    //------------------------------------------------- 特征匹配 start -------------------------------------------------

    //虹膜识别
    public RecognitionResult matchIris(byte[] irisFea1, byte[] irisFea2) {
        // Compares two feature arrays with no images attached, going through the same enrollment
        // scan as matchFeatures.
        return matchFeatures(null, irisFea1, null, irisFea2);
    }

    // 双目识别 - 分别与己知目库作对比
    public RecognitionResult matchFeatures(byte[] leftImageBytes, byte[] leftIrisFeature, byte[] rightImageBytes, byte[] rightIrisFeature) {

        // Returns failure with score 0 and no person or candidate list when both features are
        // empty or when nothing is enrolled.
        if ((leftIrisFeature == null || leftIrisFeature.length == 0) && (rightIrisFeature == null || rightIrisFeature.length == 0)) {
            return new RecognitionResult(false, 0, null, null);
        }

        // 获取已注册的特征
        List<PersonInfo> irisList = IrisDbManager.getInstance().getIrisList();
        if (irisList == null || irisList.size() == 0) {
            return new RecognitionResult(false, 0, null, null);
        }

        // highestScore starts at 0 and changes only when someone reaches the threshold, so a
        // result with no match carries score 0, not the best near-miss.
        float matchResult = 0;
        float highestScore = 0;

        // 比对阀值
        float threshold = AppSettings.getInstance().getIrisMatchPassThreshold();
        List<CaptureRecord> irisMaps = new ArrayList<>();

        PersonInfo personInfo = null;
        try {
            for (PersonInfo person : irisList) {

                // Null entries are skipped. A person lacking one eye's feature is still passed to
                // the SDK comparison as is.
                if (person == null) {
                    continue;
                }

                byte[] irisFeature1 = person.getLeftIrisFeature();
                byte[] irisFeature2 = person.getRightIrisFeature();

                // 分别和数据库数据比对
                float leftRecognitionScore = getIrisFunction().matchFeature(leftIrisFeature, irisFeature1);
                float rightRecognitionScore = 0;
                // With selectBest false, the right eye is compared only when the left misses;
                // otherwise the right score stays 0 and max picks the left. With selectBest true,
                // both eyes are always compared.
                if (!selectBest) {
                    if (leftRecognitionScore < threshold) { // 左眼未通过
                        rightRecognitionScore = getIrisFunction().matchFeature(rightIrisFeature, irisFeature2);
                    }
                } else {
                    rightRecognitionScore = getIrisFunction().matchFeature(rightIrisFeature, irisFeature2);
                }

                // A person's score is the better eye. For example, with threshold 70, left 50 and
                // right 78 give 78, which passes.
                float recognitionScore = Math.max(leftRecognitionScore, rightRecognitionScore);

                // Every scored person is recorded with their combined and per-eye scores, whether
                // or not they pass, so the candidate list covers all people compared.
                irisMaps.add(new CaptureRecord(recognitionScore, person.getName(), leftRecognitionScore, rightRecognitionScore));
                Log.d(TAG, "match name:" + person.getName() + ",left:" + leftRecognitionScore + ",right:" + rightRecognitionScore);
                // In best mode a later person replaces the current one only with a strictly higher
                // score. For example, with threshold 70, scores 78 and then 91 pick the second
                // person with 91, while a tie keeps the earlier person. In first-pass mode the
                // loop breaks at 78.
                if (recognitionScore >= threshold) {
                    if (!selectBest) {
                        highestScore = recognitionScore;
                        personInfo = person;
                        break;
                    } else {
                        if (recognitionScore > highestScore) {
                            highestScore = recognitionScore;
                            personInfo = person;
                        }
                    }
                }
            }

            try {
                // Sorts candidates by score from highest to lowest; scores 40, 91 and 78 become
                // 91, 78 and 40. A failure while sorting is printed and leaves the list in scan
                // order.
                Collections.sort(irisMaps, new Comparator<CaptureRecord>() {
                    @Override
                    public int compare(CaptureRecord o1, CaptureRecord o2) {
                        if (o1.score < o2.score) {
                            return 1;
                        } else if (o1.score > o2.score) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // If a comparison throws, the scan stops there. The result then holds whatever best
            // person was found so far and an unsorted partial candidate list.
            e.printStackTrace();
        }

        matchResult = highestScore;

        // Success means a person passed the threshold. The score is the winning score, or 0, and
        // the candidate list is returned even when nobody matched.
        return new RecognitionResult(personInfo != null, matchResult, personInfo, irisMaps);
    }

    //------------------------------------------------- 特征匹配 end -------------------------------------------------
}
