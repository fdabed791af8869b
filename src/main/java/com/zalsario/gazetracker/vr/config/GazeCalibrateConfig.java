/*
 * Holds the gaze judge level used for calibration, starting at the DefaultConstant default of 0,
 * to which reset restores it. copyTo copies the level into another config and does nothing when
 * the target is null. The setter stores any int as given.
 */
package com.zalsario.gazetracker.vr.config;

import com.zalsario.gazetracker.vr.constant.DefaultConstant;

public class GazeCalibrateConfig {

    /**
     * 视线判定等级
     */
    private int gazeJudgeLevel;

    public GazeCalibrateConfig() {
        reset();
    }

    /**
     * 将本对象的配置值复制到目标对象中
     *
     * @param target 目标对象
     */
    public void copyTo(GazeCalibrateConfig target) {
        if (target == null) {
            return;
        }
        target.gazeJudgeLevel = gazeJudgeLevel;
    }

    public int getGazeJudgeLevel() {
        return gazeJudgeLevel;
    }

    public void reset() {
        gazeJudgeLevel = DefaultConstant.DEFAULT_GAZE_CALIBRATION_GAZE_JUDGE_LEVEL;
    }

    public void setGazeJudgeLevel(int gazeJudgeLevel) {
        this.gazeJudgeLevel = gazeJudgeLevel;
    }

    @Override
    public String toString() {
        return "GazeCalibrateConfig{" +
                "gazeJudgeLevel=" + gazeJudgeLevel +
                '}';
    }
}
