package com.zalsario.hu200.bean;

import com.zalsario.module.vr.fun.gazetracking.bean.StatusResult;

/**
 * Built from a load type, with or without a file path. Both go straight to StatusResult.
 */
public class GazeTrackingCalibrateDataLoad extends StatusResult {
    public GazeTrackingCalibrateDataLoad(int loadDataType) {
        super(loadDataType);
    }

    public GazeTrackingCalibrateDataLoad(int loadDataType, String loadDataFilePath) {
        super(loadDataType, loadDataFilePath);
    }
}
