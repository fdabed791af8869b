// Stand-in for libjnigz_vrtracker, the JNI side of the licensed gaze tracker (com.zalsario.GazeTrackerVR).
// The stand-in eye module gives no licence, so GazeTrackerVROpen always refuses (-1, a failure handle)
// and every call that takes a tracker answers -1. The version and the image flip are plain.
#include <jni.h>

#define NO_TRACKER -1

JNIEXPORT jstring JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "gz_vrtracker-standin-1.0.0");
}

// Mirrors the width x height luma plane of data left to right, in place.
JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRHorizontalFlipPlane(JNIEnv *env, jclass c, jbyteArray data,
        jint width, jint height) {
    if (data == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < (jlong) width * height) {
        return -1;
    }
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    for (int y = 0; y < height; y++) {
        jbyte *row = p + (long) y * width;
        for (int l = 0, r = width - 1; l < r; l++, r--) {
            jbyte t = row[l];
            row[l] = row[r];
            row[r] = t;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, p, 0);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVROpen(JNIEnv *env, jclass c, jstring workdir, jint width,
        jint height, jint cameraPrj, jbyteArray key, jint length, jobjectArray predr) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRConfig(JNIEnv *env, jclass c, jlong tracker, jint left, jint right) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVREyeDet(JNIEnv *env, jclass c, jlong tracker, jobject input,
        jobject left, jobject right) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRPredict(JNIEnv *env, jclass c, jlong tracker, jobject input,
        jobject output) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateReset(JNIEnv *env, jclass c, jlong tracker) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateStartOnePoint(JNIEnv *env, jclass c, jlong tracker,
        jobject point) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateProcessOnePoint(JNIEnv *env, jclass c, jlong tracker,
        jobject input, jobject output) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateGetParams(JNIEnv *env, jclass c, jlong tracker) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateLoadLRParams(JNIEnv *env, jclass c, jlong tracker,
        jbyteArray left, jbyteArray right) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateLoadParams(JNIEnv *env, jclass c, jlong tracker,
        jbyteArray params) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerParseParams(JNIEnv *env, jclass c, jlong tracker, jobject params) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRCalibrateSaveParams(JNIEnv *env, jclass c, jlong tracker,
        jbyteArray params) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRClose(JNIEnv *env, jclass c, jlong tracker) {
    return NO_TRACKER;
}

JNIEXPORT jint JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerGetFeatureLength(JNIEnv *env, jclass c, jlong tracker) {
    return NO_TRACKER;
}

// The screen-to-camera mapping is the tracker's: without one the output point is left as it is.
JNIEXPORT void JNICALL Java_com_zalsario_GazeTrackerVR_GazeTrackerVRFromScreenToCamera(JNIEnv *env, jclass c, jobject point,
        jobject point3d) {
}
