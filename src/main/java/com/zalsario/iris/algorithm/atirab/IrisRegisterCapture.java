/*
 * Runs an iris enrollment session for the left and right eye on a two-thread scheduled executor,
 * with all cross-thread state held in atomics. Frames enter through addIrisImage into a two-slot
 * queue per eye, startOperation submits at most one drain task per eye, and registerIris passes
 * each frame to registerCore and keeps the best successful result per eye in leftCapture and
 * rightCapture. After every frame, after each feature extraction and when the timeout timer fires,
 * the synchronized checkRegisterResult turns elapsed time, frame counts and capture quality into
 * progress and starts feature extraction. Once the rule for the register type holds, it passes
 * IrisCapture.copyFrom results to onRegisterCaptureSucceed and clears the cache. start must come
 * first and startIrisRegisterCapture must set running before queued frames are processed; stop
 * shuts down the executor and releases the handler and callback.
 */
package com.zalsario.iris.algorithm.atirab;

import android.os.SystemClock;
import android.util.Log;

import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.iris.algorithm.IrisAlgorithmProvider;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.entity.IrisRegisterIrisInfo;
import com.zalsario.iris.algorithm.params.HighIrisRegisterCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public methods may be called from any thread while drain, extraction and timeout tasks run on
 * the executor, so every piece of shared state is an atomic except registerCore, callback,
 * executor and timeoutFuture, which are plain fields.
 */
public class IrisRegisterCapture {
    /**
     * Debug output throughout this class is written only when IrisCaptureState reports ready.
     */
    private final String TAG = "IrisRegisterCapture";

    /**
     * Created and initialised by start and released by stop; startIrisRegisterCapture returns 2
     * while it is null, and registerIris calls it from both drain threads.
     */
    private IrisRegisterHandler registerCore = null;

    /**
     * started tracks start and stop; running is true from a successful startIrisRegisterCapture
     * until cancelRegister or stop, and paused is set by pause and cleared by resumeRegister or a
     * new attempt.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean extractFeatureEnable = new AtomicBoolean(true);
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * checkRegisterResult still evaluates while paused, but every callback it makes also requires
     * paused to be false.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Holds the elapsedRealtime stamp of the first frame in an attempt that shows a detected
     * coordinate or a positive quality; any value at or below 0 means the clock has not started,
     * and resetRegisterState writes -1.
     */
    private final AtomicLong registerStartTime = new AtomicLong(0);
    /**
     * Stamped by pause only while running; resumeRegister subtracts registerStartTime from it to
     * recover the active time spent before the pause.
     */
    private final AtomicLong pauseStartTime = new AtomicLong(0);

    /**
     * Start stamps of the extraction currently running for each eye, or -1 when none runs;
     * checkRegisterResult turns the time since this stamp into a bounded progress bonus.
     */
    private final AtomicLong leftExtractStart = new AtomicLong(-1);
    private final AtomicLong rightExtractStart = new AtomicLong(-1);

    /**
     * Timing statistics in milliseconds, where a value at or below 0 means no sample yet. Averages
     * are a running halving, new = (old + sample) / 2: old 40 and a 60 ms sample give 50. The
     * maximum extraction time, or four times the average register time before any extraction has
     * finished, is the expected extraction length used for progress.
     */
    private final AtomicLong maxRegisterDuration = new AtomicLong(-1);
    private final AtomicLong maxExtractDuration = new AtomicLong(-1);
    private final AtomicLong averageRegisterDuration = new AtomicLong(-1);
    private final AtomicLong averageExtractDuration = new AtomicLong(-1);

    /**
     * Stored with the rest of the configuration when startIrisRegisterCapture sees a change.
     */
    private final AtomicInteger referenceFrameCount = new AtomicInteger(2);
    /**
     * Frames with positive quality each eye needs for full frame progress; 0, the value a plain
     * IrisRegisterCaptureParam gives, makes frame progress 1 and its weight 0.
     */
    private final AtomicInteger registerFrameCount = new AtomicInteger(0);

    /**
     * Attempt timeout in milliseconds. start and stop write -1, and scheduleTimeout ignores any
     * value at or below 0, so no timer exists until startIrisRegisterCapture stores a positive
     * one.
     */
    private final AtomicLong timeout = new AtomicLong(0);
    /**
     * Capture quality thresholds compared with >= in checkRegisterResult: meeting targetQuality
     * counts an eye as done at once, while minQuality is enough only after the timeout.
     */
    private final AtomicInteger minQuality = new AtomicInteger(0);
    private final AtomicInteger targetQuality = new AtomicInteger(0);
    /**
     * When positive, a successful register result whose minor or major iris axis is below this
     * value is discarded in registerIris; 0 or less turns the filter off.
     */
    private final AtomicInteger minIrisAxialLength = new AtomicInteger(-1);
    /**
     * QA settings passed to every register and feature input; each task reads them once when it
     * starts, so a frame in flight keeps the values it began with.
     */
    private final AtomicInteger qaRunMode = new AtomicInteger(1);
    private final AtomicInteger qaStandard = new AtomicInteger(0);

    /**
     * Register type: 1 enables only the left eye and 2 only the right; 3 needs both captures at
     * target (or at minimum after the timeout); 4 needs both at target, or either at minimum after
     * the timeout. Any other value enables both eyes and never yields success.
     */
    private final AtomicInteger irisRegisterType = new AtomicInteger(4);

    /**
     * Count frames offered per eye, including ones later dropped because the eye is disabled or
     * its queue is full; only logged.
     */
    private final AtomicInteger leftImageCount = new AtomicInteger(0);
    private final AtomicInteger rightImageCount = new AtomicInteger(0);

    /**
     * Count frames per eye whose register input quality was positive; divided by
     * registerFrameCount to give frame progress.
     */
    private final AtomicInteger leftRunCount = new AtomicInteger(0);
    private final AtomicInteger rightRunCount = new AtomicInteger(0);

    /**
     * Highest overall progress already reported; reportRegisterProgress skips any value that is
     * not higher, so the callback never sees progress go down within an attempt.
     */
    private final AtomicInteger totalProgress = new AtomicInteger(0);

    /**
     * Highest progress seen per eye, so a later frame with lower quality cannot lower that eye's
     * share.
     */
    private final AtomicInteger leftProgressMax = new AtomicInteger(0);
    private final AtomicInteger rightProgressMax = new AtomicInteger(0);

    /**
     * Set while a drain task for that eye is submitted or running, so startOperation never runs
     * two drain loops for the same eye.
     */
    private final AtomicBoolean leftProcessing = new AtomicBoolean(false);
    private final AtomicBoolean rightProcessing = new AtomicBoolean(false);

    /**
     * Gate for both queueing and draining: turned off for the eye the register type excludes,
     * while that eye's feature is extracted, and once its capture reaches the target quality.
     */
    private final AtomicBoolean leftRegisterEnabled = new AtomicBoolean(true);
    private final AtomicBoolean rightRegisterEnabled = new AtomicBoolean(true);

    /**
     * True from the moment extractFeature claims an eye until its executor task has finished,
     * whatever the outcome.
     */
    private final AtomicBoolean leftFeatureExtracting = new AtomicBoolean(false);
    private final AtomicBoolean rightFeatureExtracting = new AtomicBoolean(false);

    /**
     * Makes onRegisterCaptureTimeout fire at most once per attempt; resetRegisterState rearms it.
     */
    private final AtomicBoolean timeoutNotified = new AtomicBoolean(false);

    /**
     * Best successful capture per eye. This class recycles a capture when it is replaced or
     * cleared, so the success path copies both before clearing.
     */
    private final AtomicReference<IrisCapture> leftCapture = new AtomicReference<>();
    private final AtomicReference<IrisCapture> rightCapture = new AtomicReference<>();

    /**
     * Capacity 2 with a non-blocking offer: when two frames already wait, the new one is recycled
     * at once instead of blocking the caller.
     */
    private final ArrayBlockingQueue<IrisImage> leftImageQueue = new ArrayBlockingQueue<>(2);
    private final ArrayBlockingQueue<IrisImage> rightImageQueue = new ArrayBlockingQueue<>(2);

    /**
     * Invoked from drain, extraction and timeout tasks as well as from the calling thread; stop
     * sets it to null, so it must be set again after each stop.
     */
    private OnIrisRegisterCaptureCallback callback = null;

    /**
     * Two threads shared by the left drain loop, the right drain loop, feature extraction and the
     * timeout timer, so extraction can delay one eye's draining.
     */
    private ScheduledExecutorService executor = null;

    /**
     * The pending timeout timer, or null; replaced by scheduleTimeout and cleared by
     * cancelTimeout.
     */
    private ScheduledFuture<?> timeoutFuture = null;

