/*
 * Carries a calibration outcome: either a bare status code with no data, or calibration bytes
 * paired with a code of 0.
 */
package com.zalsario.module.vr.fun.gazetracking.bean;

public class CalibrationResult {
    private final int code;
    private byte[] calibrateData;
    public CalibrationResult(int code){
        this.code = code;
    }
    public CalibrationResult(byte[] calibrateData){
        // The data constructor always reports code 0, so a caller cannot attach bytes to any other
        // code.
        this.code = 0;
        this.calibrateData = calibrateData;
    }

    public byte[] getCalibrateData() {
        return calibrateData;
    }

    public int getCode() {
        return code;
    }
}
