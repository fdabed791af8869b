/*
 * Tracking settings: a level and a tracking type taken from the DefaultConstant.TrackingType
 * values. There are no setters, so the values change only through the constructor or reset.
 */
package com.zalsario.gazetracker.vr.config;

import com.zalsario.gazetracker.vr.constant.DefaultConstant;

/**
 * 注视点跟踪配置信息
 */
public class TrackingConfig
{

    private int level;

    /**
     * 跟踪设置参数
     */
    private int trackingType;

    private TrackingConfig()
    {
        // The public constructor runs this first and then overwrites both fields. The defaults,
        // level 9 and type DOUBLE (0), therefore hold only after an explicit reset.
        reset();
    }

    public TrackingConfig(int level, int trackingType)
    {
        this();
        this.level = level;
        this.trackingType = trackingType;
    }

    public int getLevel()
    {
        return level;
    }

    public int getTrackingType()
    {
        return trackingType;
    }

    public void reset()
    {
        level = 9;
        trackingType = DefaultConstant.TrackingType.DOUBLE;
    }
}