    /**
     * Starts extraction for each stored capture that has no feature data and no extraction already
     * running, and returns true when at least one was started. checkRegisterResult uses that true
     * to put off success until the extraction task calls it back; an exception gives false.
     */
    private boolean checkExtractFeature() {
        try {
            IrisCapture registerLeftIris = leftCapture.get();
            IrisCapture registerRightIris = rightCapture.get();

            if (registerLeftIris == null && registerRightIris == null) {
                return false;
            }
            boolean isLeftNeedExtractFeature = false;
            if (registerLeftIris != null) {
                byte[] featureData = registerLeftIris.getFeatureData();
                if (featureData == null || featureData.length == 0) {
                    isLeftNeedExtractFeature = true;
                }
            }
            boolean isRightNeedExtractFeature = false;
            if (registerRightIris != null) {
                byte[] featureData = registerRightIris.getFeatureData();
                if (featureData == null || featureData.length == 0) {
                    isRightNeedExtractFeature = true;
                }
            }

            // The extracting flag is checked here as well as inside extractFeature, so an eye
            // whose extraction is still running is not reported as started.
            boolean isDoLeftExtractFeature = (isLeftNeedExtractFeature && !leftFeatureExtracting.get());
            boolean isDoRightExtractFeature = (isRightNeedExtractFeature && !rightFeatureExtracting.get());

            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                Log.d(TAG, "checkExtractFeature" +
                        " isLeftNeedExtractFeature:" + isLeftNeedExtractFeature +
                        ",isDoLeftExtractFeature:" + isDoLeftExtractFeature +
                        ",isRightNeedExtractFeature:" + isRightNeedExtractFeature +
                        ",isDoRightExtractFeature:" + isDoRightExtractFeature
                );
            }

            if (isDoLeftExtractFeature) {
                extractFeature(registerLeftIris);
            }

            if (isDoRightExtractFeature) {
                extractFeature(registerRightIris);
            }

            return isDoLeftExtractFeature || isDoRightExtractFeature;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Synchronized so the two drain threads cannot both start the clock. Only the first call after
     * resetRegisterState acts: it fires onRegisterCaptureStart when running and unpaused, stamps
     * the start time, clears the statistics and progress counters, and arms the full timeout.
     */
    private synchronized void startRegisterTiming() {
        if (registerStartTime.get() <= 0) {
            try {
                if (callback != null &&
                        running.get() && !paused.get()) {
                    callback.onRegisterCaptureStart();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            registerStartTime.set(SystemClock.elapsedRealtime());
            maxRegisterDuration.set(-1);
            maxExtractDuration.set(-1);
            averageRegisterDuration.set(-1);
            averageExtractDuration.set(-1);
            leftImageCount.set(0);
            rightImageCount.set(0);
            totalProgress.set(0);
            leftProgressMax.set(0);
            rightProgressMax.set(0);

            // scheduleTimeout does nothing when not running or when the timeout is 0 or less, so
            // such an attempt relies on frame-driven checks alone.
            scheduleTimeout(timeout.get());
        }
    }

    /**
     * Submits a drain loop for the left eye and returns true only when one was submitted. It
     * refuses when stopped or paused, when left is disabled or its queue is empty, when there is
     * no executor, or when a left loop already exists.
     */
    private boolean startLeftRegisterTask() {
        if (!running.get() || paused.get()) {
            return false;
        }
        try {
            if (!leftRegisterEnabled.get()) {
                return false;
            }
            if (leftImageQueue.size() <= 0) {
                return false;
            }
            if (executor == null) {
                return false;
            }
            // While a left extraction holds one of the two executor threads and the right eye has
            // enabled, queued work, the left loop is not started so the right eye can use the
            // other thread.
            if (leftFeatureExtracting.get() && (rightRegisterEnabled.get() && !rightImageQueue.isEmpty())) {
                return false;
            }
            if (leftProcessing.get()) {
                return false;
            }
            leftProcessing.set(true);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Drains until the queue is empty, the eye is disabled, or the attempt
                        // stops or pauses; each registerIris call ends with its own result check.
                        while (running.get() && !paused.get()) {
                            // If the eye is disabled mid-drain, the result is evaluated once more
                            // and any frames left queued stay there for clearRegisterCache to
                            // recycle.
                            if (!leftRegisterEnabled.get()) {
                                checkRegisterResult(true);
                                return;
                            }
                            IrisImage image = leftImageQueue.poll();
                            if (image == null) {
                                return;
                            }
                            registerIris(image);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Cleared on every exit, including exceptions, so the next startOperation
                        // can submit a new loop.
                        leftProcessing.set(false);
                    }
                }
            });
            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Mirror of startLeftRegisterTask with the eyes swapped, including yielding to pending left
     * work while a right extraction runs.
     */
    private boolean startRightRegisterTask() {
        if (!running.get() || paused.get()) {
            return false;
        }
        try {
            if (!rightRegisterEnabled.get()) {
                return false;
            }
            if (rightImageQueue.size() <= 0) {
                return false;
            }
            if (executor == null) {
                return false;
            }
            if (rightFeatureExtracting.get() && (leftRegisterEnabled.get() && !leftImageQueue.isEmpty())) {
                return false;
            }
            if (rightProcessing.get()) {
                return false;
            }
            rightProcessing.set(true);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (running.get() && !paused.get()) {
                            if (!rightRegisterEnabled.get()) {
                                checkRegisterResult(true);
                                return;
                            }
                            IrisImage image = rightImageQueue.poll();
                            if (image == null) {
                                return;
                            }
                            registerIris(image);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        rightProcessing.set(false);
                    }
                }
            });
            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Runs after every addIrisImage call. When neither eye gets a drain task, because nothing is
     * queued, both loops are busy or both eyes are disabled, it runs checkRegisterResult(true) on
     * the calling thread, so progress and the timeout are still evaluated without a new frame.
     */
    private void startOperation() {
        if (!started.get()) {
            return;
        }
        if (!running.get() || paused.get()) {
            return;
        }

        boolean isLeftDo = startLeftRegisterTask();
        boolean isRightDo = startRightRegisterTask();

        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
            Log.d(TAG, "startOperationRegisterData" +
                    " isLeftDo:" + isLeftDo +
                    ",isRightDo:" + isRightDo
            );
        }
        if (!isLeftDo && !isRightDo) {
            checkRegisterResult(true);
        }
    }

    /**
     * Moves the start time forward so the attempt clock continues from where it stood at pause,
     * and re-arms the timer with only the remaining time. Example: started at 10000, paused at
     * 14000, timeout 10000, resumed at 20000: 4000 ms were active, the new start is 16000 and the
     * timer fires in 6000 ms.
     */
    public int resumeRegister() {
        if (paused.get()) {
            if (running.get() && registerStartTime.get() > 0) {
                long currentTime = SystemClock.elapsedRealtime();

                long pauseDuration = pauseStartTime.get() - registerStartTime.get();

                // Negative when pauseStartTime was never stamped for this attempt, for example
                // still -1 from an earlier resume because pause came before running was set; the
                // clamp then resumes as if no time had passed.
                if (pauseDuration < 0) {
                    pauseDuration = 0;
                }
                long newStartTime = currentTime - pauseDuration;

                // When the active time already covers the timeout, the delay becomes 0 and no
                // timer is armed; the next checkRegisterResult call still sees the elapsed time as
                // a timeout.
                long newTimeoutDuration = timeout.get() - pauseDuration;
                if (newTimeoutDuration < 0) {
                    newTimeoutDuration = 0;
                }

                registerStartTime.set(newStartTime);
                pauseStartTime.set(-1);
                scheduleTimeout(newTimeoutDuration);
            }
            // Cleared even when no attempt is running or timing has not started, in which case
            // nothing is rescheduled. Always returns 0.
            paused.set(false);
        }
        return 0;
    }

