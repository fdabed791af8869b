// Stand-in for libeyeiris_detect, the eye detection algorithm that com.zalsario.eyedect loads.
// Empty: its JNI functions are in jni_eye_detect.c.
