/*
 * Plain data holder with six public int fields and no behavior.
 */
package com.zalsario;

public class GazeTrackerVR_Phyinfo {

    public int nAngleScreenCamera;
    public int nDisScreenCamera;
    public int nScreenWidthMM;
    public int nScreenHeightMM;
    public int n32CameraProjectHorMM;
    public int n32CameraProjectVerMM;
}
