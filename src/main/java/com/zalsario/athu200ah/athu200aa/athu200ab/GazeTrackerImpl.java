package com.zalsario.athu200ah.athu200aa.athu200ab;

import com.zalsario.GazeTrackerVR;
import com.zalsario.athu200ae.athu200ad.athu200ac.InitParam;
import com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine;
import com.zalsario.athu200ah.athu200aa.athu200aa.ResultCallback;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.athu200ac;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.athu200ad;
import com.zalsario.gazetracker.vr.entity.athu200af;
import com.zalsario.gazetracker.vr.entity.athu200ah;
import com.zalsario.gazetracker.vr.entity.athu200ai;

/**
 * Facade over a delegate. Once the delegate is null, as after release, calls return fixed
 * fallbacks such as -1, null, false or 0.
 */
public class GazeTrackerImpl implements com.zalsario.athu200ah.athu200aa.athu200ac.athu200aa {
    private athu200aa delegate = null;

    private volatile IrEngine irEngine = null;

    /**
     * Order: the delegate receives a string and the core, the license listener is registered, then
     * the IR engine is initialised and handed to the delegate.
     */
    public GazeTrackerImpl(final com.zalsario.gazetracker.vr.config.athu200ab core) {
        delegate = new athu200aa();
        delegate.athu200aa("TrackerI");
        delegate.athu200aa(core);
        com.zalsario.athu200aa.athu200aa.athu200aa.athu200aa().athu200aa(2, createLicenseListener());

        // InitParam is built from two values read from core.
        InitParam initParam = new InitParam(core.athu200ac(), core.athu200ab());
        irEngine = com.zalsario.athu200ae.athu200ad.athu200aa.athu200aa();
        irEngine.init(initParam);
        delegate.athu200aa(irEngine);
    }

