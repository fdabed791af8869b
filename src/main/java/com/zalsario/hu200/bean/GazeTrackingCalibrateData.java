package com.zalsario.hu200.bean;

import com.zalsario.module.vr.fun.gazetracking.bean.CalibrationResult;

/**
 * Built either from a result code or from a calibration byte array. Both go straight to CalibrationResult.
 */
public class GazeTrackingCalibrateData extends CalibrationResult {
    public GazeTrackingCalibrateData(int code) {
        super(code);
    }

    public GazeTrackingCalibrateData(byte[] calibrateData) {
        super(calibrateData);
    }
}
