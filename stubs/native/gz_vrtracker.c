// Stand-in for libgz_vrtracker, the gaze tracking algorithm that com.zalsario.GazeTrackerVR loads first.
// Empty: its JNI functions are in jnigz_vrtracker.c.
