/*
 * Runs native eye detection on one frame and turns the native output into a pooled
 * EyeDetectResult. eyeDetect copies width, height and bytes out of the FrameBuffer and recycles
 * the frame. It then opens a pooled handle for the current sequence number, runs the native call
 * on pooled input and output objects, and builds Rects for each eye box whose coordinates are all
 * non-negative. The method returns null for a missing or empty frame, a failed open, a nonzero
 * native code or no usable eye. Every pooled object it obtains is recycled before it returns.
 * destroy releases the native info classes and the handle, frame and result pools.
 */
package com.zalsario.eyedetect.atedaa;

import android.graphics.Rect;

import com.zalsario.athu200ae.athu200ab.EyeDetectHelper;
import com.zalsario.eyedect;
import com.zalsario.eyedetect.entity.EyeDetectHandle;
import com.zalsario.eyedetect.entity.EyeDetectResult;
import com.zalsario.eyedetect.entity.FrameBuffer;
import com.zalsario.eyeinputinfo;
import com.zalsario.eyeoutputinfo;

import java.util.concurrent.atomic.AtomicInteger;

public class EyeDetector implements com.zalsario.athu200ae.athu200ac.EyeDetector {
    /**
     * Starts at 1 and is read on each call, then passed to ensureOpened.
     */
    private volatile AtomicInteger sequence = new AtomicInteger(1);

    public void destroy() {
        // All steps share one try, so an exception stops the remaining releases; the error is
        // printed, not thrown.
        try {
            eyeoutputinfo.destroy();
            eyeinputinfo.destroy();
            EyeDetectHandle.releaseAll();
            FrameBuffer.releaseAll();
            EyeDetectResult.releaseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public EyeDetectResult eyeDetect(FrameBuffer context) {
        // Remains null unless the native call returns 0 and at least one eye box is accepted.
        EyeDetectResult detectResult = null;
        if (context == null) {
            return null;
        } else {
            byte[] image = null;
            int width = 0;
            int height = 0;

            // Fields are copied into locals before the finally recycles the frame. If getData
            // throws, image stays null and the method returns null.
            try {
                width = context.getWidth();
                height = context.getHeight();
                image = context.getData();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.recycle();
            }

            // e.g. width 640 with height 0, or an empty byte array, returns null without obtaining
            // a handle.
            if (width != 0 && height != 0 && image != null && image.length != 0) {
                EyeDetectHandle instance = EyeDetectHandle.obtain();
                int seq = this.sequence.get();
                eyeinputinfo eyeInputInfo = null;
                eyeoutputinfo eyeOutputInfo = null;
                try {
                    // When this check is false, no detection runs and null is returned; the
                    // finally block still recycles the handle.
                    if (instance.ensureOpened(seq)) {
                        long handle = instance.getHandle();
                        eyeInputInfo = eyeinputinfo.obtain(width, height, image);
                        eyeOutputInfo = eyeoutputinfo.obtain();
                        // Return code 0 means success; any other code leaves detectResult null.
                        int ret = eyedect.MMEyeDetRun(handle, eyeInputInfo, eyeOutputInfo);
                        if (0 == ret) {
                            int eyesCount = 0;
                            Rect mLeftEye = null;
                            Rect mRightEye = null;
                            // A box is kept only if all four coordinates are >= 0; e.g. nLLeft =
                            // -1 drops the left eye entirely.
                            if (eyeOutputInfo.nLLeft >= 0 && eyeOutputInfo.nLTop >= 0 && eyeOutputInfo.nLRight >= 0 && eyeOutputInfo.nLBottom >= 0) {
                                mLeftEye = new Rect(eyeOutputInfo.nLLeft, eyeOutputInfo.nLTop, eyeOutputInfo.nLRight, eyeOutputInfo.nLBottom);
                            }

                            if (eyeOutputInfo.nRLeft >= 0 && eyeOutputInfo.nRTop >= 0 && eyeOutputInfo.nRRight >= 0 && eyeOutputInfo.nRBottom >= 0) {
                                mRightEye = new Rect(eyeOutputInfo.nRLeft, eyeOutputInfo.nRTop, eyeOutputInfo.nRRight, eyeOutputInfo.nRBottom);
                            }

                            // eyesCount is 2 for both eyes, 1 for either one alone, and 0 for
                            // none. With 0, no result is taken from the pool.
                            if (mLeftEye != null && mRightEye != null) {
                                eyesCount = 2;
                            } else if (mLeftEye != null || mRightEye != null) {
                                eyesCount = 1;
                            }

                            if (eyesCount != 0) {
                                detectResult = EyeDetectResult.obtain(eyesCount, mLeftEye, mRightEye);
                                // Eyelid open degrees are copied straight from the native output
                                // for both sides, whichever eyes were found.
                                detectResult.setLeftEyelidOpenDegree(eyeOutputInfo.leftEyelidOpenDegree);
                                detectResult.setRightEyelidOpenDegree(eyeOutputInfo.rightEyelidOpenDegree);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are printed and swallowed. The method then returns whatever
                    // detectResult holds, which is null unless it was already obtained.
                    e.printStackTrace();
                } finally {
                    // The handle is recycled first, then native input and output objects are recycled only if
                    // they were obtained.
                    instance.recycle();
                    // Input and output may never have been obtained, because ensureOpened failed
                    // or an earlier step threw, hence the null checks.
                    if (eyeInputInfo != null) {
                        eyeInputInfo.recycle();
                    }

                    if (eyeOutputInfo != null) {
                        eyeOutputInfo.recycle();
                    }

                }

                return detectResult;
            } else {
                return null;
            }
        }
    }

    public String getVersion() {
        // Stays null and is returned as null if the native call throws.
        String version = null;

        try {
            version = eyedect.MMEyeGetversion();
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }

    public void setEyeDetectConfig(EyeDetectHelper config) {
        throw new NullPointerException();
    }
}
