/*
 * Adapts a GazeTrackerController to the GazeTracker interface: the constructor initializes the
 * controller from a ConfigItem, asks LicenseManager for a license, and gives the controller an
 * IrEngine that SingleEyeDetectorFactory built and init already prepared. Nearly every public
 * method forwards to the controller and returns a sentinel such as -1, false, 0 or null once
 * release has cleared it. License bytes live in the static ByteConstants.bytes, which every
 * instance shares, and applyLicense reports the controller's readiness to a ResultCallback from a
 * new thread. Methods taking an IrImagePair recycle it themselves when no controller is left to
 * take it.
 */
package com.zalsario.athu200ah.athu200aa.athu200ab;

import com.zalsario.GazeTrackerVR;
import com.zalsario.athu200aa.athu200aa.LicenseManager;
import com.zalsario.athu200aa.athu200aa.athu200ac.AuthCallback;
import com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener;
import com.zalsario.athu200ae.athu200ad.SingleEyeDetectorFactory;
import com.zalsario.athu200ae.athu200ad.athu200ac.InitParam;
import com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine;
import com.zalsario.athu200ah.athu200aa.athu200aa.ResultCallback;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.ConfigItem;
import com.zalsario.gazetracker.vr.config.GazeSettings;
import com.zalsario.gazetracker.vr.config.TrackingConfig;
import com.zalsario.gazetracker.vr.constant.ByteConstants;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.ByteBlock;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeResult;
import com.zalsario.gazetracker.vr.entity.GazePredictResult;
import com.zalsario.gazetracker.vr.entity.ImageFramePair;
import com.zalsario.gazetracker.vr.entity.IrImagePair;
import com.zalsario.gazetracker.vr.entity.PooledInt;

public class GazeTrackerImpl implements com.zalsario.athu200ah.athu200aa.athu200ac.GazeTracker {
    /**
     * Cleared by release; each forwarding method checks it first, which is what turns calls made
     * after release into sentinel results.
     */
    private GazeTrackerController delegate = null;

    /**
     * Created and initialized only in the constructor, then shared with the controller as its eye
     * detector.
     */
    private volatile IrEngine irEngine = null;

    public GazeTrackerImpl(final ConfigItem core) {
        delegate = new GazeTrackerController();
        delegate.setTag("TrackerI");
        delegate.initialize(core);
        LicenseManager.getInstance().requestLicense(2, createLicenseListener());

        InitParam initParam = new InitParam(core.getSecond(), core.getLabel());
        irEngine = SingleEyeDetectorFactory.create();
        // The engine is initialized before the controller receives it.
        irEngine.init(initParam);
        delegate.setEyeDetector(irEngine);
    }

    private void applyLicense(final byte[] license, final ResultCallback callback) {
        // The static field is written before the thread starts, and Thread.start makes that write
        // visible to the new thread; the value is also seen by every other instance.
        ByteConstants.bytes = license;
        new Thread(new Runnable() {
            public void run() {
                boolean startGaze = false;
                // Success needs a controller that reports ready; the callback then runs on this
                // background thread, not on the caller's, with 0, and otherwise with -1.
                if (delegate != null && delegate.isReady() && delegate.isReady()) {
                    startGaze = true;
                }
                if (startGaze) {
                    if (callback != null) {
                        callback.onResult(0, null);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResult(-1, null);
                }
            }
        }).start();
    }

    private LicenseListener createLicenseListener() {
        return new LicenseListener() {
            public void onLicenseChanged(boolean success, byte[] license) {
                if (!success) {
                    // Only a failed change is acted on: the given bytes are stored through
                    // applyLicense with no callback, so the readiness result is dropped.
                    applyLicense(license, (ResultCallback) null);
                }
            }
        };
    }

    /**
     * A null builder returns null. After release, the builder is still recycled before null is
     * returned.
     */
    public ImageFramePair getTrackingInfo(IrImagePair builder) {
        if (builder == null) {
            return null;
        }
        if (this.delegate == null) {
            builder.recycle();
            return null;
        }
        return this.delegate.detectEyes(builder);
    }

    public int fetchCalibrateParams() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.fetchCalibrateParams();
    }

