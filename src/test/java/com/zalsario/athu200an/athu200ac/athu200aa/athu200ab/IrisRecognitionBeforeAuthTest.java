package com.zalsario.athu200an.athu200ac.athu200aa.athu200ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.zalsario.athu200aa.athu200aa.LicenseManager;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ac.IrisAlgorithm;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.iris.algorithm.atirab.IrisRegisterCapture;
import com.zalsario.iris.algorithm.atirab.IrisRegisterHandler;
import com.zalsario.iris.algorithm.config.IrisAlgorithmConfig;
import com.zalsario.iris.algorithm.config.IrisCaptureState;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.constants.StatusCode;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The iris function as Hu200Module builds it, with no licence on the device: the licence check
 * refuses, and everything behind it answers the refusal. No native library is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisRecognitionBeforeAuthTest {

    private IrisAlgorithm function;

    @Before
    public void createFunction() {
        // Only the server sync is off; the local licence store is still read, and it is empty.
        LicenseManager.setEnabled(false);
        function = IrisAlgorithmFactory.create();
    }

    @After
    public void destroyFunction() {
        function.destroy();
    }

    @Test
    public void capturesStartedBeforeAuthorizationAnswerTheRefusalCode() {
        assertEquals(0, function.init(new IrisAlgorithmConfig(4, 2, 1)).getCode());
        assertFalse(function.isAlgorithmAuth());

        // The module hands over no licence, so authentication fails.
        final int[] authCode = {-100};
        function.authentication(null, (code, msg) -> authCode[0] = code);
        assertEquals(StatusCode.ERROR_AUTHENTICATION_FAILED, authCode[0]);

        assertEquals(StatusCode.ERROR_UNAUTHORIZED, function.startIrisRegisterCapture(new IrisRegisterCaptureParam(2), 3));
        assertEquals(StatusCode.ERROR_UNAUTHORIZED, function.startIrisMatchCapture(new IrisMatchCaptureParam(1000, 35, 60), 4));
        assertEquals(StatusCode.ERROR_UNAUTHORIZED, function.startIrisQa());
        assertEquals(StatusCode.ERROR_UNAUTHORIZED, function.setIrisRegisterConfig(new IrisRegisterConfig(3, 2)));

        // With no session started, frames are not wanted, and a pair handed in anyway stays with
        // the caller.
        assertFalse(function.isReceiveDualIrisImage());
        IrisImage left = IrisImage.obtain(1, 0, new byte[]{1, 2, 3, 4}, 2, 2);
        IrisImage right = IrisImage.obtain(1, 1, new byte[]{1, 2, 3, 4}, 2, 2);
        assertTrue(function.dualIrisImageReceive(left, right));
    }

    @Test
    public void registerConfigRefusedWithoutLicenceIsNotKept() {
        IrisRegisterHandler handler = new IrisRegisterHandler();
        IrisRegisterConfig config = new IrisRegisterConfig(3, 2);
        assertEquals(StatusCode.ERROR_UNINITIALIZED, handler.setConfig(config));

        handler.init();
        assertEquals(StatusCode.ERROR_UNAUTHORIZED, handler.setConfig(config));
        // Still counted as changed, so the next register capture start applies it again.
        assertTrue(handler.isConfigChanged(config));
        handler.release();
    }

    @Test
    public void registerAttemptPausedAndResumedKeepsTheTimeItHadUsed() {
        IrisRegisterCapture capture = new IrisRegisterCapture();
        assertEquals(0, capture.start());
        // behind the licence check: an attempt with a 10 s timeout is running and its timing has begun
        ReflectionHelpers.<AtomicLong>getField(capture, "timeout").set(10000);
        ReflectionHelpers.<AtomicBoolean>getField(capture, "running").set(true);
        AtomicLong startTime = ReflectionHelpers.getField(capture, "registerStartTime");
        startTime.set(SystemClock.elapsedRealtime());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        capture.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        capture.resumeRegister();
        assertEquals(4000, SystemClock.elapsedRealtime() - startTime.get());
        capture.stop();
    }

    @Test
    public void captureQualityWeighsClarityMostAndNeedsEveryScore() {
        IrisCaptureState state = IrisCaptureState.getInstance();
        IrisQualityInfo quality = IrisQualityInfo.obtain();
        quality.setGazeAngleScore(80);
        quality.setBrightnessScore(60);
        quality.setIntegrityScore(90);
        quality.setClarityScore(75);
        // 80 * 0.075 + 60 * 0.075 + 90 * 0.15 + 75 * 0.7 = 76.5
        assertEquals(76, state.computeQualityScore(quality));

        quality.setBrightnessScore(0);
        assertEquals(0, state.computeQualityScore(quality));

        quality.setGazeAngleScore(200);
        quality.setBrightnessScore(200);
        quality.setIntegrityScore(200);
        quality.setClarityScore(200);
        assertEquals(100, state.computeQualityScore(quality));
    }
}
