// Stand-in for libjnigendevid, the device id generator behind com.zalsario.License.
// GenDevID: 16 hex digits of a 64-bit FNV-1a hash of the DeviceInfo fields cpu_sn|uuid|wire_mac|wlan_mac
// (a null field counts as empty). GenCpuInfo: the Serial line of /proc/cpuinfo, or else 16 hex digits
// hashing its CPU model lines. aiotGetDevName: the host name.
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/utsname.h>

static uint64_t fnv(uint64_t h, const char *s) {
    for (; *s; s++) {
        h = (h ^ (unsigned char) *s) * 1099511628211ULL;
    }
    return h;
}

static jstring hex(JNIEnv *env, uint64_t h) {
    char id[17];
    snprintf(id, sizeof id, "%016llX", (unsigned long long) h);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL Java_com_zalsario_License_aiotGetDevName(JNIEnv *env, jclass c) {
    struct utsname u;
    uname(&u);
    return (*env)->NewStringUTF(env, u.nodename);
}

JNIEXPORT jstring JNICALL Java_com_zalsario_License_GenDevID(JNIEnv *env, jclass c, jobject devinfo) {
    static const char *fields[] = {"cpu_sn", "uuid", "wire_mac", "wlan_mac"};
    if (devinfo == NULL) {
        return NULL;
    }
    jclass dc = (*env)->GetObjectClass(env, devinfo);
    uint64_t h = 14695981039346656037ULL;
    for (int i = 0; i < 4; i++) {
        jstring value = (jstring) (*env)->GetObjectField(env, devinfo, (*env)->GetFieldID(env, dc, fields[i], "Ljava/lang/String;"));
        if (value != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
            h = fnv(h, chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
        h = fnv(h, "|");
    }
    return hex(env, h);
}

JNIEXPORT jstring JNICALL Java_com_zalsario_License_GenCpuInfo(JNIEnv *env, jclass c) {
    static const char *models[] = {"vendor_id", "model name", "Hardware", "CPU implementer", "CPU architecture", "CPU variant",
            "CPU part", "CPU revision"};
    FILE *f = fopen("/proc/cpuinfo", "r");
    if (f == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    char line[512];
    uint64_t h = 14695981039346656037ULL;
    int seen = 0;
    while (fgets(line, sizeof line, f) != NULL) {
        char *colon = strchr(line, ':');
        if (colon == NULL) {
            continue;
        }
        char *value = colon + 1 + strspn(colon + 1, " \t");
        value[strcspn(value, "\n")] = 0;
        if (strncmp(line, "Serial", 6) == 0) {
            fclose(f);
            return (*env)->NewStringUTF(env, value);
        }
        for (int i = 0; i < 8; i++) {
            if (strncmp(line, models[i], strlen(models[i])) == 0) {
                h = fnv(fnv(h, value), "\n");
                seen = 1;
            }
        }
    }
    fclose(f);
    return seen ? hex(env, h) : (*env)->NewStringUTF(env, "");
}
