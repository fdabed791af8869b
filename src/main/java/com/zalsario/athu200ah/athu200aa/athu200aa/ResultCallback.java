/*
 * Receives a status code and an optional message; GazeTrackerImpl sends 0 for success and -1 for
 * failure.
 */
package com.zalsario.athu200ah.athu200aa.athu200aa;

public interface ResultCallback {
    void onResult(int result, String str);
}
