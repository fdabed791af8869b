// Stand-in for libjnidevinfo, the device information encoder behind com.zalsario.Devinfo.
// GenDevinfo writes into devinfo the text "<id>:<key 1>;<key 2>;...", where id is 16 hex digits of a
// 64-bit FNV-1a hash of the keys joined by ';' (a null key counts as empty), and returns its length,
// or -1 when devinfo is too short.
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_zalsario_Devinfo_GenDevinfo(JNIEnv *env, jclass c, jobjectArray keys, jbyteArray devinfo) {
    if (keys == NULL || devinfo == NULL) {
        return -1;
    }
    jsize n = (*env)->GetArrayLength(env, keys);
    size_t size = 1;
    char *joined = calloc(1, 1);
    for (jsize i = 0; i < n; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        const char *chars = key != NULL ? (*env)->GetStringUTFChars(env, key, NULL) : "";
        size += strlen(chars) + 1;
        joined = realloc(joined, size);
        if (i > 0) {
            strcat(joined, ";");
        }
        strcat(joined, chars);
        if (key != NULL) {
            (*env)->ReleaseStringUTFChars(env, key, chars);
        }
    }
    uint64_t h = 14695981039346656037ULL;
    for (const char *s = joined; *s; s++) {
        h = (h ^ (unsigned char) *s) * 1099511628211ULL;
    }
    char *text = malloc(strlen(joined) + 18);
    int length = sprintf(text, "%016llX:%s", (unsigned long long) h, joined);
    if (length > (*env)->GetArrayLength(env, devinfo)) {
        length = -1;
    } else {
        (*env)->SetByteArrayRegion(env, devinfo, 0, length, (const jbyte *) text);
    }
    free(text);
    free(joined);
    return length;
}