    /**
     * Resets the configuration to defaults, creates a fresh executor and handler, and empties the
     * per-eye cache. Returns 0, or -1 with started false when any step throws.
     */
    public synchronized int start() {
        try {
            running.set(false);
            // -1 keeps the timer off until startIrisRegisterCapture supplies a real timeout.
            timeout.set(-1);
            minQuality.set(0);
            targetQuality.set(0);
            registerFrameCount.set(0);
            minIrisAxialLength.set(0);
            qaRunMode.set(1);
            qaStandard.set(0);

            executor = Executors.newScheduledThreadPool(2);
            registerCore = new IrisRegisterHandler();
            registerCore.init();

            // Runs before started is set, so frames arriving meanwhile are refused with 2 rather
            // than mixed into the emptied queues; a callback already set receives
            // onRegisterCaptureClean.
            clearRegisterCache(true, true);

            resetRegisterState();

            started.set(true);
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        started.set(false);
        return -1;
    }

    /**
     * Stamps the pause only while running, cancels the timer and sets paused; drain loops leave
     * after their current frame because their loop condition checks paused.
     */
    public int pause() {
        if (!paused.get()) {
            if (running.get()) {
                pauseStartTime.set(SystemClock.elapsedRealtime());
            }
            cancelTimeout();
            paused.set(true);
        }
        return 0;
    }

    /**
     * running is cleared first so drain loops and progress callbacks stop before anything is torn
     * down, and the cache is cleared while callback is still set, so onRegisterCaptureClean fires
     * before the callback is dropped.
     */
    public synchronized int stop() {
        try {
            running.set(false);
            timeout.set(-1);
            minQuality.set(0);
            targetQuality.set(0);
            registerFrameCount.set(0);
            minIrisAxialLength.set(0);
            qaRunMode.set(1);
            qaStandard.set(0);

            clearRegisterCache(true, true);

            resetRegisterState();

            try {
                ScheduledExecutorService temp = executor;
                if (temp != null) {
                    // shutdown does not wait: tasks already submitted may still run after this
                    // method returns.
                    temp.shutdown();
                    executor = null;
                }
            } catch (Exception ignored) {

            }
            callback = null;
            if (registerCore != null) {
                registerCore.release();
                registerCore = null;
            }
            started.set(false);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Ends the current attempt and empties the cache but keeps the executor, handler, callback and
     * configuration, so a later startIrisRegisterCapture with the same parameters does not call
     * setConfig.
     */
    public int cancelRegister() {
        running.set(false);

        clearRegisterCache(true, true);

        resetRegisterState();

        return 0;
    }

    /**
     * Returns the attempt to its pre-timing state: the timer is cancelled, -1 lets the next
     * startRegisterTiming restart the clock, the timeout notice is rearmed and each eye is enabled
     * by register type. It does not touch captures, queues or counters.
     */
    private void resetRegisterState() {
        cancelTimeout();

        int irisRegisterTypeValue = irisRegisterType.get();

        registerStartTime.set(-1);

        timeoutNotified.set(false);

        // Type 1 enables only left, type 2 only right, and every other value, 3 and 4 included,
        // enables both.
        if (irisRegisterTypeValue == 1) {
            leftRegisterEnabled.set(true);
            rightRegisterEnabled.set(false);
        } else if (irisRegisterTypeValue == 2) {
            leftRegisterEnabled.set(false);
            rightRegisterEnabled.set(true);
        } else {
            leftRegisterEnabled.set(true);
            rightRegisterEnabled.set(true);
        }
    }

    /**
     * Plain assignment; a callback set after startIrisRegisterCapture misses events already fired,
     * such as onRegisterCaptureStart.
     */
    public int setCallback(OnIrisRegisterCaptureCallback callback) {
        this.callback = callback;
        return 0;
    }

    /**
     * Takes ownership of the image: it is either queued or recycled before returning, and a
     * Throwable is rethrown only after recycling. Returns 0 when queued, or when dropped because
     * the eye is disabled or its queue is full. Returns 1 for null or an eye type other than 0 or
     * 1, 2 before start, 3 when isActive is false, and -1 on an exception. Every call, including one
     * with a null image, ends in startOperation, so null can drive a progress and timeout check.
     */
    public int addIrisImage(IrisImage operationImage) {
        if (operationImage == null) {
            try {
                if (operationImage != null) {
                    operationImage.recycle();
                }
            } catch (Exception ignored) {
            }
            startOperation();
            return 1;
        }
        try {
            if (!started.get()) {
                operationImage.recycle();
                return 2;
            }
            // Frames are also refused, and recycled, while IrisCaptureState reports inactive.
            if (!com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isActive()) {
                operationImage.recycle();
                return 3;
            }
            ArrayBlockingQueue<IrisImage> queue;
            AtomicBoolean enabled;
            int eyeType = operationImage.getEyeType();
            if (eyeType == 0) {
                queue = leftImageQueue;
                enabled = leftRegisterEnabled;
                // Counted before the enabled and capacity checks, so frames dropped below are
                // included in the count.
                leftImageCount.incrementAndGet();
            } else if (eyeType == 1) {
                queue = rightImageQueue;
                enabled = rightRegisterEnabled;
                rightImageCount.incrementAndGet();
            } else {
                operationImage.recycle();
                return 1;
            }
            boolean recycle = true;
            if (enabled.get()) {
                // offer never blocks; it fails when two frames already wait, and the frame is then
                // recycled.
                recycle = !queue.offer(operationImage);
            }
            if (recycle) {
                operationImage.recycle();
                return 0;
            }
            return 0;
        } catch (Exception ignored) {
            operationImage.recycle();
            return -1;
        } catch (Throwable e) {
            operationImage.recycle();
            throw e;
        } finally {
            // The finally block runs after every return, including 2, 3 and -1, but startOperation
            // returns at once unless started, running and unpaused.
            startOperation();
        }
    }


    /**
     * Returns 2 before start, 3 when not authorized, or a non-zero result from
     * registerCore.setConfig. Otherwise returns 0 with the attempt running and unpaused. A plain
     * IrisRegisterCaptureParam sets registerFrameCount to 0, which removes frame count from
     * progress.
     */
    public int startIrisRegisterCapture(IrisRegisterCaptureParam param, int irisRegisterTypeValue) {
        if (!started.get() || registerCore == null) {
            return 2;
        }

        if (!IrisAlgorithmProvider.getInstance().isAuthorized()) {
            return 3;
        }

        int referenceCount;
        int registerCount;
        long registerTimeout;
        int registerMinQuality;
        int registerTargetQuality;
        // Only the high parameter type supplies a register frame count; the plain type leaves it
        // 0.
        if (param instanceof HighIrisRegisterCaptureParam) {
            HighIrisRegisterCaptureParam highParam = (HighIrisRegisterCaptureParam) param;
            registerCount = highParam.getRegisterFrameCount();
            referenceCount = highParam.getReferenceFrameCount();
            registerTimeout = highParam.getTimeout();
            registerMinQuality = highParam.getMinQuality();
            registerTargetQuality = highParam.getTargetQuality();
        } else {
            referenceCount = param.getReferenceFrameCount();
            registerCount = 0;
            registerTimeout = param.getTimeout();
            registerMinQuality = param.getMinQuality();
            registerTargetQuality = param.getTargetQuality();
        }
        boolean extractFeaturemEnable = param.isExtractFeatureEnable();
        int minGazeAngleScore = param.getMinGazeAngleScore();
        int minClarityScore = param.getMinClarityScore();
        int minIntegrityScore = param.getMinIntegrityScore();
        int minBrightnessScore = param.getMinBrightnessScore();
        int registerMinIrisAxis = param.getMinIrisAxialLength();
        int registerQaRunMode = param.getQaRunMode();
        int registerQaStandard = param.getQaStandard();

        // Frame counts, minimum quality, the extraction flag and the four minimum scores go to
        // registerCore, which decides whether they differ from its current configuration.
        IrisRegisterConfig iRegisterConfig = new IrisRegisterConfig(registerCount, referenceCount, registerMinQuality, extractFeaturemEnable);

        iRegisterConfig.setMinGazeAngleScore(param.getMinGazeAngleScore());
        iRegisterConfig.setMinClarityScore(param.getMinClarityScore());
        iRegisterConfig.setMinIntegrityScore(param.getMinIntegrityScore());
        iRegisterConfig.setMinBrightnessScore(param.getMinBrightnessScore());

        boolean isConfigChanged = false;
        // A true result applies the config through setConfig. A non-zero result from setConfig leaves
        // every field here unchanged.
        isConfigChanged = isConfigChanged || registerCore.isConfigChanged(iRegisterConfig);

        if (isConfigChanged) {
            int setIrisRegisterResult = registerCore.setConfig(iRegisterConfig);
            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                Log.d(TAG, "startIrisRegisterCapture" +
                        " eyeType:" + irisRegisterTypeValue +
                        ",setIrisRegisterConfig result:" + setIrisRegisterResult
                );
            }
            if (setIrisRegisterResult != 0) {
                return setIrisRegisterResult;
            }
        }

        // Stored before resetRegisterState below so that it enables the eyes of the new type; it
        // is stored even when nothing else changed.
        irisRegisterType.set(irisRegisterTypeValue);

        // Only timeout, target quality, minimum axial length and QA settings are compared here.
        // Other values register as a change only through the result of registerCore.isConfigChanged.
        isConfigChanged = isConfigChanged || (
                (registerTimeout != timeout.get()) ||
                        (registerTargetQuality != targetQuality.get())
                        || minIrisAxialLength.get() != registerMinIrisAxis
                        || qaRunMode.get() != registerQaRunMode
                        || qaStandard.get() != registerQaStandard
        );

        // Only on a change are the values stored and both the cache and registerCore's state
        // cleared. With identical settings, captures and run counts from an attempt still in
        // progress carry into the new one.
        if (isConfigChanged) {
            timeout.set(registerTimeout);
            minQuality.set(registerMinQuality);
            targetQuality.set(registerTargetQuality);
            referenceFrameCount.set(referenceCount);
            registerFrameCount.set(registerCount);
            extractFeatureEnable.set(extractFeaturemEnable);
            minIrisAxialLength.set(registerMinIrisAxis);
            qaRunMode.set(registerQaRunMode);
            qaStandard.set(registerQaStandard);

            clearRegisterCache(true, true);

            registerCore.cleanRegister();
        }

        // Reset and the two flag writes come after the configuration, so drain loops and result
        // checks started by the next frame see the new type, eyes and values together. paused is
        // cleared here even if pause was called before.
        resetRegisterState();

        running.set(true);

        paused.set(false);

        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
            Log.d(TAG, "startIrisRegisterCapture" +
                    " eyeType:" + irisRegisterTypeValue +
                    ",isConfigChanged:" + isConfigChanged +
                    ",registerMinQuality:" + registerMinQuality +
                    ",registerTargetQuality:" + registerTargetQuality +
                    ",registerTimeout:" + registerTimeout +
                    ",registerFrameCount:" + registerCount +
                    ",referenceFrameCount:" + referenceCount +
                    ",minGazeAngleScore:" + minGazeAngleScore +
                    ",minClarityScore:" + minClarityScore +
                    ",minIntegrityScore:" + minIntegrityScore +
                    ",minBrightnessScore:" + minBrightnessScore
            );
        }

        return 0;
    }

    /**
     * Runs on a drain thread for one queued frame. It calls registerCore, updates timing
     * statistics, and, for a successful result that passes the axis filter, replaces the eye's
     * stored capture when the new one scores higher. The outer finally recycles the frame and the
     * result and always ends with checkRegisterResult(true).
     */
    private void registerIris(IrisImage operationImage) {
        IrisRegister irisRegister = null;
        try {
            int eyeType = operationImage.getEyeType();
            // Only eye types 0 and 1 and image types 1 or 1000 are processed; other frames still
            // pass through the outer finally, so they are recycled and the result is checked.
            if (eyeType != 0 && eyeType != 1) {
                return;
            }
            int imageType = operationImage.getImageType();
            if (imageType != 1 && imageType != 1000) {
                return;
            }

            int qaRunModeValue = qaRunMode.get();
            int qaStandardValue = qaStandard.get();

            // Timed separately from the attempt clock; the inner finally records this frame's
            // duration even when registration throws or returns null.
            long operationRegisterStartTime = SystemClock.elapsedRealtime();

            IrisCoord irisCoord = operationImage.getIrisCoord();

            boolean isFinished = false;
            boolean isSucceed = false;
            boolean isHasFeatureData = false;
            int registerCount = 0;
            int quality = 0;
            int gazeAngleScore = 0;
            int clarityScore = 0;
            int integrityScore = 0;
            int brightnessScore = 0;
            try {
                IrisRegisterInput iRegisterInput = IrisRegisterInput.obtain(operationImage.getImageData(), imageType, operationImage.getWidth(), operationImage.getHeight(), eyeType);
                iRegisterInput.setQaRunMode(qaRunModeValue);
                iRegisterInput.setQaStandard(qaStandardValue);

                if (irisCoord != null) {
                    iRegisterInput.setIrisCoord(IrisCoord.copyFrom(irisCoord));

                    // The attempt clock starts on the first frame whose coordinate reports any
                    // effect flag, before registerCore has even run, so time spent before such a
                    // frame does not count toward the timeout.
                    if (irisCoord.isEffect() || irisCoord.isOriginIrisEffect() || irisCoord.isOriginPupilEffect() || irisCoord.isOriginEyeEffect()) {
                        startRegisterTiming();
                    }
                }

                irisRegister = registerCore.register(iRegisterInput);
                if (irisRegister == null) {
                    // The inner finally still records the duration, and the outer finally recycles
                    // the frame and checks the result.
                    return;
                }

                isFinished = irisRegister.isFinished();
                isSucceed = irisRegister.isSucceed();

                IrisRegisterIrisInfo inputIrisInfo = irisRegister.getInputIrisInfo();
                if (inputIrisInfo != null) {
                    quality = inputIrisInfo.getQuality();
                    // A positive input quality also starts the clock and adds one to this eye's
                    // run count. Example: with registerFrameCount 5, three such left frames give
                    // left frame progress 0.6.
                    if (quality > 0) {
                        startRegisterTiming();
                        byte[] featureData = irisRegister.getFeatureData();
                        isHasFeatureData = featureData != null && featureData.length > 0;

                        if (eyeType == 0) {
                            registerCount = leftRunCount.incrementAndGet();
                        } else {
                            registerCount = rightRunCount.incrementAndGet();
                        }
                    }
                    IrisQualityInfo irisQualityInfo = inputIrisInfo.getQualityInfo();
                    if (irisQualityInfo != null) {
                        gazeAngleScore = irisQualityInfo.getGazeAngleScore();
                        clarityScore = irisQualityInfo.getClarityScore();
                        integrityScore = irisQualityInfo.getIntegrityScore();
                        brightnessScore = irisQualityInfo.getBrightnessScore();
                    }
                    // Fires on the drain thread for every frame with input info, whether or not
                    // the attempt is running or paused, unlike onRegisterCapture below.
                    if (callback != null) {
                        callback.onRegisterIrisInfo(IrisRegisterIrisInfo.copyFromNonNull(inputIrisInfo));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                long durationTime = SystemClock.elapsedRealtime() - operationRegisterStartTime;

                if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                    Log.d(TAG, "operationIrisRegister" +
                            " eyeType:" + eyeType +
                            ",qaRunMode:" + qaRunModeValue +
                            ",qaStandard:" + qaStandardValue +
                            ",isFinished:" + isFinished +
                            ",isSucceed:" + isSucceed +
                            ",registerCount:" + registerCount +
                            ",quality:" + quality +
                            ",gazeAngleScore:" + gazeAngleScore +
                            ",clarityScore:" + clarityScore +
                            ",integrityScore:" + integrityScore +
                            ",brightnessScore:" + brightnessScore +
                            ",durationTime:" + durationTime
                    );
                }

                long averageRegisterDurationValue;
                long maxRegisterDurationValue = maxRegisterDuration.get();
                // Example: maximum 40 and this frame 55 ms gives a maximum of 55; a stored maximum
                // of 0 or less is replaced by any sample.
                if (maxRegisterDurationValue <= 0 || durationTime > maxRegisterDurationValue) {
                    maxRegisterDuration.set(durationTime);
                }

                // Running halving: an average of 50 and this frame at 30 ms gives 40.
                averageRegisterDurationValue = averageRegisterDuration.get();
                if (averageRegisterDurationValue <= 0) {
                    averageRegisterDuration.set(durationTime);
                } else {
                    averageRegisterDuration.set((averageRegisterDurationValue + durationTime) / 2);
                }
            }

            if (irisRegister == null) {
                return;
            }

            // Only successful results can become the stored capture; the input info above is
            // reported either way.
            if (!irisRegister.isSucceed()) {
                return;
            }

            IrisCoord registeredCoord = irisRegister.getIrisCoord();
            if (registeredCoord != null) {
                // Example: a minimum of 120 with a minor axis of 110 drops the frame even if its
                // major axis is 130.
                int minIrisAxisValue = minIrisAxialLength.get();
                if (minIrisAxisValue > 0) {
                    if (minIrisAxisValue > registeredCoord.getIrisMinorAxis()) {
                        return;
                    }
                    if (minIrisAxisValue > registeredCoord.getIrisMajorAxis()) {
                        return;
                    }
                }
            }

            // The result's own quality, not the input info quality, is what is stored and compared
            // with the stored capture and with the thresholds later.
            int irisQuality = irisRegister.getQuality();

            int irisGazeAngleScore = 0;
            int irisClarityScore = 0;
            int irisIntegrityScore = 0;
            int irisBrightnessScore = 0;
            IrisQualityInfo registeredIrisQualityInfo = irisRegister.getQualityInfo();
            if (registeredIrisQualityInfo != null) {
                irisIntegrityScore = registeredIrisQualityInfo.getIntegrityScore();
                irisClarityScore = registeredIrisQualityInfo.getClarityScore();
                irisGazeAngleScore = registeredIrisQualityInfo.getGazeAngleScore();
                irisBrightnessScore = registeredIrisQualityInfo.getBrightnessScore();
            }
            AtomicReference<IrisCapture> irisCaptureAtomicReference;
            if (eyeType == 0) {
                irisCaptureAtomicReference = leftCapture;
            } else {
                irisCaptureAtomicReference = rightCapture;
            }
            IrisCapture irisCapture = irisCaptureAtomicReference.get();
            boolean isUpdateRegisterCapture;
            if (irisCapture != null) {
                // Clarity or overall quality decides, depending on isExtractFeature. The comparison is
                // strictly greater, so a tie keeps the stored capture and its feature.
                if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isExtractFeature()) {
                    int irisCaptureClarity = 0;
                    IrisQualityInfo irisCaptureQualityInfo = irisCapture.getQualityInfo();
                    if (irisCaptureQualityInfo != null) {
                        irisCaptureClarity = irisCaptureQualityInfo.getClarityScore();
                    }
                    isUpdateRegisterCapture = irisClarityScore > irisCaptureClarity;
                } else {
                    isUpdateRegisterCapture = irisQuality > irisCapture.getQuality();
                }
            } else {
                isUpdateRegisterCapture = true;
            }

            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                Log.d(TAG, "operationIrisRegister" +
                        " isUpdateRegisterCapture:" + isUpdateRegisterCapture +
                        ",eyeType:" + eyeType +
                        ",qaRunMode:" + qaRunModeValue +
                        ",qaStandard:" + qaStandardValue +
                        ",hasFeature:" + isHasFeatureData +
                        ",registerCount:" + registerCount +
                        ",quality:" + irisQuality +
                        ",gazeAngleScore:" + irisGazeAngleScore +
                        ",clarityScore:" + irisClarityScore +
                        ",integrityScore:" + irisIntegrityScore +
                        ",brightnessScore:" + irisBrightnessScore
                );
            }

            if (!isUpdateRegisterCapture) {
                return;
            }

            // The new capture takes its eye, quality, iris data, size and feature data from the
            // result, with coordinates and quality info passed through copyFrom.
            IrisCapture registerCapture = IrisCapture.obtain(
                    irisRegister.getEyeType(),
                    irisQuality,
                    irisRegister.getIrisData(),
                    irisRegister.getImageType(),
                    irisRegister.getWidth(),
                    irisRegister.getHeight(),
                    irisRegister.getFeatureData(),
                    IrisCoord.copyFrom(irisRegister.getIrisCoord()),
                    IrisQualityInfo.copyFrom(irisRegister.getQualityInfo())
            );
            registerCapture.setFeatureMode(0);

            // The reference is swapped before the replaced capture is recycled; this class owns
            // both objects.
            irisCaptureAtomicReference.set(registerCapture);

            if (irisCapture != null) {
                irisCapture.recycle();
            }

            try {
                // Reported only while running and unpaused.
                if (callback != null && running.get() && !paused.get()) {
                    callback.onRegisterCapture(IrisCapture.copyFromNonNull(registerCapture));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                operationImage.recycle();
                if (irisRegister != null) {
                    irisRegister.recycle();
                }
            } catch (Exception ignored) {
            }
            // Every frame ends with a forced check, which may start feature extraction, report
            // progress, fire the timeout notice or complete the attempt.
            checkRegisterResult(true);
        }
    }

    /**
     * Claims the eye's extracting flag, turns off its registration and submits an executor task
     * that computes a feature for the stored capture. The caller's thread only submits; the task
     * always releases both flags and runs checkRegisterResult(false) at the end.
     */
    private void extractFeature(IrisCapture irisCapture) {
        try {
            byte[] featureData = irisCapture.getFeatureData();
            if (featureData != null && featureData.length > 0) {
                return;
            }
            int eyeType = irisCapture.getEyeType();

            AtomicBoolean featureExtracting = null;
            AtomicBoolean gotImageEnabled = null;

            // An eye type other than 0 or 1 leaves both flags null and returns below without
            // submitting.
            if (eyeType == 0) {
                featureExtracting = leftFeatureExtracting;
                gotImageEnabled = leftRegisterEnabled;
            } else if (eyeType == 1) {
                featureExtracting = rightFeatureExtracting;
                gotImageEnabled = rightRegisterEnabled;
            }

            if (featureExtracting == null) {
                return;
            }

            if (featureExtracting.get()) {
                return;
            }

            // Registration of this eye stays off for the whole extraction, so addIrisImage drops
            // its frames and the capture being extracted cannot be replaced by registerIris.
            featureExtracting.set(true);

            gotImageEnabled.set(false);

            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                Log.d(TAG, "extractFeature" +
                        " eyeType:" + eyeType +
                        ",quality:" + irisCapture.getQuality()
                );
            }

            // The branch-assigned locals are not effectively final, so the anonymous Runnable
            // needs these final copies.
            AtomicBoolean extractingFlag = featureExtracting;
            AtomicBoolean imageEnabledFlag = gotImageEnabled;

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The QA values are read when the task runs, not when it was submitted.
                        int qaRunModeValue = qaRunMode.get();
                        int qaStandardValue = qaStandard.get();

                        IrisCoord inputIrisCoord = irisCapture.getIrisCoord();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "extractFeature start" +
                                    " eyeType:" + eyeType +
                                    ",quality:" + irisCapture.getQuality() +
                                    ",hasInputIrisCoord:" + (inputIrisCoord != null)
                            );
                        }
                        // Checked again on the executor thread, because feature data may have been
                        // set after the submit.
                        byte[] featureData = irisCapture.getFeatureData();
                        if (featureData != null && featureData.length > 0) {
                            return;
                        }

