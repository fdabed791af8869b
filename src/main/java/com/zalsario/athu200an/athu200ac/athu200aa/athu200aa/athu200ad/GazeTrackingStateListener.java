package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ad;

import com.zalsario.gazetracker.vr.config.athu200ac;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

public interface GazeTrackingStateListener {

    void onGazeTrackingStateChanged(GazeTrackingState gazeTrackingState);

    void onGazeTrackingSmoothLevelChanged(int level);

    void onConfigChanged(athu200ac gazeTrackingConfig);
}
