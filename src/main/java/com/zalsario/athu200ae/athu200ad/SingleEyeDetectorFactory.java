/*
 * Static factory whose create builds a new EyeDetectorImpl, typed as IrEngine, on every call.
 */
package com.zalsario.athu200ae.athu200ad;

import com.zalsario.athu200ae.athu200ad.athu200ad.IrEngine;
import com.zalsario.eyedetect.single.atedsaa.EyeDetectorImpl;

public class SingleEyeDetectorFactory {

    public static IrEngine create () {
        return new EyeDetectorImpl();
    }
}