                        // With no iris data nothing is extracted; the outer finally still releases
                        // the flags and re-checks the result.
                        byte[] irisData = irisCapture.getIrisData();
                        if (irisData == null || irisData.length == 0) {
                            return;
                        }
                        // The eye is already 0 or 1 here, so left is the default and only eye type
                        // 1 selects right.
                        AtomicLong featureExtractStart = leftExtractStart;
                        if (eyeType == 1) {
                            featureExtractStart = rightExtractStart;
                        }
                        int imageType = irisCapture.getImageType();
                        int width = irisCapture.getWidth();
                        int height = irisCapture.getHeight();

                        long operationStartTime = SystemClock.elapsedRealtime();

                        // checkRegisterResult reads this stamp to estimate how far the extraction
                        // has come.
                        featureExtractStart.set(operationStartTime);

                        IrisCoord irisCoord = IrisCoord.copyFrom(irisCapture.getIrisCoord());

                        int qualityGazeAngleScore = 0;
                        int qualityClarityScore = 0;
                        int qualityIntegrityScore = 0;
                        int qualityBrightnessScore = 0;
                        try {
                            IrisFeatureInput iExtractFeatureInput = IrisFeatureInput.obtain(irisData, imageType, 0, IrisQualityInfo.obtain(), width, height);

                            iExtractFeatureInput.setQaRunMode(qaRunModeValue);
                            iExtractFeatureInput.setQaStandard(qaStandardValue);

                            if (irisCoord != null) {
                                iExtractFeatureInput.setIrisCoord(irisCoord);
                            }

                            // A null feature returns early and leaves the capture without feature
                            // data; the follow-up check runs with isForce false, so it does not
                            // retry through checkExtractFeature.
                            IrisFeature irisFeature = IrisAlgorithmProvider.getInstance().getFeature(iExtractFeatureInput);

                            if (irisFeature == null) {
                                return;
                            }
                            IrisQualityInfo irisQualityInfo = irisFeature.getQualityInfo();
                            if (irisQualityInfo != null) {
                                qualityGazeAngleScore = irisQualityInfo.getGazeAngleScore();
                                qualityClarityScore = irisQualityInfo.getClarityScore();
                                qualityIntegrityScore = irisQualityInfo.getIntegrityScore();
                                qualityBrightnessScore = irisQualityInfo.getBrightnessScore();
                            }

                            IrisCoord iRegisterIrisCoord = irisFeature.getIrisCoord();
                            // only store the feature if the capture still holds the same iris data
                            if (irisData == irisCapture.getIrisData()) {
                                irisCapture.setFeatureData(irisFeature.getFeatureArray());
                                irisCapture.setFeatureMode(0);

                                // Coordinates and quality info from the extractor fill in only
                                // what the capture lacks; existing quality info is updated through
                                // IrisQualityInfo.copy instead of being replaced.
                                if (irisCapture.getIrisCoord() == null) {
                                    irisCapture.setIrisCoord(IrisCoord.copyFrom(iRegisterIrisCoord));
                                }
                                if (irisCapture.getQualityInfo() == null) {
                                    irisCapture.setQualityInfo(IrisQualityInfo.copyFrom(irisQualityInfo));
                                } else if (irisQualityInfo != null) {
                                    IrisQualityInfo.copy(irisQualityInfo, irisCapture.getQualityInfo());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Reset in the finally so progress stops counting extraction time on
                            // every exit.
                            featureExtractStart.set(-1);
                            long durationTime = SystemClock.elapsedRealtime() - operationStartTime;

                            long maxExtractDurationValue;
                            maxExtractDurationValue = maxExtractDuration.get();
                            // Same statistics rules as in registerIris: replace a maximum of 0 or
                            // less or a smaller one, and halve toward each new sample.
                            if (maxExtractDurationValue <= 0 || durationTime > maxExtractDurationValue) {
                                maxExtractDuration.set(durationTime);
                            }

                            long averageExtractDurationValue;
                            averageExtractDurationValue = averageExtractDuration.get();
                            if (averageExtractDurationValue <= 0) {
                                averageExtractDuration.set(durationTime);
                            } else {
                                averageExtractDuration.set((averageExtractDurationValue + durationTime) / 2);
                            }

                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "extractFeature end" +
                                        " eyeType:" + eyeType +
                                        ",qaRunMode:" + qaRunModeValue +
                                        ",qaStandard:" + qaStandardValue +
                                        ",featureMode:0" +
                                        ",quality:" + irisCapture.getQuality() +
                                        ",gazeAngleScore:" + qualityGazeAngleScore +
                                        ",clarityScore:" + qualityClarityScore +
                                        ",integrityScore:" + qualityIntegrityScore +
                                        ",brightnessScore:" + qualityBrightnessScore +
                                        ",durationTime:" + durationTime
                                );
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The flags are released before the check, so checkRegisterResult sees no
                        // extraction running; isForce false keeps this check from calling
                        // checkExtractFeature.
                        extractingFlag.set(false);
                        imageEnabledFlag.set(true);

                        checkRegisterResult(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles and drops the stored capture for each chosen eye, zeroes its counters and recycles
     * every queued frame, then notifies onRegisterCaptureClean even when nothing was cached.
     * Always returns 0.
     */
    public int clearRegisterCache(boolean isClearLeft, boolean isClearRight) {
        int tempIrisRegisterType = irisRegisterType.get();
        if (isClearLeft) {
            IrisCapture leftTemp = leftCapture.get();
            if (leftTemp != null) {
                leftTemp.recycle();
                leftCapture.set(null);
            }

            // Only the left branch resets the overall progress.
            totalProgress.set(0);
            leftImageCount.set(0);
            leftProgressMax.set(0);
            leftRunCount.set(0);
            try {
                // Registration is off while the queue drains, so frames offered concurrently are
                // recycled by addIrisImage instead of refilling the queue.
                leftRegisterEnabled.set(false);

                while (true) {
                    IrisImage leftOperation = leftImageQueue.poll();
                    if (leftOperation == null) {
                        break;
                    }
                    leftOperation.recycle();
                }
            } catch (Exception ignored) {

            } finally {
                // Left is re-enabled afterwards unless the register type is 2 (right only), in
                // which case it stays off.
                if (tempIrisRegisterType == 2 || leftRegisterEnabled.get()) {

                } else {
                    leftRegisterEnabled.set(true);
                }
            }
        }

        if (isClearRight) {
            IrisCapture rightTemp = rightCapture.get();
            if (rightTemp != null) {
                rightTemp.recycle();
                rightCapture.set(null);
            }
            rightImageCount.set(0);
            rightProgressMax.set(0);
            rightRunCount.set(0);
            try {
                rightRegisterEnabled.set(false);

                while (true) {
                    IrisImage rightOperation = rightImageQueue.poll();
                    if (rightOperation == null) {
                        break;
                    }
                    rightOperation.recycle();
                }
            } catch (Exception ignored) {

            } finally {
                // Right is re-enabled afterwards unless the register type is 1 (left only).
                if (tempIrisRegisterType == 1 || rightRegisterEnabled.get()) {

                } else {
                    rightRegisterEnabled.set(true);
                }
            }
        }
        try {
            if (callback != null) {
                callback.onRegisterCaptureClean(isClearLeft, isClearRight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Replaces any pending timer with a one-shot task after delayTime milliseconds. Returns false
     * without scheduling when not running or when the delay is 0 or less, leaving any existing
     * timer untouched.
     */
    private boolean scheduleTimeout(long delayTime) {
        if (!running.get()) {
            return false;
        }

        if (delayTime <= 0) {
            return false;
        }

        cancelTimeout();
        final AtomicReference<ScheduledFuture<?>> ownFuture = new AtomicReference<>();
        timeoutFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs a forced check, which sees the elapsed time at or past the timeout.
                checkRegisterResult(true);
                if (timeoutFuture == ownFuture.get()) {
                    cancelTimeout();
                }
            }
        }, delayTime, TimeUnit.MILLISECONDS);
        ownFuture.set(timeoutFuture);

        return true;
    }


    /**
     * Cancels with interruption only a timer still pending, and always clears the field.
     */
    private void cancelTimeout() {
        if (timeoutFuture == null) {
            return;
        }
        try {
            if (timeoutFuture.isCancelled()) {

            } else if (timeoutFuture.isDone()) {

            } else {
                timeoutFuture.cancel(true);
            }
        } catch (Exception ignored) {

        } finally {
            timeoutFuture = null;
        }
    }


    /**
     * Raises each eye's stored maximum, then combines them by register type: types 3 and 4 average
     * both eyes (left 80, right 40 give 60), types 1 and 2 take one eye, other types give 0, and
     * success gives 100. The callback fires only when that result beats totalProgress, so 58 after
     * 60 is not reported.
     */
    private void reportRegisterProgress(boolean isRegisterSucceed, boolean isCaptureSucceed, int irisRegisterTypeValue, int tempLeftRegisterProgress, int tempRightRegisterProgress,
                                        float timeProgress, float leftFrameProgress, float rightFrameProgress, float leftQualityProgress, float rightQualityProgress,
                                        float fixActionLeftProgress, float fixActionRightProgress) {

        int tempRegisterProgress = totalProgress.get();

        int leftProgressMaxValue = leftProgressMax.get();
        int rightProgressMaxValue = rightProgressMax.get();

        if (tempLeftRegisterProgress > leftProgressMaxValue) {
            leftProgressMax.set(tempLeftRegisterProgress);
            leftProgressMaxValue = tempLeftRegisterProgress;
        }

        if (tempRightRegisterProgress > rightProgressMaxValue) {
            rightProgressMax.set(tempRightRegisterProgress);
            rightProgressMaxValue = tempRightRegisterProgress;
        }


        int currentRegisterProgress = 0;
        if (!isRegisterSucceed) {
            if (irisRegisterTypeValue == 3) {
                currentRegisterProgress = (leftProgressMaxValue + rightProgressMaxValue) / 2;
            } else if (irisRegisterTypeValue == 1) {
                currentRegisterProgress = leftProgressMaxValue;
            } else if (irisRegisterTypeValue == 2) {
                currentRegisterProgress = rightProgressMaxValue;
            } else if (irisRegisterTypeValue == 4) {
                currentRegisterProgress = (leftProgressMaxValue + rightProgressMaxValue) / 2;
            }
        } else {
            currentRegisterProgress = 100;
        }

        if (currentRegisterProgress <= tempRegisterProgress) {
            return;
        }

        totalProgress.set(currentRegisterProgress);

        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
            Log.d(TAG, "registerProgress" +
                    " registerType:" + irisRegisterTypeValue +
                    ",isRegisterSucceed:" + isRegisterSucceed +
                    ",isCaptureSucceed:" + isCaptureSucceed +
                    ",totalProgress:" + currentRegisterProgress +
                    ",leftProgress:" + leftProgressMaxValue +
                    ",rightProgress:" + rightProgressMaxValue
            );
            Log.d(TAG, "registerProgress" +
                    " registerType:" + irisRegisterTypeValue +
                    ",timeProgress:" + timeProgress +
                    ",leftFrameProgress:" + leftFrameProgress +
                    ",rightFrameProgress:" + rightFrameProgress +
                    ",leftQualityProgress:" + leftQualityProgress +
                    ",rightQualityProgress:" + rightQualityProgress +
                    ",leftActionProgress:" + fixActionLeftProgress +
                    ",rightActionProgress:" + fixActionRightProgress
            );
        }

        try {
            // Carries the overall value plus both eye maxima, and only while running and unpaused.
            if (running.get() && !paused.get() && callback != null) {
                callback.onRegisterProgress(currentRegisterProgress, leftProgressMaxValue, rightProgressMaxValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so evaluations from drain threads, extraction tasks, the timer and
     * startOperation run one at a time. Each call computes per-eye progress, decides success by
     * register type and then either finishes the attempt, starts an extraction, or reports
     * progress and maybe the timeout notice.
     */
    private synchronized void checkRegisterResult(boolean isForce) {
        // Skipped only when neither running nor paused, so a paused attempt is still evaluated,
        // though its callbacks stay silent.
        if (!running.get() && !paused.get()) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        long timeoutDuration = timeout.get();
        long startTime = registerStartTime.get();
        long durationTime = -1;

        // durationTime stays -1 until the clock starts, so no timeout can be detected before then.
        if (startTime > 0) {
            durationTime = (currentTime - startTime);
        }

        boolean isRegisterTimeout = false;
        if (durationTime > 0 && durationTime >= timeoutDuration) {
            isRegisterTimeout = true;
        }
        int irisRegisterTypeValue = irisRegisterType.get();

        int framsNeedTotal = registerFrameCount.get();
        float leftRunCountValue = leftRunCount.get();
        float rightRunCountValue = rightRunCount.get();
        int leftReCount = leftImageCount.get();
        int rightReCount = rightImageCount.get();

        float leftFrameProgress = 1f;
        float rightFrameProgress = 1f;
        // Example: 4 frames needed with 3 left runs gives 0.75; runs beyond the need stay at 1.
        if (framsNeedTotal > 0) {
            leftFrameProgress = Math.min(1f, (leftRunCountValue / framsNeedTotal));
            rightFrameProgress = Math.min(1f, (rightRunCountValue / framsNeedTotal));
        }

        // Time progress reaches 1 only at 125% of the timeout: with 8000 ms, 5000 ms elapsed gives
        // 0.5 and the timeout itself gives 0.8.
        float targetTimeout = timeoutDuration * 1.25f;

        boolean isCaptureSucceed = false;

        int leftRegisterProgressValue = 0;
        int rightRegisterProgressValue = 0;

        float timeProgress = 0;
        float leftQualityProgress = 0;
        float rightQualityProgress = 0;
        float fixActionLeftProgress = 0;
        float fixActionRightProgress = 0;

        try {
            IrisCapture leftIris = leftCapture.get();
            IrisCapture rightIris = rightCapture.get();

            timeProgress = Math.min(1f, (durationTime / targetTimeout));

            int leftQuality = 0;
            int rightQuality = 0;

            boolean isLeftHasFeature = false;
            boolean isRightHasFeature = false;

            if (leftIris != null) {
                leftQuality = leftIris.getQuality();
                byte[] featureData = leftIris.getFeatureData();
                isLeftHasFeature = featureData != null && featureData.length > 0;
            }

            if (rightIris != null) {
                rightQuality = rightIris.getQuality();
                byte[] featureData = rightIris.getFeatureData();
                isRightHasFeature = featureData != null && featureData.length > 0;
            }

            long averageRegisterDurationValue = averageRegisterDuration.get();
            long expectExtractFeatureTime = maxExtractDuration.get();
            // Before any extraction has finished, four times the average register time stands in:
            // an average of 50 ms expects 200 ms.
            if (averageRegisterDurationValue > 0 && expectExtractFeatureTime <= 0) {
                expectExtractFeatureTime = averageRegisterDurationValue * 4;
            }
            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                Log.d(TAG, "checkIrisRegisterResult" +
                        " irisRegisterType:" + irisRegisterTypeValue +
                        ",durationTime:" + durationTime +
                        ",isRegisterTimeout:" + isRegisterTimeout +
                        ",averageRegisterDuration:" + averageRegisterDurationValue +
                        ",averageExtractFeatureTime:" + expectExtractFeatureTime +
                        ",leftRunCount:" + leftRunCountValue +
                        ",rightRunCount:" + rightRunCountValue +
                        ",leftReCount:" + leftReCount +
                        ",rightReCount:" + rightReCount
                );
            }

            // Both eyes extracting at once stretches the estimate by half, for example 200 to 300
            // ms.
            if (leftFeatureExtracting.get() && rightFeatureExtracting.get()) {
                expectExtractFeatureTime = (long) (expectExtractFeatureTime * 1.5f);
            }

            int minQualityValue = minQuality.get();
            int targetQualityValue = targetQuality.get();

            // A missing capture has quality 0, so it meets a threshold of 0.
            boolean isLeftIrisTargeted = leftQuality >= targetQualityValue;
            boolean isRightIrisTargeted = rightQuality >= targetQualityValue;
            boolean isLeftIrisMined = leftQuality >= minQualityValue;
            boolean isRightIrisMined = rightQuality >= minQualityValue;

            // Example: quality 60 against a target of 80 gives 0.75.
            leftQualityProgress = Math.min(1.0f, (leftQuality * 1.0f / targetQualityValue));
            rightQualityProgress = Math.min(1.0f, (rightQuality * 1.0f / targetQualityValue));

            // Type 3 needs both captures present and either both at target, or both at minimum
            // once timed out.
            if (irisRegisterTypeValue == 3) {
                if ((leftIris != null && rightIris != null) && ((isLeftIrisTargeted && isRightIrisTargeted) || (isRegisterTimeout && isLeftIrisMined && isRightIrisMined))) {
                    isCaptureSucceed = true;
                } else {
                    isCaptureSucceed = false;
                }

                // Action progress for an eye: 0.8 when it meets the target, or the minimum after
                // the timeout, and 1 once its feature exists. Above minimum only: (0.6 × quality
                // progress + 0.4, or 0.6 with a feature) / 2, so 0.75 without a feature gives
                // 0.425. Below minimum gives 0.
                if (isLeftIrisTargeted) {
                    if (!isLeftHasFeature) {
                        fixActionLeftProgress = 0.8f;
                    } else {
                        fixActionLeftProgress = 1f;
                    }
                } else {
                    if (isRegisterTimeout && isLeftIrisMined) {
                        if (!isLeftHasFeature) {
                            fixActionLeftProgress = 0.8f;
                        } else {
                            fixActionLeftProgress = 1f;
                        }
                    } else if (isLeftIrisMined) {
                        fixActionLeftProgress = (leftQualityProgress * 0.6f + (isLeftHasFeature ? 0.6f : 0.4f)) / 2f;
                    } else {
                        fixActionLeftProgress = 0f;
                    }
                }

                // Once capture has succeeded and extraction is running, up to 0.19 is added in
                // proportion to elapsed over expected time: 150 of 300 ms adds 0.1, turning 0.8
                // into 0.9.
                if (isCaptureSucceed) {
                    if (leftFeatureExtracting.get()) {
                        long featureExtractStart = leftExtractStart.get();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "registerProgress" +
                                    " irisRegisterType:" + irisRegisterTypeValue +
                                    ",left extractFeatureStart:" + featureExtractStart
                            );
                        }
                        if (featureExtractStart > 0 && expectExtractFeatureTime > 0) {
                            long featureExtraDuration = currentTime - featureExtractStart;
                            float extractProgress = Math.min(0.95f, (featureExtraDuration * 1.0f) / expectExtractFeatureTime);
                            fixActionLeftProgress = fixActionLeftProgress + 0.2f * extractProgress;
                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "registerProgress" +
                                        " irisRegisterType:" + irisRegisterTypeValue +
                                        ",left featureExtraDuration:" + featureExtraDuration +
                                        ",extractProgress:" + extractProgress +
                                        ",fixActionProgress:" + fixActionLeftProgress
                                );
                            }
                        }
                    }
                }

                if (isRightIrisTargeted) {
                    if (isRightHasFeature) {
                        fixActionRightProgress = 1f;
                    } else {
                        fixActionRightProgress = 0.8f;
                    }
                } else {
                    if (isRegisterTimeout && isRightIrisMined) {
                        if (isRightHasFeature) {
                            fixActionRightProgress = 1f;
                        } else {
                            fixActionRightProgress = 0.8f;
                        }
                    } else if (isRightIrisMined) {
                        fixActionRightProgress = (rightQualityProgress * 0.6f + (isRightHasFeature ? 0.6f : 0.4f)) / 2f;
                    } else {
                        fixActionRightProgress = 0;
                    }
                }

                if (isCaptureSucceed) {
                    if (rightFeatureExtracting.get()) {
                        long featureExtractStart = rightExtractStart.get();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "registerProgress" +
                                    " irisRegisterType:" + irisRegisterTypeValue +
                                    ",right extractFeatureStart:" + featureExtractStart
                            );
                        }
                        if (featureExtractStart > 0 && expectExtractFeatureTime > 0) {
                            long featureExtraDuration = currentTime - featureExtractStart;
                            float extractProgress = Math.min(0.95f, (featureExtraDuration * 1.0f) / expectExtractFeatureTime);
                            fixActionRightProgress = fixActionRightProgress + 0.2f * extractProgress;
                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "registerProgress" +
                                        " irisRegisterType:" + irisRegisterTypeValue +
                                        ",right featureExtraDuration:" + featureExtraDuration +
                                        ",extractProgress:" + extractProgress +
                                        ",fixActionProgress:" + fixActionRightProgress
                                );
                            }
                        }
                    }
                }
            } else if (irisRegisterTypeValue == 1) {
                // Type 1 judges the left capture alone: target at once, or minimum after the
                // timeout.
                if (leftIris != null) {
                    if (isLeftIrisTargeted) {
                        isCaptureSucceed = true;
                    } else if (isRegisterTimeout) {
                        isCaptureSucceed = isLeftIrisMined;
                    }

                    if (isCaptureSucceed) {
                        // IrisCapture.copyFrom then receives null for the right eye on success.
                        rightIris = null;
                        if (isLeftHasFeature) {
                            fixActionLeftProgress = 1f;
                        } else {
                            fixActionLeftProgress = 0.8f;
                        }
                    } else {
                        if (isLeftIrisMined) {
                            // Type 1 uses its own mix, ((0.8 with a feature, else 0.6) + 0.6 ×
                            // quality progress) / 2: 0.75 with a feature gives 0.625.
                            fixActionLeftProgress = ((isLeftHasFeature ? 0.8f : 0.6f) + 0.6f * leftQualityProgress) / 2f;
                        } else {
                            fixActionLeftProgress = 0;
                        }
                    }
                }

                if (isCaptureSucceed) {
                    if (leftFeatureExtracting.get()) {
                        long featureExtractStart = leftExtractStart.get();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "registerProgress" +
                                    " irisRegisterType:" + irisRegisterTypeValue +
                                    ",left extractFeatureStart:" + featureExtractStart
                            );
                        }
                        if (featureExtractStart > 0 && expectExtractFeatureTime > 0) {
                            long featureExtraDuration = currentTime - featureExtractStart;
                            float extractProgress = Math.min(0.95f, (featureExtraDuration * 1.0f) / expectExtractFeatureTime);
                            fixActionLeftProgress = fixActionLeftProgress + 0.2f * extractProgress;
                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "registerProgress" +
                                        " irisRegisterType:" + irisRegisterTypeValue +
                                        ",left featureExtraDuration:" + featureExtraDuration +
                                        ",extractProgress:" + extractProgress +
                                        ",fixActionProgress:" + fixActionLeftProgress
                                );
                            }
                        }
                    }
                }
            } else if (irisRegisterTypeValue == 2) {
                // Type 2 judges the right capture alone; unlike type 1, a capture that has not
                // succeeded gets the quality-based value even when below the minimum.
                if (rightIris != null) {

                    if (isRightIrisTargeted) {
                        isCaptureSucceed = true;
                    } else if (isRegisterTimeout) {
                        isCaptureSucceed = isRightIrisMined;
                    }

                    if (isCaptureSucceed) {
                        // IrisCapture.copyFrom then receives null for the left eye on success.
                        leftIris = null;
                        if (isRightHasFeature) {
                            fixActionRightProgress = 1f;
                        } else {
                            fixActionRightProgress = 0.8f;
                        }
                    } else {
                        fixActionRightProgress = (rightQualityProgress * 0.6f + (isRightHasFeature ? 0.6f : 0.4f)) / 2f;
                    }
                }

                if (isCaptureSucceed) {
                    if (rightFeatureExtracting.get()) {
                        long featureExtractStart = rightExtractStart.get();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "registerProgress" +
                                    " irisRegisterType:" + irisRegisterTypeValue +
                                    ",right extractFeatureStart:" + featureExtractStart
                            );
                        }
                        if (featureExtractStart > 0 && expectExtractFeatureTime > 0) {
                            long featureExtraDuration = currentTime - featureExtractStart;
                            float extractProgress = Math.min(0.95f, (featureExtraDuration * 1.0f) / expectExtractFeatureTime);
                            fixActionRightProgress = fixActionRightProgress + 0.2f * extractProgress;
                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "registerProgress" +
                                        " irisRegisterType:" + irisRegisterTypeValue +
                                        ",right featureExtraDuration:" + featureExtraDuration +
                                        ",extractProgress:" + extractProgress +
                                        ",fixActionProgress:" + fixActionRightProgress
                                );
                            }
                        }
                    }
                }
            } else if (irisRegisterTypeValue == 4) {

                // Type 4 succeeds when both eyes meet the target, or after the timeout when either
                // eye meets the minimum; the other eye may then have no capture.
                if ((isLeftIrisTargeted && isRightIrisTargeted) || (isRegisterTimeout && (isLeftIrisMined || isRightIrisMined))) {
                    isCaptureSucceed = true;
                } else {
                    isCaptureSucceed = false;
                }

                if (isLeftIrisTargeted) {
                    if (!isLeftHasFeature) {
                        fixActionLeftProgress = 0.8f;
                    } else {
                        fixActionLeftProgress = 1f;
                    }
                } else {
                    if (isRegisterTimeout && isLeftIrisMined) {
                        if (!isLeftHasFeature) {
                            fixActionLeftProgress = 0.8f;
                        } else {
                            fixActionLeftProgress = 1f;
                        }
                    } else if (isLeftIrisMined) {
                        fixActionLeftProgress = (leftQualityProgress * 0.6f + (isLeftHasFeature ? 0.6f : 0.4f)) / 2f;
                    } else {
                        fixActionLeftProgress = 0f;
                    }
                }

                if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                    Log.d(TAG, "registerProgress" +
                            " irisRegisterType:" + irisRegisterTypeValue +
                            ",left isCaptureSucceed:" + isCaptureSucceed +
                            ",isIrisTargeted:" + isLeftIrisTargeted +
                            ",isIrisMined:" + isLeftIrisMined +
                            ",actionProgress:" + fixActionLeftProgress
                    );
                }

                if (isCaptureSucceed) {
                    if (leftFeatureExtracting.get()) {
                        long featureExtractStart = leftExtractStart.get();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "registerProgress" +
                                    " irisRegisterType:" + irisRegisterTypeValue +
                                    ",left extractFeatureStart:" + featureExtractStart
                            );
                        }
                        if (featureExtractStart > 0 && expectExtractFeatureTime > 0) {
                            long featureExtraDuration = currentTime - featureExtractStart;
                            float extractProgress = Math.min(0.95f, (featureExtraDuration * 1.0f) / expectExtractFeatureTime);
                            fixActionLeftProgress = fixActionLeftProgress + 0.2f * extractProgress;
                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "registerProgress" +
                                        " irisRegisterType:" + irisRegisterTypeValue +
                                        ",left featureExtraDuration:" + featureExtraDuration +
                                        ",extractProgress:" + extractProgress +
                                        ",fixActionProgress:" + fixActionLeftProgress
                                );
                            }
                        }
                    }
                }

                if (isRightIrisTargeted) {
                    if (isRightHasFeature) {
                        fixActionRightProgress = 1f;
                    } else {
                        fixActionRightProgress = 0.8f;
                    }
                } else {
                    if (isRegisterTimeout && isRightIrisMined) {
                        if (isRightHasFeature) {
                            fixActionRightProgress = 1f;
                        } else {
                            fixActionRightProgress = 0.8f;
                        }
                    } else if (isRightIrisMined) {
                        fixActionRightProgress = (rightQualityProgress * 0.6f + (isRightHasFeature ? 0.6f : 0.4f)) / 2f;
                    } else {
                        fixActionRightProgress = 0f;
                    }
                }

                if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                    Log.d(TAG, "registerProgress" +
                            " irisRegisterType:" + irisRegisterTypeValue +
                            ",right isCaptureSucceed:" + isCaptureSucceed +
                            ",isIrisTargeted:" + isRightIrisTargeted +
                            ",isIrisMined:" + isRightIrisMined +
                            ",actionProgress:" + fixActionRightProgress
                    );
                }

                if (isCaptureSucceed) {
                    if (rightFeatureExtracting.get()) {
                        long featureExtractStart = rightExtractStart.get();
                        if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                            Log.d(TAG, "registerProgress" +
                                    " irisRegisterType:" + irisRegisterTypeValue +
                                    ",right extractFeatureStart:" + featureExtractStart
                            );
                        }
                        if (featureExtractStart > 0 && expectExtractFeatureTime > 0) {
                            long featureExtraDuration = currentTime - featureExtractStart;
                            float extractProgress = Math.min(0.95f, (featureExtraDuration * 1.0f) / expectExtractFeatureTime);
                            fixActionRightProgress = fixActionRightProgress + 0.2f * extractProgress;
                            if (com.zalsario.iris.algorithm.config.IrisCaptureState.getInstance().isReady()) {
                                Log.d(TAG, "checkIrisRegisterResult" +
                                        " irisRegisterType:" + irisRegisterTypeValue +
                                        ",right featureExtraDuration:" + featureExtraDuration +
                                        ",extractProgress:" + extractProgress +
                                        ",fixActionProgress:" + fixActionRightProgress
                                );
                            }
                        }
                    }
                }
            }

            // weights of time, frame count and action progress in each eye's progress
            int timeScore;
            int frameScore;
            int actionScore;
            // With a frame count the weights are 30 time, 30 frames, 40 action before success and
            // 10, 10, 80 after; without one they are 50, 0, 50 and 10, 0, 90, so each eye tops out
            // near 100.
            if (framsNeedTotal > 0) {
                if (!isCaptureSucceed) {
                    timeScore = 30;
                    frameScore = 30;
                    actionScore = 40;
                } else {
                    timeScore = 10;
                    frameScore = 10;
                    actionScore = 80;
                }
            } else {
                if (!isCaptureSucceed) {
                    timeScore = 50;
                    frameScore = 0;
                    actionScore = 50;
                } else {
                    timeScore = 10;
                    frameScore = 0;
                    actionScore = 90;
                }
            }

            if (irisRegisterTypeValue == 3 || irisRegisterTypeValue == 4) {
                // Example without a frame count and before success: time 0.4 and action 0.425 give
                // 50 × 0.4 + 50 × 0.425 = 41.25, cut to 41. Types other than 1 to 4 leave both
                // eyes at 0.
                leftRegisterProgressValue = (int) (timeScore * timeProgress + frameScore * leftFrameProgress + actionScore * fixActionLeftProgress);
                rightRegisterProgressValue = (int) (timeScore * timeProgress + frameScore * rightFrameProgress + actionScore * fixActionRightProgress);
            } else if (irisRegisterTypeValue == 1) {
                leftRegisterProgressValue = (int) (timeScore * timeProgress + frameScore * leftFrameProgress + actionScore * fixActionLeftProgress);
            } else if (irisRegisterTypeValue == 2) {
                rightRegisterProgressValue = (int) (timeScore * timeProgress + frameScore * rightFrameProgress + actionScore * fixActionRightProgress);
            }

            if (isCaptureSucceed) {
                // A forced check first makes sure each capture has a feature; when an extraction
                // is started it returns here, the finally reports progress, and the extraction
                // task's own check completes the attempt.
                if (isForce) {
                    if (checkExtractFeature()) {
                        return;
                    }
                }

                // Success waits for every running extraction; the finally still reports progress
                // meanwhile.
                if (leftFeatureExtracting.get() || rightFeatureExtracting.get()) {
                    return;
                }
                // Type 4 marks 100 only for eyes that met the minimum; other types mark their
                // required eyes.
                if (irisRegisterTypeValue == 3) {
                    leftRegisterProgressValue = 100;
                    rightRegisterProgressValue = 100;
                } else if (irisRegisterTypeValue == 1) {
                    leftRegisterProgressValue = 100;
                } else if (irisRegisterTypeValue == 2) {
                    rightRegisterProgressValue = 100;
                } else {
                    if (isLeftIrisMined) {
                        leftRegisterProgressValue = 100;
                    }
                    if (isRightIrisMined) {
                        rightRegisterProgressValue = 100;
                    }
                }

                // Reports 100 before the captures are copied and cleared.
                reportRegisterProgress(true, isCaptureSucceed, irisRegisterTypeValue, leftRegisterProgressValue, rightRegisterProgressValue, timeProgress, leftFrameProgress, rightFrameProgress, leftQualityProgress, rightQualityProgress, fixActionLeftProgress, fixActionRightProgress);

                // Taken before clearRegisterCache, which recycles the stored captures; reversing
                // the order would hand over recycled objects.
                IrisCapture iRegisterLeftCapture = IrisCapture.copyFrom(leftIris);
                IrisCapture iRegisterRightCapture = IrisCapture.copyFrom(rightIris);

                clearRegisterCache(true, true);

                // running stays true, so later frames start a new collection under the same
                // settings unless the caller cancels or stops.
                resetRegisterState();
                try {
                    // Delivered only while running and unpaused.
                    if (running.get() && !paused.get() && callback != null) {
                        callback.onRegisterCaptureSucceed(iRegisterLeftCapture, iRegisterRightCapture);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An eye that reaches the target stops taking frames and has its feature
                // extracted; right is considered only when left is not targeted, so at most one
                // extraction starts per call, and the eye stays disabled even when its feature
                // already exists.
                if (isLeftIrisTargeted) {
                    leftRegisterEnabled.set(false);
                    if (leftIris != null) {
                        extractFeature(leftIris);
                    }
                } else if (isRightIrisTargeted) {
                    rightRegisterEnabled.set(false);
                    if (rightIris != null) {
                        extractFeature(rightIris);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on every exit, early returns included; the success path has already reported
            // 100, so this reports only while unfinished or extracting.
            boolean isFeatureExtracting = leftFeatureExtracting.get() || rightFeatureExtracting.get();
            if (!isCaptureSucceed || isFeatureExtracting) {
                reportRegisterProgress(false, isCaptureSucceed, irisRegisterTypeValue, leftRegisterProgressValue, rightRegisterProgressValue, timeProgress, leftFrameProgress, rightFrameProgress, leftQualityProgress, rightQualityProgress, fixActionLeftProgress, fixActionRightProgress);
            }
            try {
                // The first timed-out check of an attempt notifies once and arms another full
                // timer, so a later forced check comes without new frames; from then on the
                // minimum quality is enough for success.
                if (!isCaptureSucceed && isRegisterTimeout) {
                    if (running.get() && !paused.get() && !timeoutNotified.get()) {
                        timeoutNotified.set(true);

                        scheduleTimeout(timeout.get());

                        // Read into a local so a concurrent stop nulling the field cannot come
                        // between the null check and the call.
                        OnIrisRegisterCaptureCallback timeoutCallback = callback;
                        if (timeoutCallback != null) {
                            timeoutCallback.onRegisterCaptureTimeout();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
