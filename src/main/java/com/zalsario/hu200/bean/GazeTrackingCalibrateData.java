package com.zalsario.hu200.bean;

import com.zalsario.module.vr.fun.gazetracking.bean.athu200aa;

/**
 * Built either from a width or from a calibration byte array. Both go straight to athu200aa.
 */
public class GazeTrackingCalibrateData extends athu200aa {
    public GazeTrackingCalibrateData(int width) {
        super(width);
    }

    public GazeTrackingCalibrateData(byte[] calibrateData) {
        super(calibrateData);
    }
}