    public int getCurrentPointIndex() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.getCurrentPointIndex();
    }

    public boolean isParamsReady() {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isParamsReady();
    }

    /**
     * Checks isSdkReady first; if that is false, it reloads ByteConstants.bytes from getAuthData
     * when the stored license is null or empty, then reports isReady. After release it may still
     * refresh the bytes, but it returns false.
     */
    public boolean isAlgorithmAuth() {
        boolean ret = this.delegate != null && this.delegate.isSdkReady();
        if (ret) {
            return true;
        }
        byte[] license = ByteConstants.bytes;
        if (license == null || license.length == 0) {
            ByteConstants.bytes = LicenseManager.getInstance().getAuthData();
        }
        if (this.delegate != null) {
            ret = this.delegate.isReady();
        }
        return ret;
    }

    public CalibratePoint getCurrentCalibratePoint() {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getCurrentCalibratePoint();
    }

    public CalibrateCompletedPointData getCalibrateCompletedCalibratePointData() {
        if (this.delegate == null) {
            // After release, an object obtained with -1 and null stands in for the data instead of
            // null.
            return CalibrateCompletedPointData.obtain(-1, null);
        }
        return this.delegate.getCompletedPointData();
    }

    public int getCalibrateCompletedPointCount() {
        if (this.delegate == null) {
            return 0;
        }
        return this.delegate.getCalibratedPointCount();
    }

    public ByteBlock getCalibrateData() {
        if (this.delegate != null) {
            return this.delegate.saveParams();
        }
        // After release, a ByteBlock built with -1 comes back rather than null.
        return new ByteBlock(-1);
    }

    public int getCalibratePointCount() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.getCalibratePointCount();
    }

    public int getTrackingType() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.getTrackingType();
    }

    public boolean isCalibrateCompleted() {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isCalibrated();
    }

    public boolean isPointCalibrateCompleted(float x, float y) {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.hasCalibratePoint(x, y);
    }

    public PooledInt loadBinocularCalibrateData(byte[] leftDat, byte[] rightDat) {
        if (this.delegate != null) {
            return this.delegate.loadParams(leftDat, rightDat);
        }
        return null;
    }

    public PooledInt loadCalibrateData(byte[] data) {
        if (this.delegate != null) {
            return this.delegate.loadParams(data);
        }
        return null;
    }

    /**
     * Resets the controller before dropping it, then releases the shared LicenseManager instance;
     * a second call skips the controller but releases the manager again. Exceptions are printed,
     * not thrown.
     */
    public void release() {
        try {
            if (this.delegate != null) {
                this.delegate.reset();
                this.delegate = null;
            }
            LicenseManager.getInstance().release();
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    public void setDebugConfig(GazeSettings config) {
        if (this.delegate == null) {
            return;
        }
        this.delegate.setImageSaveConfig(config);
    }

    public int setSmoothLevel(int level) {
        // Levels outside DefaultConstant's MIN to MAX range return -1 without reaching the
        // controller, and so does a released tracker.
        if (level <= DefaultConstant.SmoothLevel.MAX_SMOOTH_LEVEL && level >= DefaultConstant.SmoothLevel.MIN_SMOOTH_LEVEL &&
                this.delegate != null) {
            return this.delegate.setSmoothLevel(level);
        }
        return -1;
    }

    public int startCalibrate(int pointNum, float offsetX, float offsetY) {
        if (this.delegate != null) {
            return this.delegate.startOnePoint(pointNum, offsetX, offsetY);
        }
        return -1;
    }

    /**
     * A null or empty license from a successful auth counts as failure: the singleton's
     * init() is called and -1 is reported. Otherwise the license is applied asynchronously.
     */
    public void authentication(String license, final ResultCallback callback) {
        LicenseManager.getInstance().authenticate(license, new AuthCallback() {
            public void onAuthSucceed(byte[] license) {
                if (license == null || license.length == 0) {
                    LicenseManager.getInstance().init();
                    if (callback != null) {
                        callback.onResult(-1, null);
                    }
                    return;
                }
                // A usable license goes to applyLicense, so the callback fires later from that
                // method's background thread.
                applyLicense(license, callback);
            }

            public void onAuthFailed(int code, String msg) {
                if (callback != null) {
                    // Failures pass the manager's message through, together with -1.
                    callback.onResult(-1, msg);
                }
            }
        });
    }

    /**
     * Skips LicenseManager entirely: the bytes, even null, are stored in ByteConstants.bytes and
     * readiness is reported asynchronously.
     */
    public void authentication(final byte[] license, final ResultCallback callback) {
        applyLicense(license, callback);
    }

    public String getVersion() {
        return GazeTrackerVR.GazeTrackerVRVersion();
    }

    /**
     * A null config returns -1. The value from getTrackingType() goes to the delegate as the
     * second argument.
     */
    public int init(TrackingConfig config) {
        if (config == null) {
            return -1;
        }
        int time = config.getTrackingType();
        if (this.delegate != null) {
            return this.delegate.startCalibrate(config.getLevel(), time);
        }
        return -1;
    }

    public int resetCalibrate() {
        return this.delegate != null ? this.delegate.resetCalibrate() : -1;
    }

    /**
     * Unlike init(TrackingConfig), a null config is passed on to the controller here.
     */
    public int init(GazeCalibrateConfig config) {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.setCalibrateConfig(config);
    }

    /**
     * Handles the builder the same way as getTrackingInfo, recycling it after release, but routes
     * it to gazePredict.
     */
    public GazePredictResult getGazeInfo(IrImagePair builder) {
        if (builder == null) {
            return null;
        }
        if (this.delegate == null) {
            builder.recycle();
            return null;
        }
        return this.delegate.gazePredict(builder);
    }

    public int clearCalibratePoints() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.clearCalibratePoints();
    }

    /**
     * Like the other builder methods: null in gives null out, and after release the builder is
     * still recycled.
     */
    public CalibrateEyeResult getTrackingData(IrImagePair builder) {
        if (builder == null) {
            return null;
        }
        if (this.delegate == null) {
            builder.recycle();
            return null;
        }
        return this.delegate.processCalibrate(builder);
    }
}
