/*
 * Listens for gaze tracking changes. It is notified when the tracking state, the smoothing level
 * or the TrackingConfig changes.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ad;

import com.zalsario.gazetracker.vr.config.TrackingConfig;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

public interface GazeTrackingStateListener {

    void onGazeTrackingStateChanged(GazeTrackingState gazeTrackingState);

    void onGazeTrackingSmoothLevelChanged(int level);

    void onConfigChanged(TrackingConfig gazeTrackingConfig);
}
