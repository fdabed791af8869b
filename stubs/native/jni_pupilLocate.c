// Stand-in for libjni_pupilLocate, the JNI side of the licensed pupil locator (com.zalsario.locate).
// The stand-in eye module gives no licence, so LocatePupilLocatorOpen always refuses (-1, a failure
// handle) and the calls that take a locator answer -1.
#include <jni.h>

#define NO_LOCATOR -1

JNIEXPORT jlong JNICALL Java_com_zalsario_locate_LocatePupilLocatorOpen(JNIEnv *env, jclass c, jstring param, jint modelDataLen,
        jbyteArray netInfo, jint sn, jobjectArray nn) {
    return NO_LOCATOR;
}

JNIEXPORT jint JNICALL Java_com_zalsario_locate_LocatePupilLocatorRun(JNIEnv *env, jclass c, jlong handle, jobject input,
        jobject output) {
    return NO_LOCATOR;
}

JNIEXPORT jint JNICALL Java_com_zalsario_locate_LocatePupilLocatorClose(JNIEnv *env, jclass c, jlong handle) {
    return NO_LOCATOR;
}

JNIEXPORT jstring JNICALL Java_com_zalsario_locate_LocatePupilLocatorVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "pupilLocate-standin-1.0.0");
}
