/*
 * Mutable debug options for gaze tracking: a folder for saved images, plus two switches for saving
 * calibration images and images from calibration exceptions. Both switches start off.
 */
package com.zalsario.hu200.config;

public class GazeTrackingDebugConfig {
    /**
     * Stays null until setSaveFolder is called. The setter stores any value, null included,
     * without checks.
     */
    private String saveFolder = null;
    private boolean saveCalibrationImageEnable = false;
    private boolean saveCalibrationExceptionImageEnable = false;

    public String getSaveFolder() {
        return saveFolder;
    }

    public boolean isSaveCalibrationExceptionImageEnable() {
        return saveCalibrationExceptionImageEnable;
    }

    public boolean isSaveCalibrationImageEnable() {
        return saveCalibrationImageEnable;
    }

    public void setSaveCalibrationExceptionImageEnable(boolean saveCalibrationExceptionImageEnable) {
        this.saveCalibrationExceptionImageEnable = saveCalibrationExceptionImageEnable;
    }

    public void setSaveCalibrationImageEnable(boolean saveCalibrationImageEnable) {
        this.saveCalibrationImageEnable = saveCalibrationImageEnable;
    }

    public void setSaveFolder(String saveFolder) {
        this.saveFolder = saveFolder;
    }
}
