/*
 * Runs an iris capture session that turns a stream of left and right eye frames into one matched
 * result or a timeout. addImage queues each frame, and startQaOperations starts the clock and up
 * to two workers; the workers take frames through pollImage and grade them in
 * operationIrisCapture, which keeps the best graded frame per eye. checkAndExtractFeature picks
 * which of those frames get feature extraction, doExtractIrisFeature runs it on the shared
 * executor, and checkCaptureResult judges the extracted captures against the capture type and the
 * timeout. State is shared through atomics, and calls go init, start, then addImage repeatedly,
 * ending with stopCapture or release.
 */
package com.zalsario.iris.algorithm.atirab;

import android.os.SystemClock;
import android.util.Log;

import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.iris.algorithm.IrisAlgorithmProvider;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisCaptureState;
import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisQa;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;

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
 * Captures in the four slots are recycled whenever they are replaced or cleared, which is why
 * callbacks are handed the results of copyFrom or copyFromNonNull rather than the stored objects.
 */
public class IrisMatchCapture {
    private final String tag = "IrisMatchCapture";
    /**
     * Set by init and cleared by release; while false, start returns 2, addImage rejects frames
     * and startQaOperations does nothing.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * True from start until stopCapture or release; QA workers, extraction tasks and the success,
     * QA and match callbacks check it, so clearing it makes in-flight work stop reporting.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Elapsed-realtime stamp of the first frame handled after start; -1 or 0 means the clock has
     * not started, and startQaOperations starts it on the next frame.
     */
    private final AtomicLong captureStartTime = new AtomicLong(0);
    /**
     * Elapsed-realtime moment of the last pause taken while running, read by resumeCapture to
     * shift the start stamp; -1 after a reset or a resume.
     */
    private final AtomicLong stopTime = new AtomicLong(0);
    /**
     * Capture window in milliseconds, measured from captureStartTime and 1000 after init; both the
     * scheduled timer and checkCaptureResult compare against it.
     */
    private final AtomicLong captureTimeout = new AtomicLong(0);
    /**
     * Mode passed to the extraction input in doExtractIrisFeature; the QA pass in
     * operationIrisCapture always uses mode 1.
     */
    private final AtomicInteger featureMode = new AtomicInteger(1);
    /**
     * Lowest quality a graded frame must reach to become a candidate, and the floor an extracted
     * capture must meet to count at timeout.
     */
    private final AtomicInteger minQuality = new AtomicInteger(0);
    /**
     * Quality at which checkCaptureResult succeeds without waiting for the timeout;
     * checkAndExtractFeature also uses it to decide whether extraction can be postponed.
     */
    private final AtomicInteger targetQuality = new AtomicInteger(0);
    /**
     * Per-score floors for the QA pass test in operationIrisCapture; a frame must reach each of
     * them, and its brightness must exceed its floor.
     */
    private final AtomicInteger minGazeAngleScore = new AtomicInteger(0);
    private final AtomicInteger minClarityScore = new AtomicInteger(0);
    private final AtomicInteger minIntegrityScore = new AtomicInteger(0);
    private final AtomicInteger minBrightnessScore = new AtomicInteger(0);
    /**
     * Both values are passed unchanged into the QA input and into the extraction input.
     */
    private final AtomicInteger qaRunMode = new AtomicInteger(1);
    private final AtomicInteger qaStandard = new AtomicInteger(1);
    /**
     * 1 wants only the left eye, 2 only the right, 3 requires both eyes and 4 accepts either;
     * resetCaptureState derives the need flags from it, and checkCaptureResult applies the
     * matching success rule.
     */
    private final AtomicInteger captureType = new AtomicInteger(4);
    /**
     * Records which eye pollImage took last, so that alternating polls give both eyes turns when
     * both are needed.
     */
    private final AtomicBoolean lastPolledLeft = new AtomicBoolean(false);
    /**
     * Longest QA call in milliseconds since the clock started, -1 until the first QA finishes;
     * checkAndExtractFeature uses it to estimate whether more frames can still be graded before
     * the timeout.
     */
    private final AtomicLong maxQaDuration = new AtomicLong(-1);
    /**
     * When false, no extraction is started and checkAndExtractFeature goes straight to
     * checkCaptureResult; a running extraction task rechecks it at several steps and gives up once
     * it turns false.
     */
    private final AtomicBoolean doExtractFeature = new AtomicBoolean(true);
    /**
     * Pause flag: while it is set, addImage drops frames, workers leave their loop and no
     * extraction starts.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * These mark the two QA worker slots, not the eyes, because each worker polls both queues
     * through pollImage. Clearing a flag makes its worker exit after the frame it is grading.
     */
    private final AtomicBoolean qaLeftRunning = new AtomicBoolean(false);
    private final AtomicBoolean qaRightRunning = new AtomicBoolean(false);
    /**
     * Controls whether frames of this eye are still queued, polled and considered for extraction;
     * reset from captureType, and lowered at timeout for an eye that already reached the target.
     */
    private final AtomicBoolean needLeftIris = new AtomicBoolean(true);
    private final AtomicBoolean needRightIris = new AtomicBoolean(true);
    /**
     * True while an extraction task for this eye is queued or running. It is set before submit and
     * cleared in the task's finally block, so later checks skip this eye until the task ends.
     */
    private final AtomicBoolean leftExtracting = new AtomicBoolean(false);
    private final AtomicBoolean rightExtracting = new AtomicBoolean(false);
    /**
     * Best graded frame per eye, stored without feature data; this candidate is what
     * doExtractIrisFeature extracts from.
     */
    private final AtomicReference<IrisCapture> matchLeft = new AtomicReference<>();
    private final AtomicReference<IrisCapture> matchRight = new AtomicReference<>();
    /**
     * Captures that carry extracted features, one per eye; checkCaptureResult judges only these
     * slots.
     */
    private final AtomicReference<IrisCapture> qaLeft = new AtomicReference<>();
    private final AtomicReference<IrisCapture> qaRight = new AtomicReference<>();
    /**
     * Frames waiting for QA, one queue per eye; addImage takes out the waiting frame before
     * offering a new one.
     */
    private final ArrayBlockingQueue<IrisImage> qaLeftQueue = new ArrayBlockingQueue<>(2);
    private final ArrayBlockingQueue<IrisImage> qaRightQueue = new ArrayBlockingQueue<>(2);
    /**
     * Read by worker threads without locking; release sets it to null.
     */
    private OnIrisMatchCaptureCallback callback = null;
    /**
     * Two threads shared by the QA workers, the extraction tasks and the timeout timer; created in
     * init and shut down in release.
     */
    private ScheduledExecutorService executor = null;
    /**
     * Pending timeout check, or null; only one is kept, because scheduleTimeout cancels the
     * previous one.
     */
    private ScheduledFuture<?> timeoutFuture = null;

    /**
     * Synchronized with release and checkCaptureResult. A second call while started keeps the
     * existing executor and settings and returns 0; otherwise the method creates the executor,
     * restores the defaults and clears leftover captures before marking the instance started.
     */
    public synchronized int init() {
        try {
            if (this.started.get()) {
                return 0;
            }
            this.executor = Executors.newScheduledThreadPool(2);
            this.running.set(false);
            this.captureTimeout.set(1000L);
            this.featureMode.set(1);
            this.minQuality.set(35);
            this.targetQuality.set(60);
            this.minGazeAngleScore.set(30);
            this.minClarityScore.set(20);
            this.minIntegrityScore.set(30);
            this.minBrightnessScore.set(30);
            this.qaRunMode.set(1);
            this.qaStandard.set(1);
            this.captureType.set(4);
            // cleanCapture runs before resetCaptureState, so the need flags end up set from the
            // default capture type 4, which is both eyes.
            cleanCapture(true, true);
            resetCaptureState();
            this.started.set(true);
            return 0;
        } catch (Exception e) {
            this.started.set(false);
            return -1;
        }
    }

