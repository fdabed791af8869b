/*
 * Checks how the gaze tracker and the pupil locator behave without a licence: init succeeds,
 * authentication is refused, and calls behind the licence answer refusal codes without changing
 * state. Each test builds a fresh tracker with server sync off and ByteConstants.bytes cleared,
 * and destroys it afterwards. The authenticate helper turns the tracker's callback into a return
 * value by waiting on a latch. The codes expected are 3 before init, 20006 for refused
 * authentication, 20005 for a refused config, 20001 for calibration, tracking and calibration
 * load, and 100002 from the pupil locator.
 */
package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsario.athu200aa.athu200aa.LicenseManager;
import com.zalsario.athu200ae.athu200ad.SingleEyeDetectorFactory;
import com.zalsario.athu200ae.athu200ad.athu200ac.InitParam;
import com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200aa.GazeTrackerFactory;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ac.GazeTracker;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.gazetracker.vr.config.ConfigItem;
import com.zalsario.gazetracker.vr.config.TrackingConfig;
import com.zalsario.gazetracker.vr.constant.ByteConstants;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gaze function as Hu200Module makes it (GazeTrackerFactory, init with smooth level, NPU type,
 * library dir and 1) and the pupil locator as initIrEchoEyeDetectConfig makes it, with the stand-in
 * module, which gives no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class GazeTrackingLicenceTest {

    private GazeTracker tracker;

    @Before
    public void setUp() {
        // no licence server sync from the tests; the licence the tracker holds is process-wide
        LicenseManager.setEnabled(false);
        // ByteConstants.bytes is static, so it is reset here to keep a value from an earlier test
        // in the same JVM from carrying over.
        ByteConstants.bytes = null;
        tracker = GazeTrackerFactory.create();
    }

    @After
    public void tearDown() {
        tracker.destroy();
    }

    @Test
    public void initThenAuthWithoutModuleLicenceIsRefused() throws Exception {
        init();
        assertEquals(GazeTrackingState.IDLE, tracker.getGazeTrackingState());
        assertEquals(20006, authenticate(null));
        assertFalse(tracker.isAlgorithmAuth());
    }

    @Test
    public void unlicensedTrackerRefusesConfigAndCalibrateAnswers20001() {
        init();
        assertEquals(20005, tracker.setGazeTrackingConfig(new TrackingConfig(9, DefaultConstant.TrackingType.DOUBLE)).getCode());
        assertEquals(20001, tracker.startCalibrate(0, 0.5f, 0.5f).getCode());
        assertEquals(20001, tracker.startGazeTracking().getCode());
        assertEquals(20001, tracker.loadCalibrateData(new byte[]{1}).getCode());
        assertNull(tracker.getCalibrateData());
        assertEquals(GazeTrackingState.IDLE, tracker.getGazeTrackingState());
    }

    @Test
    public void callsBeforeInitAnswer3() throws Exception {
        // Before init, even authenticate answers 3 through its callback, so the latch still counts
        // down.
        assertEquals(3, tracker.startCalibrate(0, 0.5f, 0.5f).getCode());
        assertEquals(3, authenticate(null));
    }

    @Test
    public void pupilLocatorWithoutLicenceIsRefusedAndDetectsNothing() {
        IrEngine detector = SingleEyeDetectorFactory.create();
        detector.init(new InitParam(4, "/"));
        AtomicInteger code = new AtomicInteger();
        // The licence is an empty array. The code is read right after the call, so the refusal is
        // expected to be reported synchronously.
        detector.authentication(new byte[0], (result, data) -> code.set(result));
        assertEquals(100002, code.get());
        // A 64 by 48 frame of zero bytes. Without a licence, eyeDetect gives null.
        assertNull(detector.eyeDetect(IrImage.obtain(1, new byte[64 * 48], 64, 48)));
        detector.release();
    }

    private void init() {
        // Every test that needs an initialised tracker goes through here, and init must answer 0
        // or the test stops.
        assertEquals(0, tracker.init(new ConfigItem(10, 4, "/", 1)).getCode());
    }

    private int authenticate(byte[] licence) throws InterruptedException {
        // The code starts at Integer.MIN_VALUE, so a callback that never fired cannot pass as a
        // real code. The latch wait fails the test after 10 s instead of hanging.
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        CountDownLatch done = new CountDownLatch(1);
        tracker.authentication(licence, (result, description) -> {
            code.set(result);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code.get();
    }
}
