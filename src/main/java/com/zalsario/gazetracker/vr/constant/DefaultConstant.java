/*
 * Defaults and ranges for configuration items. The tracking types are 0 for both eyes averaged, 1
 * for the left eye and 2 for the right eye. The smoothing level runs from 3 to 15 and the gaze
 * judge level from 0 to 3.
 */
package com.zalsario.gazetracker.vr.constant;

/**
 * 类名：DefaultConstant 功能：用来保存各种配置项的默认值的常量类，方便维护
 */
public class DefaultConstant {

    // 视线追踪EH 相关
    /**
     * 跟踪参数取值范围
     */
    public static class TrackingType
    {
        /**
         * 单眼左眼跟踪
         */
        public static int LEFT = 1;
        /**
         * 单眼右眼跟踪
         */
        public static int RIGHT = 2;
        /**
         * 双眼平均跟踪
         */
        public static int DOUBLE = 0;
    }

    /**
     * Like TrackingType, these fields are public static but not final, so any code can reassign
     * them at runtime; only the default at the bottom is final.
     */
    public static class SmoothLevel
    {
        /**
         * 滤波等级
         */
        public static int MIN_SMOOTH_LEVEL = 3;

        /**
         * 滤波等级
         */
        public static int MAX_SMOOTH_LEVEL = 15;
    }


    public static class GazeJudgeLevel {
        /**
         * 视线判定等级 最小
         */
        public static int MIN_LEVEL = 0;

        /**
         * 视线判定等级 最大
         */
        public static int MAX_LEVEL = 3;
    }

    // 视线标定 相关
    /**
     * 视线判定等级
     */
    public static final int
            DEFAULT_GAZE_CALIBRATION_GAZE_JUDGE_LEVEL = 0;
}