    /**
     * Shutting the executor down refuses new submissions, while tasks already submitted may still
     * run. The method then restores the same defaults as init and drops all captures.
     */
    public synchronized int release() {
        int result;
        try {
            if (this.executor != null) {
                this.executor.shutdown();
                this.executor = null;
            }
            // The callback is cleared before cleanCapture runs, so release sends no
            // onMatchCaptureClean notification.
            this.callback = null;
            this.running.set(false);
            this.captureTimeout.set(1000L);
            this.featureMode.set(1);
            this.minQuality.set(35);
            this.targetQuality.set(60);
            this.minGazeAngleScore.set(30);
            this.minClarityScore.set(20);
            this.minIntegrityScore.set(30);
            this.minBrightnessScore.set(30);
            this.qaRunMode.set(1);
            this.qaStandard.set(1);
            this.captureType.set(4);
            cleanCapture(true, true);
            resetCaptureState();
            this.started.set(false);
            result = 0;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Takes effect at once, including for an extraction task that is already running, because the
     * task checks the flag before and during its work.
     */
    public int setDoExtractFeature(boolean doExtractFeature) {
        this.doExtractFeature.set(doExtractFeature);
        return 0;
    }

    public int setCallback(OnIrisMatchCaptureCallback callback) {
        this.callback = callback;
        return 0;
    }

    /**
     * A pause keeps the captures and the queued frames. When a session is running, only the timer
     * is cancelled and the pause moment is recorded. A second pause does nothing, so the first
     * stop time stands.
     */
    public int pauseCapture() {
        if (!this.stopped.get()) {
            if (this.running.get()) {
                this.stopTime.set(SystemClock.elapsedRealtime());
                cancelTimeout();
            }
            this.stopped.set(true);
        }
        return 0;
    }

    /**
     * Resuming shifts the start stamp forward by the paused span, so the time used before the
     * pause still counts against the window.
     */
    public int resumeCapture() {
        if (this.stopped.get()) {
            if (this.running.get() && this.captureStartTime.get() > 0) {
                // Example: start 10000, pause 10400, resume 15000 and timeout 1000 give 400 ms
                // already used, a new start of 14600 and a timer rescheduled for 600 ms. When the
                // clock never started, nothing is rescheduled and the next frame starts it.
                long now = SystemClock.elapsedRealtime();
                long elapsedBeforePause = Math.max(0L, this.stopTime.get() - this.captureStartTime.get());
                long newStartTime = now - elapsedBeforePause;
                long remainingTimeout = this.captureTimeout.get() - elapsedBeforePause;
                // A pause that came after the window ended gives a negative remainder; clamping it
                // to 0 makes the timer fire right away.
                if (remainingTimeout < 0) {
                    remainingTimeout = 0;
                }
                this.captureStartTime.set(newStartTime);
                this.stopTime.set(-1L);
                scheduleTimeout(remainingTimeout);
            }
            this.stopped.set(false);
        }
        return 0;
    }

    /**
     * running is cleared first, so workers and extraction tasks see it before the slots are
     * emptied. The callback stays set, so onMatchCaptureClean still fires when a capture was held.
     */
    public int stopCapture() {
        this.running.set(false);
        cleanCapture(true, true);
        resetCaptureState();
        return 0;
    }

    public boolean isLeftExtracting() {
        return this.leftExtracting.get();
    }

    public boolean isRightExtracting() {
        return this.rightExtracting.get();
    }

    /**
     * Returns 2 before init and 3 when IrisAlgorithmProvider.getInstance() is not authorized. The previous round's
     * captures survive only when already running with identical parameters; the clock and timer
     * are reset in both cases.
     */
    public int start(IrisMatchCaptureParam param, int iCaptureType) {
        if (!this.started.get()) {
            return 2;
        }
        if (!IrisAlgorithmProvider.getInstance().isAuthorized()) {
            return 3;
        }
        long timeout = param.getTimeout();
        int featureMode = param.getFeatureMode();
        int minQuality = param.getMinQuality();
        int nTargetQuality = param.getTargetQuality();
        int minGazeAngleScore = param.getMinGazeAngleScore();
        int minClarityScore = param.getMinClarityScore();
        int minIntegrityScore = param.getMinIntegrityScore();
        int minBrightnessScore = param.getMinBrightnessScore();
        int qaRunMode = param.getQaRunMode();
        int qaStandard = param.getQaStandard();
        // The new values are compared with the current settings, which are the init defaults
        // before the first start. Example: repeating the same values while a session runs keeps
        // the captured frames, while any difference, or an idle instance, drops them.
        boolean sameParams = iCaptureType == this.captureType.get() && featureMode == this.featureMode.get() && timeout == this.captureTimeout.get() && minQuality == this.minQuality.get() && nTargetQuality == this.targetQuality.get() && minGazeAngleScore == this.minGazeAngleScore.get() && minClarityScore == this.minClarityScore.get() && minIntegrityScore == this.minIntegrityScore.get() && minBrightnessScore == this.minBrightnessScore.get() && qaRunMode == this.qaRunMode.get() && qaStandard == this.qaStandard.get();
        if (!sameParams || !this.running.get()) {
            this.captureType.set(iCaptureType);
            this.captureTimeout.set(timeout);
            this.featureMode.set(featureMode);
            this.minQuality.set(minQuality);
            this.targetQuality.set(nTargetQuality);
            this.minGazeAngleScore.set(minGazeAngleScore);
            this.minClarityScore.set(minClarityScore);
            this.minIntegrityScore.set(minIntegrityScore);
            this.minBrightnessScore.set(minBrightnessScore);
            this.qaRunMode.set(qaRunMode);
            this.qaStandard.set(qaStandard);
            cleanCapture(true, true);
        }
        // Also rebuilds the need flags from the capture type, which may be new. A captureStartTime
        // of -1 makes startQaOperations treat the next frame as the first one.
        resetCaptureState();
        this.running.set(true);
        this.stopped.set(false);
        return 0;
    }

    /**
     * Hands one frame over. The image is either queued or recycled here, so the caller must not
     * use it afterwards. Returns 1 for null or for an eye type other than 0 or 1, 2 before init, 3
     * when isActive() is false, and -1 on an exception. Otherwise it returns 0, also when the frame
     * was dropped because capture is paused or the eye is no longer needed. Every path, null
     * included, runs startQaOperations.
     */
    public int addImage(IrisImage image) {
        ArrayBlockingQueue<IrisImage> queue;
        AtomicBoolean needIris;
        if (image == null) {
            if (image != null) {
                image.recycle();
            }
            startQaOperations();
            return 1;
        }
        // stays true unless the image was handed over to a queue
        boolean recycleImage = true;
        // Frames that are rejected or dropped keep result 0 unless a check below changes it.
        int result = 0;
        try {
            if (!this.started.get()) {
                result = 2;
            } else if (!IrisCaptureState.getInstance().isActive()) {
                result = 3;
            } else {
                // Only eye type 0 selects the left queue and 1 the right queue; any other value
                // keeps result 1, and the frame is recycled below.
                int eyeType = image.getEyeType();
                if (eyeType == 0) {
                    queue = this.qaLeftQueue;
                    needIris = this.needLeftIris;
                } else if (eyeType != 1) {
                    queue = null;
                    needIris = null;
                    result = 1;
                } else {
                    queue = this.qaRightQueue;
                    needIris = this.needRightIris;
                }
                // A frame for an eye that the capture type excludes, or for an eye lowered at
                // timeout, is not queued.
                if (queue != null && !this.stopped.get() && needIris.get()) {
                    // The waiting frame is always taken out first, so with a single caller the
                    // queue holds only the newest frame. offer fails only if another thread
                    // refilled the queue in between, and then the new frame is recycled.
                    IrisImage oldImage = queue.poll();
                    if (oldImage != null) {
                        oldImage.recycle();
                    }
                    recycleImage = !queue.offer(image);
                }
            }
        } catch (Exception e) {
            image.recycle();
            startQaOperations();
            return -1;
        } catch (Throwable th) {
            image.recycle();
            startQaOperations();
            throw th;
        }
        if (recycleImage) {
            image.recycle();
        }
        // startQaOperations returns early unless the instance is started, running and not paused,
        // so calling it after a rejected frame does no extra work in those states.
        startQaOperations();
        return result;
    }

    /**
     * For each requested eye, recycles the candidate, the extracted capture and every queued
     * frame. onMatchCaptureClean fires only when a capture was recycled, not when only queued
     * frames were dropped, and it receives the requested flags rather than what was actually
     * removed.
     */
    public int cleanCapture(boolean cleanLeft, boolean cleanRight) {
        if (IrisCaptureState.getInstance().isReady()) {
            Log.d("IrisMatchCapture", "cleanIrisMatchCapture cleanLeft:" + cleanLeft + ",cleanRight:" + cleanRight);
        }
        int iCaptureType = this.captureType.get();
        boolean leftCleaned = false;
        if (cleanLeft) {
            IrisCapture matchCapture = this.matchLeft.get();
            if (matchCapture != null) {
                this.matchLeft.set(null);
                matchCapture.recycle();
                leftCleaned = true;
            }
            IrisCapture qaCapture = this.qaLeft.get();
            if (qaCapture != null) {
                this.qaLeft.set(null);
                qaCapture.recycle();
                leftCleaned = true;
            }
            while (true) {
                IrisImage irisImagePoll = this.qaLeftQueue.poll();
                if (irisImagePoll == null) {
                    break;
                }
                irisImagePoll.recycle();
            }
            // The eye's need flag is restored unless the capture type excludes that eye: type 2
            // keeps left off and type 1 keeps right off. An eye lowered at timeout becomes needed
            // again.
            if (iCaptureType != 2 && !this.needLeftIris.get()) {
                this.needLeftIris.set(true);
            }
        }
        boolean rightCleaned = false;
        if (cleanRight) {
            IrisCapture matchCapture = this.matchRight.get();
            if (matchCapture != null) {
                this.matchRight.set(null);
                matchCapture.recycle();
                rightCleaned = true;
            }
            IrisCapture qaCapture = this.qaRight.get();
            if (qaCapture != null) {
                this.qaRight.set(null);
                qaCapture.recycle();
                rightCleaned = true;
            }
            while (true) {
                IrisImage irisImagePoll = this.qaRightQueue.poll();
                if (irisImagePoll == null) {
                    break;
                }
                irisImagePoll.recycle();
            }
            if (iCaptureType != 1 && !this.needRightIris.get()) {
                this.needRightIris.set(true);
            }
        }

        // Callback exceptions are caught, so cleaning always returns 0.
        try {
            OnIrisMatchCaptureCallback callback = this.callback;
            if (callback != null && (leftCleaned || rightCleaned)) {
                callback.onMatchCaptureClean(cleanLeft, cleanRight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cancels the timer, marks the clock and the pause stamp as unset, and sets the need flags
     * from the capture type: 1 needs only the left eye, 2 only the right, and any other value
     * both.
     */
    private void resetCaptureState() {
        cancelTimeout();
        int iCaptureType = this.captureType.get();
        this.captureStartTime.set(-1L);
        this.stopTime.set(-1L);
        if (iCaptureType == 1) {
            this.needLeftIris.set(true);
            this.needRightIris.set(false);
            return;
        }
        if (iCaptureType == 2) {
            this.needLeftIris.set(false);
            this.needRightIris.set(true);
            return;
        }
        this.needLeftIris.set(true);
        this.needRightIris.set(true);
    }

    /**
     * Synchronized, so QA workers, extraction tasks and the timer cannot judge at the same time.
     * It is called when no extraction was started, when doExtractIrisFeature returns without a
     * task, and from the finally block of every extraction task.
     */
    private synchronized void checkCaptureResult() {
        if (!this.running.get()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long timeout = this.captureTimeout.get();
        // Example: start 5000, now 6000 and timeout 1000 give a duration of 1000 and isTimeout
        // true, because reaching the end of the window counts as a timeout.
        long duration = now - this.captureStartTime.get();
        boolean isTimeout = duration >= timeout;
        if (IrisCaptureState.getInstance().isReady()) {
            Log.d("IrisMatchCapture", "checkIrisCaptureResult isTimeout:" + isTimeout + ",isFeatureExtractingLeft:" + this.leftExtracting.get() + ",isFeatureExtractingRight:" + this.rightExtracting.get());
        }
        // Before the timeout, a running extraction may still improve the result, so judging waits;
        // the task's finally block calls back here.
        if (!isTimeout && (this.leftExtracting.get() || this.rightExtracting.get())) {
            return;
        }
        IrisCapture leftCapture = this.qaLeft.get();
        IrisCapture rightCapture = this.qaRight.get();
        // Nothing has been extracted for either eye. Before the timeout there is nothing to judge;
        // at the timeout the session is cleared and reported as timed out.
        if (leftCapture == null && rightCapture == null) {
            try {
                if (isTimeout && this.running.get()) {
                    cleanCapture(true, true);
                    resetCaptureState();
                    OnIrisMatchCaptureCallback callback = this.callback;
                    if (callback != null) {
                        callback.onMatchCaptureTimeout();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        boolean succeed = false;
        // set when the result has to wait for a running feature extraction
        boolean waitExtracting = false;
        try {
            // A missing capture counts as quality 0, so it never reaches the target, nor a
            // positive minimum.
            int leftQuality = leftCapture == null ? 0 : leftCapture.getQuality();
            int rightQuality = rightCapture == null ? 0 : rightCapture.getQuality();
            int iCaptureType = this.captureType.get();
            int iMinQuality = this.minQuality.get();
            int iTargetQuality = this.targetQuality.get();
            boolean leftReached = leftQuality >= iTargetQuality;
            boolean rightReached = rightQuality >= iTargetQuality;
            if (IrisCaptureState.getInstance().isReady()) {
                Log.d("IrisMatchCapture", "checkIrisCaptureResult irisCaptureType:" + iCaptureType + ",isTimeout:" + isTimeout + ",minQuality:" + iMinQuality + ",targetQuality:" + iTargetQuality + ",leftIrisQuality:" + leftQuality + ",rightIrisQuality:" + rightQuality + ",isLeftExtractFeature:" + this.leftExtracting.get() + ",isRightExtractingFeature:" + this.rightExtracting.get());
            }
            // Type 3 needs extracted captures for both eyes. Both at target succeed at once; at
            // timeout both must be at least the minimum. Example: with target 60 and min 35, left
            // 70 and right 40 at timeout succeed, while right 30 does not.
            if (iCaptureType == 3) {
                if (leftCapture == null || rightCapture == null) {
                    succeed = false;
                } else if (!leftReached || !rightReached) {
                    if (isTimeout) {
                        // At timeout, only the eyes still below target stay needed, so later
                        // frames go to those eyes only.
                        this.needLeftIris.set(!leftReached);
                        this.needRightIris.set(!rightReached);
                        // An eye below the minimum whose extraction is still running may yet pass.
                        // waitExtracting stops the finally block from reporting a timeout, and the
                        // task's finally block calls back here.
                        if (leftQuality < iMinQuality && this.leftExtracting.get()) {
                            waitExtracting = true;
                            return;
                        }
                        if (rightQuality < iMinQuality && this.rightExtracting.get()) {
                            waitExtracting = true;
                            return;
                        }
                        succeed = leftQuality >= iMinQuality && rightQuality >= iMinQuality;
                    }
                } else {
                    succeed = true;
                }
            } else if (iCaptureType == 1) {
                // Type 1: the left capture succeeds at target, or at timeout when it is at least
                // the minimum, and the right capture is dropped from the reported result. Example:
                // with target 60 and min 35, left 50 waits until the timeout and then succeeds.
                if (leftCapture != null) {
                    succeed = leftReached || (isTimeout && leftQuality >= iMinQuality);
                    if (succeed) {
                        rightCapture = null;
                    }
                }
            } else if (iCaptureType == 2) {
                // Type 2 mirrors type 1 for the right eye and drops the left capture from the
                // result.
                if (rightCapture != null) {
                    succeed = rightReached || (isTimeout && rightQuality >= iMinQuality);
                    if (succeed) {
                        leftCapture = null;
                    }
                }
            } else if (iCaptureType == 4) {
                // Type 4: both eyes at target succeed at once, and at timeout one eye at the
                // minimum is enough. Example: with min 35, left 40 and right 0 at timeout, with no
                // right extraction running, succeed.
                if (leftReached && rightReached) {
                    succeed = true;
                } else if (isTimeout) {
                    this.needLeftIris.set(!leftReached);
                    this.needRightIris.set(!rightReached);
                    if (leftQuality < iMinQuality && this.leftExtracting.get()) {
                        waitExtracting = true;
                        return;
                    }
                    if (rightQuality < iMinQuality && this.rightExtracting.get()) {
                        waitExtracting = true;
                        return;
                    }
                    succeed = leftQuality >= iMinQuality || rightQuality >= iMinQuality;
                }
            }
            // Capture types other than 1 to 4 leave succeed false, so such a session ends only
            // through the timeout in the finally block.
            if (succeed) {
                if (IrisCaptureState.getInstance().isReady()) {
                    Log.d("IrisMatchCapture", "checkIrisCaptureResult captureSucceed leftIrisQuality:" + leftQuality + ",rightIrisQuality:" + rightQuality + ",durationTime:" + duration);
                }
                // Copies are taken before cleanCapture recycles the stored captures, and the
                // callback receives only the copies. resetCaptureState clears the clock, so a
                // session that is still running starts a fresh round with its next frame.
                IrisCapture leftCopy = IrisCapture.copyFrom(leftCapture);
                IrisCapture rightCopy = IrisCapture.copyFrom(rightCapture);
                cleanCapture(true, true);
                resetCaptureState();
                try {
                    // Success is reported only while running, so a stop that overlaps the check
                    // suppresses the report.
                    if (this.callback != null && this.running.get()) {
                        this.callback.onMatchCaptureSucceed(leftCopy, rightCopy);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
        } finally {
            // Skipped while waiting for an extraction. Otherwise, a check that ended at timeout
            // without success clears the session and reports the timeout, and this includes a
            // check cut short by an exception.
            if (!waitExtracting) {
                try {
                    if (!succeed && isTimeout && this.running.get()) {
                        cleanCapture(true, true);
                        resetCaptureState();
                        OnIrisMatchCaptureCallback callback = this.callback;
                        if (callback != null) {
                            callback.onMatchCaptureTimeout();
                        }
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels with interruption when the timer is still pending or running, and always clears the
     * field.
     */
    private void cancelTimeout() {
        ScheduledFuture<?> future = this.timeoutFuture;
        if (future == null) {
            return;
        }
        try {
            if (!future.isCancelled() && !this.timeoutFuture.isDone()) {
                this.timeoutFuture.cancel(true);
            }
        } catch (Exception e) {
        } finally {
            this.timeoutFuture = null;
        }
    }

    /**
     * Ignored for a negative delay or an idle session. The task runs a general check and then
     * clears timeoutFuture only if the field still points at this task, so a timer scheduled in
     * the meantime, for example by a resume, is left in place.
     */
    private void scheduleTimeout(long delay) {
        if (delay < 0) {
            return;
        }
        if (!this.running.get()) {
            return;
        }
        cancelTimeout();
        final AtomicReference<ScheduledFuture<?>> ownFuture = new AtomicReference<>();
        this.timeoutFuture = this.executor.schedule(new Runnable() {
            @Override
            public void run() {
                // -1 requests a general check, which may still start an extraction before
                // checkCaptureResult judges the timeout.
                IrisMatchCapture.this.checkAndExtractFeature(-1);
                if (IrisMatchCapture.this.timeoutFuture == ownFuture.get()) {
                    IrisMatchCapture.this.cancelTimeout();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
        ownFuture.set(this.timeoutFuture);
    }

    /**
     * Called after every addImage. The first frame after start, or after a resume with no running
     * clock, fires onMatchCaptureStart, stamps the clock, forgets earlier QA timings and arms the
     * timeout.
     */
    private void startQaOperations() {
        if (!this.started.get()) {
            return;
        }
        if (!this.running.get()) {
            return;
        }
        if (this.stopped.get()) {
            return;
        }
        if (this.captureStartTime.get() <= 0) {
            try {
                if (this.callback != null && this.running.get() && !this.stopped.get()) {
                    this.callback.onMatchCaptureStart();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.captureStartTime.set(SystemClock.elapsedRealtime());
            this.maxQaDuration.set(-1L);
            scheduleTimeout(this.captureTimeout.get());
        }
        boolean leftExtractingNow = isLeftExtracting();
        boolean rightExtractingNow = isRightExtracting();
        int leftSize = this.qaLeftQueue.size();
        int rightSize = this.qaRightQueue.size();
        boolean hasLeftData = leftSize > 0;
        boolean hasRightData = rightSize > 0;
        if (IrisCaptureState.getInstance().isReady()) {
            Log.d("IrisMatchCapture", "startOperationCaptureData hasLeftQaData:" + hasLeftData + ",hasLeftIrisFeatureExtracting:" + leftExtractingNow + ",qaOperationOneRun:" + this.qaLeftRunning.get() + ",hasRightQaData:" + hasRightData + ",hasRightIrisFeatureExtracting:" + rightExtractingNow + ",qaOperationTwoRun:" + this.qaRightRunning.get());
        }
        // With no waiting frames, the call still runs a general check, so results and extractions
        // move forward on the caller's thread.
        if (!hasLeftData && !hasRightData) {
            checkAndExtractFeature(-1);
        } else {
            // number of QA workers to run
            int workers = 0;
            // No worker runs while both eyes are extracting. Two run when neither eye is
            // extracting and either both queues hold frames or one queue holds more than one;
            // otherwise one runs. Example: only the left queue has a frame and nothing is
            // extracting, so one worker runs.
            if (!leftExtractingNow || !rightExtractingNow) {
                if (!leftExtractingNow && !rightExtractingNow && ((hasLeftData && hasRightData) || leftSize > 1 || rightSize > 1)) {
                    workers = 2;
                } else {
                    workers = 1;
                }
            }
            if (workers <= 0) {
                return;
            }
            // Each slot is submitted only when its flag is clear, so a running worker is not
            // started twice. The flag is set before the submit, so a second caller sees it.
            if (workers == 2) {
                if (!this.qaLeftRunning.get()) {
                    this.qaLeftRunning.set(true);
                    this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (IrisCaptureState.getInstance().isReady()) {
                                Log.d("IrisMatchCapture", "QaOperatingOneStartRun");
                            }
                            try {
                                // The loop ends when the session stops or pauses, when
                                // checkAndExtractFeature clears this slot's flag, or when
                                // pollImage finds nothing for the needed eyes.
                                while (IrisMatchCapture.this.running.get() && IrisMatchCapture.this.qaLeftRunning.get() && !IrisMatchCapture.this.stopped.get()) {
                                    IrisImage irisImagePollImage = IrisMatchCapture.this.pollImage();
                                    if (irisImagePollImage == null) {
                                        return;
                                    }
                                    IrisMatchCapture.this.operationIrisCapture(irisImagePollImage);
                                }
                            } catch (Exception e) {
                            } finally {
                                // Clearing the flag on every exit lets a later addImage start a
                                // new worker.
                                IrisMatchCapture.this.qaLeftRunning.set(false);
                            }
                        }
                    });
                }
                if (!this.qaRightRunning.get()) {
                    this.qaRightRunning.set(true);
                    this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (IrisCaptureState.getInstance().isReady()) {
                                Log.d("IrisMatchCapture", "QaOperatingTwoStartRun");
                            }
                            try {
                                while (IrisMatchCapture.this.running.get() && IrisMatchCapture.this.qaRightRunning.get() && !IrisMatchCapture.this.stopped.get()) {
                                    IrisImage irisImagePollImage = IrisMatchCapture.this.pollImage();
                                    if (irisImagePollImage == null) {
                                        return;
                                    }
                                    IrisMatchCapture.this.operationIrisCapture(irisImagePollImage);
                                }
                            } catch (Exception e) {
                            } finally {
                                IrisMatchCapture.this.qaRightRunning.set(false);
                            }
                        }
                    });
                }
            } else if (!this.qaLeftRunning.get() && !this.qaRightRunning.get() && !this.qaLeftRunning.get()) {
                // The single worker uses slot one and starts only when no worker of either slot is
                // running, because a running worker already takes frames from both queues.
                this.qaLeftRunning.set(true);
                this.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (IrisCaptureState.getInstance().isReady()) {
                            Log.d("IrisMatchCapture", "QaOperatingOneStartRun");
                        }
                        try {
                            while (IrisMatchCapture.this.running.get() && IrisMatchCapture.this.qaLeftRunning.get() && !IrisMatchCapture.this.stopped.get()) {
                                IrisImage irisImagePollImage = IrisMatchCapture.this.pollImage();
                                if (irisImagePollImage == null) {
                                    return;
                                }
                                IrisMatchCapture.this.operationIrisCapture(irisImagePollImage);
                            }
                        } catch (Exception e) {
                        } finally {
                            IrisMatchCapture.this.qaLeftRunning.set(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes frames only from the queues of needed eyes. When both eyes are needed it alternates
     * and falls back to the other queue when the preferred one is empty; for example, after a left
     * frame it takes the right frame if one waits, else a left frame. Returns null when the chosen
     * needed queue is empty, and frames of unneeded eyes stay queued until cleanCapture.
     */
    private IrisImage pollImage() {
        boolean needLeft = this.needLeftIris.get();
        boolean needRight = this.needRightIris.get();
        boolean lastLeft = this.lastPolledLeft.get();
        boolean pollLeft;
        if (needLeft && needRight) {
            // alternate between the eyes when both are needed
            if (lastLeft ? !this.qaRightQueue.isEmpty() : this.qaLeftQueue.isEmpty()) {
                pollLeft = false;
            } else {
                pollLeft = true;
            }
        } else if (!needLeft) {
            if (!needRight || this.qaRightQueue.isEmpty()) {
                return null;
            }
            pollLeft = false;
        } else if (this.qaLeftQueue.isEmpty()) {
            return null;
        } else {
            pollLeft = true;
        }
        IrisImage irisImagePoll = pollLeft ? this.qaLeftQueue.poll() : this.qaRightQueue.poll();
        // lastPolledLeft changes only when a frame was really taken, because another worker may
        // empty the queue between the check and the poll.
        if (irisImagePoll != null) {
            this.lastPolledLeft.set(pollLeft);
        }
        return irisImagePoll;
    }

    /**
     * Takes ownership of the frame and recycles it in the finally block. It grades the frame,
     * reports the grade, promotes the frame to its eye's candidate when it is better, and ends
     * with one feature check. That check is targeted when the callback asked for extraction and
     * general otherwise, including after early returns.
     */
    private void operationIrisCapture(IrisImage irisImage) {
        IrisFeature feature = null;
        boolean extractChecked = false;
        try {
            int eyeType = irisImage.getEyeType();
            if (eyeType != 0 && eyeType != 1) {
                return;
            }
            int iQaRunMode = this.qaRunMode.get();
            int iQaStandard = this.qaStandard.get();
            IrisCoord irisCoord = irisImage.getIrisCoord();
            if (IrisCaptureState.getInstance().isReady()) {
                Log.d("IrisMatchCapture", "operationIrisCapture eyeType:" + eyeType + ",qaRunMode:" + iQaRunMode + ",qaStandard:" + iQaStandard + ",irisCoord:" + irisCoord);
            }
            int imageType = irisImage.getImageType();
            // Only image types 1 and 1000 are graded; other frames still reach the general check
            // in the finally block.
            if (imageType != 1 && imageType != 1000) {
                return;
            }
            long startTime = SystemClock.elapsedRealtime();
            boolean isPass = false;
            int quality = 0;
            int gazeAngleScore = 0;
            int clarityScore = 0;
            int integrityScore = 0;
            int brightnessScore = 0;
            IrisCoord outIrisCoord = null;
            IrisQualityInfo qualityInfo = null;
            try {
                // QA pass: the call runs with feature extraction switched off and mode 1, and the
                // quality scores, coordinates and image data are read from the returned feature.
                IrisFeatureInput input = IrisFeatureInput.obtain(irisImage.getImageData(), imageType, 1, IrisQualityInfo.obtainQa(), irisImage.getWidth(), irisImage.getHeight());
                input.setEnableExtractFeature(false);
                if (irisCoord != null) {
                    input.setIrisCoord(IrisCoord.copyFrom(irisCoord));
                }
                input.setQaRunMode(iQaRunMode);
                input.setQaStandard(iQaStandard);
                input.setTargetQuality(IrisQualityInfo.obtainQa());
                feature = IrisAlgorithmProvider.getInstance().getFeature(input);
                if (feature != null) {
                    quality = feature.getQuality();
                    outIrisCoord = feature.getIrisCoord();
                    qualityInfo = feature.getQualityInfo();
                    if (qualityInfo != null) {
                        gazeAngleScore = qualityInfo.getGazeAngleScore();
                        clarityScore = qualityInfo.getClarityScore();
                        integrityScore = qualityInfo.getIntegrityScore();
                        brightnessScore = qualityInfo.getBrightnessScore();
                    }
                    // A frame passes when the gaze, clarity and integrity scores reach their
                    // floors, the brightness score is strictly above its floor, and the overall
                    // quality reaches the minimum. Example: with a brightness floor of 30, a
                    // brightness score of 30 fails.
                    isPass = !(gazeAngleScore < this.minGazeAngleScore.get() || clarityScore < this.minClarityScore.get() || integrityScore < this.minIntegrityScore.get() || brightnessScore <= this.minBrightnessScore.get() || quality < this.minQuality.get());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The duration is recorded even when the call failed; a stored value of 0 or less
                // counts as unset and is replaced.
                long qaDuration = SystemClock.elapsedRealtime() - startTime;
                long maxDuration = this.maxQaDuration.get();
                if (maxDuration <= 0 || qaDuration > maxDuration) {
                    this.maxQaDuration.set(qaDuration);
                }
                if (IrisCaptureState.getInstance().isReady()) {
                    Log.d("IrisMatchCapture", "operationIrisCapture eyeType:" + eyeType + ",isPass:" + isPass + ",quality:" + quality + ",gazeAngleScore:" + gazeAngleScore + ",clarityScore:" + clarityScore + ",integrityScore:" + integrityScore + ",brightnessScore:" + brightnessScore + ",irisCoord:" + outIrisCoord + ",durationTime:" + qaDuration);
                }
            }
            if (feature == null) {
                return;
            }
            // A frame graded after a stop or a pause is discarded without being reported.
            if (!this.running.get() || this.stopped.get()) {
                return;
            }
            int featureImageType = feature.getImageType();
            byte[] irisArray = feature.getIrisArray();
            int width = feature.getWidth();
            int height = feature.getHeight();
            try {
                // Every graded frame is reported, whether or not it passed, before the candidate
                // decision.
                if (this.callback != null && this.running.get() && !this.stopped.get()) {
                    IrisCoord irisCoordCopyFrom = IrisCoord.copyFrom(outIrisCoord);
                    IrisQualityInfo irisQualityInfoCopyFrom = IrisQualityInfo.copyFrom(qualityInfo);
                    IrisQa irisQaObtain = IrisQa.obtain();
                    irisQaObtain.setPass(isPass);
                    irisQaObtain.setEyeType(eyeType);
                    irisQaObtain.setQuality(quality);
                    irisQaObtain.setIrisData(irisArray);
                    irisQaObtain.setImageType(featureImageType);
                    irisQaObtain.setWidth(width);
                    irisQaObtain.setHeight(height);
                    irisQaObtain.setIrisCoord(irisCoordCopyFrom);
                    irisQaObtain.setQualityInfo(irisQualityInfoCopyFrom);
                    this.callback.onMatchCaptureQa(irisQaObtain);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AtomicReference<IrisCapture> atomicReference = eyeType != 0 ? this.matchRight : this.matchLeft;
            IrisCapture irisCapture = atomicReference.get();
            int iMinQuality = this.minQuality.get();
            int iTargetQuality = this.targetQuality.get();
            int highestQuality;
            int highestClarityScore;
            // An existing candidate sets the bar. With no candidate the bar is 0, so a passing
            // frame qualifies when its compared score is above 0.
            if (irisCapture != null) {
                highestQuality = irisCapture.getQuality();
                IrisQualityInfo highestQualityInfo = irisCapture.getQualityInfo();
                highestClarityScore = highestQualityInfo != null ? highestQualityInfo.getClarityScore() : 0;
            } else {
                highestQuality = 0;
                highestClarityScore = 0;
            }
            boolean isUpdate = isPass && quality >= iMinQuality;
            if (isUpdate) {
                // Ties keep the older match. The new frame must be strictly better: by clarity
                // when isExtractFeature() is true, and by quality otherwise.
                isUpdate = IrisCaptureState.getInstance().isExtractFeature() ? clarityScore > highestClarityScore : quality > highestQuality;
            }
            if (IrisCaptureState.getInstance().isReady()) {
                Log.d("IrisMatchCapture", "operationIrisCapture eyeType:" + eyeType + ",isUpdateMatchCapture:" + isUpdate + ",minMatchQuality:" + iMinQuality + ",targetMatchQuality:" + iTargetQuality + ",highestQuality:" + highestQuality + ",highestClarityScore:" + highestClarityScore);
            }
            if (isUpdate) {
                // Coordinates that came with the input frame are kept in preference to the ones
                // the QA call returned.
                IrisCoord irisCoordCopyFrom2 = irisCoord != null ? IrisCoord.copyFrom(irisCoord) : outIrisCoord != null ? IrisCoord.copyFrom(outIrisCoord) : null;
                IrisQualityInfo irisQualityInfoCopyFrom2 = IrisQualityInfo.copyFrom(qualityInfo);
                byte[] irisArray2 = feature.getIrisArray();
                int imageType3 = feature.getImageType();
                int width2 = feature.getWidth();
                int height2 = feature.getHeight();
                // The new candidate carries no feature data, which marks it for extraction in
                // checkAndExtractFeature. The old candidate is recycled only after the slot points
                // at the new one.
                IrisCapture irisCaptureObtain = IrisCapture.obtain(eyeType, quality, irisArray2, imageType3, width2, height2, null, irisCoordCopyFrom2, irisQualityInfoCopyFrom2);
                atomicReference.set(irisCaptureObtain);
                if (irisCapture != null) {
                    irisCapture.recycle();
                }
                boolean zOnMatchCapture = false;
                try {
                    if (this.callback != null && this.running.get() && !this.stopped.get()) {
                        // A true return asks for this eye to be extracted right away. The targeted
                        // check skips the postponing rules of the general check and the
                        // onMatchCaptureExtractFeatureCheck veto.
                        zOnMatchCapture = this.callback.onMatchCapture(IrisCapture.copyFromNonNull(irisCaptureObtain));
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                if (zOnMatchCapture) {
                    checkAndExtractFeature(eyeType);
                    extractChecked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                irisImage.recycle();
                if (feature != null) {
                    feature.recycle();
                }
            } catch (Exception e) {
            }
            if (!extractChecked) {
                checkAndExtractFeature(-1);
            }
        }
    }

    /**
     * iEyeType -1 is a general check from a QA worker, the timer or an addImage with no waiting
     * frames; 0 or 1 comes from onMatchCapture returning true and limits extraction to that eye.
     * When no eye is handed to extraction, the finally block judges the result directly.
     */
    private void checkAndExtractFeature(int iEyeType) {
        if (IrisCaptureState.getInstance().isReady()) {
            Log.d("IrisMatchCapture", "checkAndExtractFeature targetEyeType:" + iEyeType);
        }
        if (!this.running.get()) {
            return;
        }
        // With extraction disabled, the result is judged at once, and checkCaptureResult sees only
        // captures that were already extracted.
        if (!this.doExtractFeature.get()) {
            checkCaptureResult();
            return;
        }
        if (this.stopped.get()) {
            return;
        }
        boolean leftDoExtract = false;
        boolean rightDoExtract = false;
        try {
            IrisCapture leftMatch = this.matchLeft.get();
            IrisCapture rightMatch = this.matchRight.get();
            int leftMatchQuality = 0;
            boolean leftMatchNoFeature = true;
            if (leftMatch != null) {
                leftMatchQuality = leftMatch.getQuality();
                byte[] featureData = leftMatch.getFeatureData();
                leftMatchNoFeature = featureData == null || featureData.length <= 0;
            }
            int rightMatchQuality = 0;
            boolean rightMatchNoFeature = true;
            if (rightMatch != null) {
                rightMatchQuality = rightMatch.getQuality();
                byte[] featureData = rightMatch.getFeatureData();
                rightMatchNoFeature = featureData == null || featureData.length <= 0;
            }
            IrisCapture leftQa = this.qaLeft.get();
            IrisCapture rightQa = this.qaRight.get();
            int leftQaQuality = 0;
            boolean leftHasFeature = false;
            if (leftQa != null) {
                leftQaQuality = leftQa.getQuality();
                byte[] featureData = leftQa.getFeatureData();
                leftHasFeature = featureData != null && featureData.length > 0;
            }
            int rightQaQuality = 0;
            boolean rightHasFeature = false;
            if (rightQa != null) {
                rightQaQuality = rightQa.getQuality();
                byte[] featureData = rightQa.getFeatureData();
                rightHasFeature = featureData != null && featureData.length > 0;
            }
            boolean qaOneOperating = this.qaLeftRunning.get();
            boolean qaTwoOperating = this.qaRightRunning.get();
            boolean needLeft = this.needLeftIris.get();
            boolean needRight = this.needRightIris.get();
            // An eye is an extraction candidate when it has a graded frame without feature data
            // and is still needed.
            leftDoExtract = leftMatch != null && leftMatchNoFeature && needLeft;
            rightDoExtract = rightMatch != null && rightMatchNoFeature && needRight;
            if (IrisCaptureState.getInstance().isReady()) {
                Log.d("IrisMatchCapture", "checkAndExtractFeature isNeedLeftIris:" + needLeft + ",isNeedRightIris:" + needRight + ", isLeftHasFeature:" + leftHasFeature + ",isRightHasFeature:" + rightHasFeature + ",isLeftQaHighestNoFeature:" + leftMatchNoFeature + ",isRightQaHighestNoFeature:" + rightMatchNoFeature + ",isLeftDoExtractFeature:" + leftDoExtract + ",isRightDoExtractFeature:" + rightDoExtract + ",isQaOneOperating:" + qaOneOperating + ",isQaTwoOperating:" + qaTwoOperating);
            }
            if (leftDoExtract || rightDoExtract) {
                long now = SystemClock.elapsedRealtime();
                long timeout = this.captureTimeout.get();
                long startTime = this.captureStartTime.get();
                long duration = now - startTime;
                int iTargetQuality = this.targetQuality.get();
                // Postponing applies only to general checks, and only once both a QA timing and a
                // running clock exist.
                if (iEyeType == -1) {
                    long maxDuration = this.maxQaDuration.get();
                    // Postponing requires room for about two more QA calls. Example: timeout 1000,
                    // longest QA 150 and duration 600 give 900, which is below 1000, so extraction
                    // may wait; at duration 750 the sum is 1050 and extraction goes ahead.
                    if (maxDuration > 0 && startTime > 0) {
                        // postpone extraction while there is still time for better QA images
                        boolean isInDelayRange = duration + (2 * maxDuration) < timeout;
                        int size = (leftDoExtract ? this.qaLeftQueue.size() + 0 : 0) + (rightDoExtract ? this.qaRightQueue.size() : 0);
                        boolean isNeedDoQa = size > 0;
                        if (IrisCaptureState.getInstance().isReady()) {
                            Log.d("IrisMatchCapture", "checkAndExtractFeature isInDelayRange:" + isInDelayRange + ",isNeedDoQa:" + isNeedDoQa + ",captureDurationTime:" + duration + ",captureTimeout:" + timeout + ",maxQaDurationTime:" + maxDuration);
                        }
                        // While frames still wait for a candidate eye, that eye is postponed if
                        // its candidate is below target, since a better frame may still come, or
                        // if its extracted capture already reached the target. Only a candidate at
                        // target, for an eye whose extracted capture is still below target, is
                        // extracted early.
                        if (isInDelayRange && isNeedDoQa) {
                            if (leftDoExtract && (leftMatchQuality < iTargetQuality || leftQaQuality >= iTargetQuality)) {
                                leftDoExtract = false;
                            }
                            if (rightDoExtract && (rightMatchQuality < iTargetQuality || rightQaQuality >= iTargetQuality)) {
                                rightDoExtract = false;
                            }
                        }
                    }
                } else if (iEyeType == 0 || iEyeType == 1) {
                    if (iEyeType == 0) {
                        rightDoExtract = false;
                    }
                    if (iEyeType == 1) {
                        leftDoExtract = false;
                    }
                }
                boolean rightExtractingNow = this.rightExtracting.get();
                boolean leftExtractingNow = this.leftExtracting.get();
                // An eye with an extraction in flight is skipped; that task runs the result check
                // when it finishes.
                if (leftDoExtract && leftExtractingNow) {
                    leftDoExtract = false;
                }
                if (rightDoExtract && rightExtractingNow) {
                    rightDoExtract = false;
                }
                if (IrisCaptureState.getInstance().isReady()) {
                    Log.d("IrisMatchCapture", "checkAndExtractFeature result isLeftDoExtractFeature:" + leftDoExtract + ",isRightDoExtractFeature:" + rightDoExtract);
                }
                // When both eyes are extracted, both QA worker flags are cleared, so the workers
                // exit after their current frame and the two pool threads can take the
                // extractions. The right eye goes first unless it already has an extracted
                // capture.
                if (leftDoExtract && rightDoExtract) {
                    this.qaLeftRunning.set(false);
                    this.qaRightRunning.set(false);
                    if (!rightHasFeature) {
                        doExtractIrisFeature(rightMatch, iEyeType == -1);
                        doExtractIrisFeature(leftMatch, iEyeType == -1);
                    } else {
                        doExtractIrisFeature(leftMatch, iEyeType == -1);
                        doExtractIrisFeature(rightMatch, iEyeType == -1);
                    }
                } else if (leftDoExtract || rightDoExtract) {
                    // When only one eye is extracted and both workers are running, the second
                    // worker is told to stop, so a thread is left for the extraction.
                    if (qaOneOperating && qaTwoOperating) {
                        this.qaRightRunning.set(false);
                    }
                    if (leftDoExtract) {
                        doExtractIrisFeature(leftMatch, iEyeType == -1);
                    } else {
                        doExtractIrisFeature(rightMatch, iEyeType == -1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The check runs here only when neither eye was handed to doExtractIrisFeature; that
            // method runs the check itself when it returns without submitting a task.
            if (!leftDoExtract && !rightDoExtract) {
                checkCaptureResult();
            }
        }
    }

    /**
     * Submits one extraction task for a candidate. Any early return before the submit runs
     * checkCaptureResult, except when this eye is already extracting, because that task will run
     * it. isNotifyCheck, which is true for general checks, lets onMatchCaptureExtractFeatureCheck
     * veto the extraction.
     */
    private void doExtractIrisFeature(final IrisCapture irisCapture, final boolean isNotifyCheck) {
        final int eyeType = irisCapture.getEyeType();
        final int quality = irisCapture.getQuality();
        if (IrisCaptureState.getInstance().isReady()) {
            Log.d("IrisMatchCapture", "doExtractIrisFeature eyeType:" + eyeType + ",quality:" + quality);
        }
        // cleared once the extraction task takes over the result check
        boolean checkResult = true;
        try {
            if (!this.running.get()) {
                return;
            }
            if (!this.doExtractFeature.get()) {
                return;
            }
            if (this.stopped.get()) {
                return;
            }
            byte[] featureData = irisCapture.getFeatureData();
            if (featureData != null && featureData.length > 0) {
                return;
            }
            final AtomicBoolean atomicBoolean;
            if (eyeType == 0) {
                atomicBoolean = this.leftExtracting;
            } else if (eyeType == 1) {
                atomicBoolean = this.rightExtracting;
            } else {
                return;
            }
            if (atomicBoolean.get()) {
                checkResult = false;
                return;
            }
            // These values are read on the calling thread before the task is queued. The task also
            // keeps a reference to the capture so it can write the feature back.
            final byte[] irisArray = irisCapture.getIrisData();
            final int imageType = irisCapture.getImageType();
            final int width = irisCapture.getWidth();
            final int height = irisCapture.getHeight();
            final IrisCoord irisCoord = irisCapture.getIrisCoord();
            IrisQualityInfo qualityInfo = irisCapture.getQualityInfo();
            final int clarityScore = qualityInfo != null ? qualityInfo.getClarityScore() : 0;
            checkResult = false;
            // The flag is raised before the submit, so checks running in the meantime skip this
            // eye and checkCaptureResult waits for it.
            atomicBoolean.set(true);
            ScheduledExecutorService scheduledExecutorService = this.executor;
            scheduledExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After stopCapture the task only clears its flag and runs the check, and
                        // the check returns at once when not running.
                        if (IrisMatchCapture.this.running.get()) {
                            AtomicReference<IrisCapture> atomicReference = eyeType == 0 ? IrisMatchCapture.this.qaLeft : IrisMatchCapture.this.qaRight;
                            IrisCapture currentCapture = atomicReference.get();
                            if (currentCapture != null) {
                                IrisQualityInfo currentQualityInfo = currentCapture.getQualityInfo();
                                // An extracted capture that is at least as clear as this candidate
                                // is kept, and nothing is extracted. Example: a stored clarity of
                                // 40 and a candidate clarity of 40 skip the extraction.
                                if ((currentQualityInfo != null ? currentQualityInfo.getClarityScore() : 0) >= clarityScore) {
                                    return;
                                }
                            }
                            if (IrisMatchCapture.this.doExtractFeature.get() && !IrisMatchCapture.this.stopped.get()) {
                                boolean isExtractFeature = true;
                                try {
                                    // The veto callback gets its own copy. An exception in the
                                    // callback leaves isExtractFeature true, and extraction goes
                                    // ahead.
                                    if (isNotifyCheck && IrisMatchCapture.this.callback != null) {
                                        isExtractFeature = IrisMatchCapture.this.callback.onMatchCaptureExtractFeatureCheck(IrisCapture.copyFromNonNull(irisCapture));
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                } finally {
                                    if (IrisCaptureState.getInstance().isReady()) {
                                        Log.d("IrisMatchCapture", "doExtractIrisFeature eyeType:" + eyeType + ",quality:" + quality + ",inputIrisCoord:" + irisCoord + ",doExtractFeature:" + IrisMatchCapture.this.doExtractFeature + ",isExtractFeature:" + isExtractFeature);
                                    }
                                }
                                if (!isExtractFeature) {
                                    return;
                                }
                                if (IrisCaptureState.getInstance().isReady()) {
                                    Log.d("IrisMatchCapture", "doExtractIrisFeatureStart eyeType:" + eyeType + ",quality:" + quality + ",inputIrisCoord:" + irisCoord + ",doExtractFeature:" + IrisMatchCapture.this.doExtractFeature);
                                }
                                try {
                                    if (IrisMatchCapture.this.callback != null) {
                                        IrisMatchCapture.this.callback.onMatchCaptureExtractFeatureStart(IrisCapture.copyFromNonNull(irisCapture));
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                                long startTime = SystemClock.elapsedRealtime();
                                IrisCapture resultCapture = null;
                                boolean succeed = false;
                                IrisFeature irisFeature = null;
                                try {
                                    if (!IrisMatchCapture.this.doExtractFeature.get()) {
                                        return;
                                    }
                                    int iMinQuality = IrisMatchCapture.this.minQuality.get();
                                    IrisMatchCapture.this.targetQuality.get();
                                    IrisQualityInfo irisQualityInfoObtain = IrisQualityInfo.obtain();
                                    int iFeatureMode = IrisMatchCapture.this.featureMode.get();
                                    int iQaRunMode = IrisMatchCapture.this.qaRunMode.get();
                                    int iQaStandard = IrisMatchCapture.this.qaStandard.get();
                                    // Full extraction with the configured feature mode, passing
                                    // the candidate's stored coordinates when it has them.
                                    IrisFeatureInput irisFeatureInputObtain = IrisFeatureInput.obtain(irisArray, imageType, iFeatureMode, irisQualityInfoObtain, width, height);
                                    if (irisCoord != null) {
                                        irisFeatureInputObtain.setIrisCoord(IrisCoord.copyFrom(irisCoord));
                                    }
                                    irisFeatureInputObtain.setQaRunMode(iQaRunMode);
                                    irisFeatureInputObtain.setQaStandard(iQaStandard);
                                    if (!IrisMatchCapture.this.doExtractFeature.get()) {
                                        irisFeatureInputObtain.recycle();
                                        return;
                                    }
                                    irisFeature = IrisAlgorithmProvider.getInstance().getFeature(irisFeatureInputObtain);
                                    if (irisFeature == null) {
                                        return;
                                    }
                                    int captureQuality = irisCapture.getQuality();
                                    // A candidate below the minimum quality yields no result, even
                                    // when a feature came back.
                                    if (captureQuality < iMinQuality) {
                                        return;
                                    }
                                    byte[] featureArray = irisFeature.getFeatureArray();
                                    IrisCoord outIrisCoord = irisFeature.getIrisCoord();
                                    IrisQualityInfo outQualityInfo = irisFeature.getQualityInfo();
                                    int gazeAngleScore;
                                    int outClarityScore;
                                    int integrityScore;
                                    int brightnessScore;
                                    if (outQualityInfo != null) {
                                        gazeAngleScore = outQualityInfo.getGazeAngleScore();
                                        outClarityScore = outQualityInfo.getClarityScore();
                                        integrityScore = outQualityInfo.getIntegrityScore();
                                        brightnessScore = outQualityInfo.getBrightnessScore();
                                    } else {
                                        gazeAngleScore = 0;
                                        outClarityScore = 0;
                                        integrityScore = 0;
                                        brightnessScore = 0;
                                    }
                                    if (IrisCaptureState.getInstance().isReady()) {
                                        Log.d("IrisMatchCapture", "doExtractIrisFeatureEnd eyeType:" + eyeType + ",qaRunMode:" + iQaRunMode + ",qaStandard:" + iQaStandard + ",featureMode:" + iFeatureMode + ",quality:" + captureQuality + ",gazeAngleScore:" + gazeAngleScore + ",clarityScore:" + outClarityScore + ",integrityScore:" + integrityScore + ",brightnessScore:" + brightnessScore + ",featureMode:" + iFeatureMode + ",feature:" + (featureArray != null) + ",outIrisCoord:" + outIrisCoord + ",durationTime:" + (SystemClock.elapsedRealtime() - startTime));
                                    }
                                    // A missing or empty feature is a failure with no result, so
                                    // no completion callback is sent.
                                    if (featureArray == null || featureArray.length == 0) {
                                        return;
                                    }
                                    succeed = true;
                                    // The feature is written back onto the candidate only while
                                    // the candidate still holds the data array that was sent,
                                    // which marks it as done for later checks.
                                    if (irisArray == irisCapture.getIrisData()) {
                                        irisCapture.setFeatureData(featureArray);
                                        irisCapture.setFeatureMode(iFeatureMode);
                                    }
                                    if (outIrisCoord != null && irisCoord == null) {
                                        irisCapture.setIrisCoord(IrisCoord.copyFromNonNull(outIrisCoord));
                                    }
                                    // After stopCapture the feature stays on the candidate, but no
                                    // extracted capture is stored or reported.
                                    if (!IrisMatchCapture.this.running.get()) {
                                        return;
                                    }
                                    IrisCoord irisCoordCopyFrom = IrisCoord.copyFrom(outIrisCoord);
                                    IrisQualityInfo irisQualityInfoCopyFrom = IrisQualityInfo.copyFrom(outQualityInfo);
                                    IrisCapture irisCaptureObtain = IrisCapture.obtain(eyeType, captureQuality, irisFeature.getIrisArray(), irisFeature.getImageType(), irisFeature.getWidth(), irisFeature.getHeight(), featureArray, irisCoordCopyFrom, irisQualityInfoCopyFrom);
                                    irisCaptureObtain.setFeatureMode(iFeatureMode);
                                    resultCapture = IrisCapture.copyFromNonNull(irisCaptureObtain);
                                    // The new extracted capture replaces the slot's content, the
                                    // previous one is recycled, and a separate copy goes to the
                                    // completion callback.
                                    atomicReference.set(irisCaptureObtain);
                                    if (currentCapture != null) {
                                        currentCapture.recycle();
                                    }
                                } catch (Exception e) {
                                } finally {
                                    try {
                                        // The callback is called only when a result exists, so
                                        // succeed is always true here. It receives the copy, which
                                        // is recycled here when no callback is set.
                                        if (IrisMatchCapture.this.callback != null && resultCapture != null) {
                                            IrisMatchCapture.this.callback.onMatchCaptureExtractFeatureCompleted(resultCapture, succeed);
                                        } else if (resultCapture != null) {
                                            resultCapture.recycle();
                                        }
                                    } catch (Exception e18) {
                                        e18.printStackTrace();
                                    }
                                    if (irisFeature != null) {
                                        irisFeature.recycle();
                                    }
                                }
                            }
                        }
                    } catch (Exception e19) {
                        e19.printStackTrace();
                    } finally {
                        // The flag is cleared before the result check, because checkCaptureResult
                        // waits while any extraction flag is set before the timeout.
                        atomicBoolean.set(false);
                        IrisMatchCapture.this.checkCaptureResult();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkResult) {
                checkCaptureResult();
            }
        }
    }
}
