package com.zalsario.hu200.bean;

import com.zalsario.module.vr.fun.gazetracking.bean.athu200ab;

/**
 * Built from a load type, with or without a file path. Both go straight to athu200ab.
 */
public class GazeTrackingCalibrateDataLoad extends athu200ab {
    public GazeTrackingCalibrateDataLoad(int loadDataType) {
        super(loadDataType);
    }

    public GazeTrackingCalibrateDataLoad(int loadDataType, String loadDataFilePath) {
        super(loadDataType, loadDataFilePath);
    }
}
