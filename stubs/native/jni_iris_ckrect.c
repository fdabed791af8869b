// Stand-in for libjni_iris_ckrect, the JNI side of the licensed iris recognition (com.zalsario.irisrec).
// The stand-in eye module gives no licence, so InitFeatureExtract and InitFeatureMatch always refuse
// (-1, a failure handle), the calls that take a handle answer -1, and FeatureMatch scores -1.
#include <jni.h>

#define NO_HANDLE -1

JNIEXPORT jlong JNICALL Java_com_zalsario_irisrec_InitFeatureExtract(JNIEnv *env, jclass c, jobject initinfo, jbyteArray netInfo,
        jint modelDataLen, jobjectArray sn) {
    return NO_HANDLE;
}

JNIEXPORT jlong JNICALL Java_com_zalsario_irisrec_InitFeatureMatch(JNIEnv *env, jclass c) {
    return NO_HANDLE;
}

JNIEXPORT jint JNICALL Java_com_zalsario_irisrec_FeatureExtract(JNIEnv *env, jclass c, jlong handle, jobject in, jobject out) {
    return NO_HANDLE;
}

JNIEXPORT jfloat JNICALL Java_com_zalsario_irisrec_FeatureMatch(JNIEnv *env, jclass c, jlong handle, jbyteArray a, jbyteArray b) {
    return -1.0f;
}

JNIEXPORT jint JNICALL Java_com_zalsario_irisrec_ExtractClose(JNIEnv *env, jclass c, jlong handle) {
    return NO_HANDLE;
}

JNIEXPORT jint JNICALL Java_com_zalsario_irisrec_MatchClose(JNIEnv *env, jclass c, jlong handle) {
    return NO_HANDLE;
}

JNIEXPORT jstring JNICALL Java_com_zalsario_irisrec_GetVersion(JNIEnv *env, jclass c, jlong handle) {
    return (*env)->NewStringUTF(env, "iris_rect-standin-1.0.0");
}

JNIEXPORT jint JNICALL Java_com_zalsario_irisrec_GetFeatureLength(JNIEnv *env, jclass c, jlong handle) {
    return NO_HANDLE;
}

JNIEXPORT jint JNICALL Java_com_zalsario_irisrec_InitRegister(JNIEnv *env, jclass c, jlong handle, jobject initinfo) {
    return NO_HANDLE;
}

JNIEXPORT jint JNICALL Java_com_zalsario_irisrec_IrisRegister(JNIEnv *env, jclass c, jlong handle, jobject regin, jobject regout) {
    return NO_HANDLE;
}
