// Stand-in for libpupilLocate, the pupil locator algorithm that com.zalsario.locate loads first.
// Empty: its JNI functions are in jni_pupilLocate.c.
