/*
 * Each create call builds a new GazeTrackingImpl and returns it typed as GazeTracker. No instance
 * is cached or shared between calls.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200aa;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ac.GazeTracker;
import com.zalsario.module.vr.fun.gazetracking.atet1gtaa.GazeTrackingImpl;

public class GazeTrackerFactory {

    public static GazeTracker create() {
        return new GazeTrackingImpl();
    }
}