    /**
     * The license goes into a shared static field before the thread starts. The callback runs on
     * that new thread, never on the caller's.
     */
    private void applyLicense(final byte[] license, final ResultCallback callback) {
        com.zalsario.gazetracker.vr.constant.athu200aa.athu200aa = license;
        new Thread(new Runnable() {
            public void run() {
                boolean startGaze = false;
                // Success needs a non-null delegate and true from its checks. Any other outcome
                // reports -1.
                if (delegate != null && delegate.athu200aa() && delegate.athu200aa()) {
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

    /**
     * Only a failed license change triggers a reapply, and that reapply has no callback.
     */
    private com.zalsario.athu200aa.athu200aa.athu200ae.athu200aa createLicenseListener() {
        return new com.zalsario.athu200aa.athu200aa.athu200ae.athu200aa() {
            public void onLicenseChanged(boolean success, byte[] license) {
                if (!success) {
                    applyLicense(license, (ResultCallback) null);
                }
            }
        };
    }

    /**
     * A null builder returns null. After release, the builder still has athu200af called before
     * null is returned.
     */
    public athu200af athu200ac(athu200ah builder) {
        if (builder == null) {
            return null;
        }
        if (this.delegate == null) {
            builder.athu200af();
            return null;
        }
        return this.delegate.athu200aa(builder);
    }

    public int athu200ad() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.athu200ab();
    }

    public int athu200ae() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.athu200ak();
    }

    public boolean athu200af() {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.athu200ao();
    }

    /**
     * If the delegate check fails, an empty shared license is refilled from the same singleton the
     * listener was registered with. The check then runs once more.
     */
    public boolean athu200ag() {
        boolean ret = this.delegate != null && this.delegate.athu200ap();
        if (ret) {
            return true;
        }
        byte[] license = com.zalsario.gazetracker.vr.constant.athu200aa.athu200aa;
        if (license == null || license.length == 0) {
            com.zalsario.gazetracker.vr.constant.athu200aa.athu200aa = com.zalsario.athu200aa.athu200aa.athu200aa.athu200aa().athu200ab();
        }
        if (this.delegate != null) {
            ret = this.delegate.athu200aa();
        }
        return ret;
    }

    public CalibratePoint athu200ah() {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.athu200aj();
    }

    /**
     * After release, fallback data is built from -1 and null.
     */
    public CalibrateCompletedPointData getCalibrateCompletedCalibratePointData() {
        if (this.delegate == null) {
            return CalibrateCompletedPointData.obtain(-1, null);
        }
        return this.delegate.athu200af();
    }

    public int getCalibrateCompletedPointCount() {
        if (this.delegate == null) {
            return 0;
        }
        return this.delegate.athu200ag();
    }

    public com.zalsario.gazetracker.vr.entity.athu200ab getCalibrateData() {
        if (this.delegate != null) {
            return this.delegate.athu200ah();
        }
        return new com.zalsario.gazetracker.vr.entity.athu200ab(-1);
    }

    public int getCalibratePointCount() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.athu200ai();
    }

    public int getTrackingType() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.athu200an();
    }

    public boolean isCalibrateCompleted() {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.athu200aq();
    }

    public boolean isPointCalibrateCompleted(float x, float y) {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.athu200aa(x, y);
    }

    public com.zalsario.gazetracker.vr.entity.athu200aa loadBinocularCalibrateData(byte[] leftDat, byte[] rightDat) {
        if (this.delegate != null) {
            return this.delegate.athu200aa(leftDat, rightDat);
        }
        return null;
    }

    public com.zalsario.gazetracker.vr.entity.athu200aa loadCalibrateData(byte[] data) {
        if (this.delegate != null) {
            return this.delegate.athu200aa(data);
        }
        return null;
    }

    /**
     * The delegate is torn down and dropped before the shared singleton is released, and
     * exceptions are printed rather than thrown. Every later call hits the null-delegate
     * fallbacks.
     */
    public void release() {
        try {
            if (this.delegate != null) {
                this.delegate.athu200as();
                this.delegate = null;
            }
            com.zalsario.athu200aa.athu200aa.athu200aa.athu200aa().release();
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    public void setDebugConfig(com.zalsario.gazetracker.vr.config.athu200aa config) {
        if (this.delegate == null) {
            return;
        }
        this.delegate.athu200aa(config);
    }

    /**
     * Levels outside MIN_SMOOTH_LEVEL to MAX_SMOOTH_LEVEL, inclusive, return -1 without reaching
     * the delegate.
     */
    public int setSmoothLevel(int level) {
        if (level <= DefaultConstant.SmoothLevel.MAX_SMOOTH_LEVEL && level >= DefaultConstant.SmoothLevel.MIN_SMOOTH_LEVEL &&
                this.delegate != null) {
            return this.delegate.athu200ac(level);
        }
        return -1;
    }

    public int startCalibrate(int pointNum, float offsetX, float offsetY) {
        if (this.delegate != null) {
            return this.delegate.athu200aa(pointNum, offsetX, offsetY);
        }
        return -1;
    }

    /**
     * A null or empty license from a successful auth counts as failure: the singleton's
     * athu200aa() is called and -1 is reported. Otherwise the license is applied asynchronously.
     */
    public void athu200aa(String license, final ResultCallback callback) {
        com.zalsario.athu200aa.athu200aa.athu200aa.athu200aa().athu200aa(license, new com.zalsario.athu200aa.athu200aa.athu200ac.athu200aa() {
            public void onAuthSucceed(byte[] license) {
                if (license == null || license.length == 0) {
                    com.zalsario.athu200aa.athu200aa.athu200aa.athu200aa().athu200aa();
                    if (callback != null) {
                        callback.onResult(-1, null);
                    }
                    return;
                }
                applyLicense(license, callback);
            }

            // The failure code is dropped, and only the message is passed on with -1.
            public void onAuthFailed(int code, String msg) {
                if (callback != null) {
                    callback.onResult(-1, msg);
                }
            }
        });
    }

    public void athu200aa(final byte[] license, final ResultCallback callback) {
        applyLicense(license, callback);
    }

    public String athu200aa() {
        return GazeTrackerVR.GazeTrackerVRVersion();
    }

    /**
     * A null config returns -1. The value from athu200ab() goes to the delegate as the second
     * argument.
     */
    public int athu200aa(athu200ac config) {
        if (config == null) {
            return -1;
        }
        int time = config.athu200ab();
        if (this.delegate != null) {
            return this.delegate.athu200aa(config.athu200aa(), time);
        }
        return -1;
    }

    public int athu200ac() {
        return this.delegate != null ? this.delegate.athu200ac() : -1;
    }

    public int athu200aa(GazeCalibrateConfig config) {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.athu200aa(config);
    }

    public athu200ai athu200aa(athu200ah builder) {
        if (builder == null) {
            return null;
        }
        if (this.delegate == null) {
            builder.athu200af();
            return null;
        }
        return this.delegate.athu200ac(builder);
    }

    public int athu200ab() {
        if (this.delegate == null) {
            return -1;
        }
        return this.delegate.athu200ae();
    }

    /**
     * Like the other builder methods: null in gives null out, and after release athu200af is still
     * called on the builder.
     */
    public athu200ad athu200ab(athu200ah builder) {
        if (builder == null) {
            return null;
        }
        if (this.delegate == null) {
            builder.athu200af();
            return null;
        }
        return this.delegate.athu200ab(builder);
    }
}
