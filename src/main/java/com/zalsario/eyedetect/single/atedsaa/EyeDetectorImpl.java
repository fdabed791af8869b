/*
 * Runs pupil location on IR images through the native locate library, acting as an IrEngine.
 * init() stores the auth mode. authentication() stores the auth data and tries to open a
 * PupilLocator, then reports the result through the callback. eyeDetect() opens a locator, runs it
 * on the image, and turns the native output into a DetectResult. The authed flag is set on every
 * call to openDetector(), so it reflects the latest attempt to open a locator.
 */
package com.zalsario.eyedetect.single.atedsaa;

import com.zalsario.athu200ae.athu200ad.athu200ab.ResultListener;
import com.zalsario.athu200ae.athu200ad.athu200ac.InitParam;
import com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.eyedetect.single.entity.PupilLocator;
import com.zalsario.locate;
import com.zalsario.locate_input;
import com.zalsario.locate_output;
import com.zalsario.pools.array.ByteArrayPools;

import java.util.concurrent.atomic.AtomicBoolean;

public class EyeDetectorImpl implements IrEngine {
    private AtomicBoolean authed = new AtomicBoolean(false);
    private int authMode = 1;
    private byte[] authData = null;

    /**
     * Clears earlier auth state, so authentication() has to run again before it takes effect.
     */
    @Override
    public void init(InitParam config) {
        this.authData = null;
        this.authed.set(false);
        this.authMode = config.getCode();
    }

    private PupilLocator openDetector() {
        // Returns a locator that passed the isOpen() check, or null. authed mirrors that outcome,
        // and the caller must call recycle() on a non-null result.
        PupilLocator se = PupilLocator.obtain();
        try {
            if (!se.isOpen()) {
                // Runs only when isOpen() is false; the check is repeated afterwards.
                se.open(this.authMode, this.authData);
                if (!se.isOpen()) {
                    se.recycle();
                    se = null;
                }
            }
        } catch (Exception ex) {
            se.recycle();
            se = null;
        }
        this.authed.set(se != null);
        return se;
    }

    /**
     * When the same array reference is passed again, the early return still runs the finally
     * block. The callback is then told the current authed state without a new open attempt.
     */
    @Override
    public void authentication(byte[] auth, ResultListener callback) {
        try {
            if (this.authData == auth) {
                return;
            }
            this.authData = auth;
            PupilLocator se = openDetector();
            if (se != null) {
                se.recycle();
            }
        } catch (Exception ignored) {
        } finally {
            if (callback != null) {
                // Reports 0 when the last open attempt succeeded and 100002 otherwise.
                callback.onResult(this.authed.get() ? 0 : 100002, null);
            }
        }
    }

    /**
     * Returns null for a null image, empty data, a non-positive size, an unopened locator, a
     * non-zero native result, or any exception.
     */
    @Override
    public DetectResult eyeDetect(IrImage src) {
        if (src == null) {
            return null;
        }
        locate_input input = null;
        locate_output output = null;
        byte[] buffer = null;
        try {
            buffer = src.getImageData();
            src.getImageType();
            int width = src.getWidth();
            int height = src.getHeight();
            src.isMirror();
            if (buffer == null || buffer.length == 0) {
                return null;
            }
            if (width <= 0 || height <= 0) {
                return null;
            }
            PupilLocator se = openDetector();
            if (se == null) {
                return null;
            }
            int res = -1;
            try {
                input = locate_input.obtain(width, height, buffer);
                output = locate_output.obtain();
                // If obtaining the input or output or the native run throws, res stays -1 and the
                // method returns null.
                res = locate.LocatePupilLocatorRun(se.getHandle(), input, output);
            } catch (Exception ignored) {
            } finally {
                // The locator goes back to its pool right after the run, whether or not the run
                // succeeded.
                se.recycle();
            }
            if (res == 0) {
                DetectResult result = DetectResult.obtain();
                result.setIrImage(IrImage.copyFromNonNull(src));
                // The pupil center is set only when the native output reports a pupil, but the eye
                // box is always filled in.
                if (output.havePupil == 1) {
                    result.setPupilCenterX(output.f32X);
                    result.setPupilCenterY(output.f32Y);
                }
                result.setEyeLeft(output.n32Left);
                result.setEyeTop(output.n32Top);
                // The native output gives the box as left, top, width and height. For example,
                // left 10 and width 30 give right 40.
                result.setEyeRight(output.n32Left + output.n32Width);
                result.setEyeBottom(output.n32Top + output.n32Height);
                return result;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (input != null) {
                input.recycle();
            }
            if (output != null) {
                output.recycle();
            }
            // The image data array is passed here on every exit after getImageData(), including
            // the early null returns.
            ByteArrayPools.getInstance().recycle(buffer);
        }
    }

    public String getAlgorithmVersion() {
        return locate.LocatePupilLocatorVersion();
    }

    public boolean isAuth() {
        return this.authed.get();
    }

    public void authentication(String auth, ResultListener callback) {
    }

    /**
     * Clears this engine's auth state, then releases the pooled locators through
     * PupilLocator.releaseAll().
     */
    @Override
    public void release() {
        // Restores the field defaults before PupilLocator.releaseAll() runs.
        this.authData = null;
        this.authed.set(false);
        this.authMode = 1;
        PupilLocator.releaseAll();
    }

    public String getVersion() {
        return "1.0.7-SNAPSHOT";
    }
}
