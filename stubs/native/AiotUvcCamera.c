// Stand-in for libAiotUvcCamera, the eye module's UVC camera library behind com.zalsario.UvcDevApi.
// It answers the calls as a module with two IR eye cameras would and, after StartStream, delivers
// frames from its own thread through UvcDevApi.uvc_stream_callback(imgDiscInfos).
//
// Frames: the JPEG files (*.jpg, *.jpeg) of the folder named by the system property hu200.frames.dir
// or else the environment variable HU200_FRAMES_DIR, in name order, looping. Each frame is an MJPEG
// pair: one file for the left eye, the next for the right eye, the two JPEGs back to back with
// MjpegSplitPos at the start of the second; a folder with one file sends it as both eyes. The module
// reports one resolution, MJPEG, the first file's width by twice its height (the two eye images
// stacked), 1280x960 when there is no file; frames come at the rate StartStream asks (30 a second when
// it asks none). Mirror and direction are kept and read back, IR light, LED and focus settings are
// accepted; none of them changes the frames.
// Distance (GetDis): the property hu200.distance or else HU200_DISTANCE, else the last SetDis value
// (30 at start).
// No licence: GenSimpleLicense writes nothing. Firmware update: nothing to update.
// link: -lpthread
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define DEFAULT_WIDTH 1280
#define DEFAULT_HEIGHT 960
#define DEFAULT_FPS 30

static int inited = 0;
static int img_mirror = 0, img_dir = 0, eye_mirror = 0;
static int distance = 30;
static int mada_angle = 0, mada_status = 1;
static int module_vid = 0, module_pid = 0;

struct stream {
    JavaVM *vm;
    jobject api;
    jclass infoClass;
    char **files;
    int count;
    int fps;
    volatile int stop;
};

static pthread_t stream_thread;
static struct stream *stream = NULL;

// A setting: the Java system property, else the environment variable; NULL when neither is set.
static char *setting(JNIEnv *env, const char *property, const char *variable) {
    char *value = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, property);
    jstring result = (jstring) (*env)->CallStaticObjectMethod(env, system, get, name);
    if (result != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, result, NULL);
        value = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, result, chars);
    } else if (getenv(variable) != NULL) {
        value = strdup(getenv(variable));
    }
    return value;
}

static int by_name(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

// The JPEG files of the frames folder, sorted by name.
static char **frame_files(JNIEnv *env, int *count) {
    *count = 0;
    char *dir = setting(env, "hu200.frames.dir", "HU200_FRAMES_DIR");
    if (dir == NULL) {
        return NULL;
    }
    DIR *d = opendir(dir);
    if (d == NULL) {
        fprintf(stderr, "AiotUvcCamera stand-in: no frames folder %s\n", dir);
        free(dir);
        return NULL;
    }
    char **files = NULL;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        const char *dot = strrchr(e->d_name, '.');
        if (dot == NULL || (strcasecmp(dot, ".jpg") != 0 && strcasecmp(dot, ".jpeg") != 0)) {
            continue;
        }
        files = realloc(files, sizeof(char *) * (*count + 1));
        files[*count] = malloc(strlen(dir) + strlen(e->d_name) + 2);
        sprintf(files[*count], "%s/%s", dir, e->d_name);
        (*count)++;
    }
    closedir(d);
    free(dir);
    if (*count > 0) {
        qsort(files, *count, sizeof(char *), by_name);
    }
    return files;
}

static void free_files(char **files, int count) {
    for (int i = 0; i < count; i++) {
        free(files[i]);
    }
    free(files);
}

static unsigned char *read_file(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(*size > 0 ? *size : 1);
    if (*size <= 0 || fread(data, 1, *size, f) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(f);
    return data;
}

// Width and height from a JPEG's start-of-frame marker; 0 when there is none.
static int jpeg_size(const unsigned char *data, long size, int *width, int *height) {
    long i = 2;
    if (size < 4 || data[0] != 0xFF || data[1] != 0xD8) {
        return 0;
    }
    while (i + 9 < size) {
        if (data[i] != 0xFF) {
            return 0;
        }
        int marker = data[i + 1];
        int length = (data[i + 2] << 8) | data[i + 3];
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
            *height = (data[i + 5] << 8) | data[i + 6];
            *width = (data[i + 7] << 8) | data[i + 8];
            return 1;
        }
        i += 2 + length;
    }
    return 0;
}

// The reported frame size: the first file's size with the two eyes stacked.
static void frame_size(JNIEnv *env, int *width, int *height) {
    int count;
    char **files = frame_files(env, &count);
    *width = DEFAULT_WIDTH;
    *height = DEFAULT_HEIGHT;
    if (count > 0) {
        long size;
        unsigned char *data = read_file(files[0], &size);
        int w, h;
        if (data != NULL && jpeg_size(data, size, &w, &h)) {
            *width = w;
            *height = h * 2;
        }
        free(data);
    }
    free_files(files, count);
}

static void send_frame(JNIEnv *env, struct stream *s, int index) {
    long leftSize, rightSize;
    unsigned char *left = read_file(s->files[index % s->count], &leftSize);
    unsigned char *right = read_file(s->files[(index + 1) % s->count], &rightSize);
    int w, h;
    if (left != NULL && right != NULL && jpeg_size(left, leftSize, &w, &h)) {
        jclass c = s->infoClass;
        jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
        jbyteArray buf = (*env)->NewByteArray(env, (jsize) (leftSize + rightSize));
        (*env)->SetByteArrayRegion(env, buf, 0, (jsize) leftSize, (const jbyte *) left);
        (*env)->SetByteArrayRegion(env, buf, (jsize) leftSize, (jsize) rightSize, (const jbyte *) right);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "have_left_eye", "I"), 0);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "have_right_eye", "I"), 0);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "imgWidth", "I"), w);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "imgHeight", "I"), h * 2);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "MjpegSplitPos", "I"), (jint) leftSize);
        (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "StreamBuf", "[B"), buf);
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "StreamSize", "I"), (jint) (leftSize + rightSize));
        jclass apiClass = (*env)->GetObjectClass(env, s->api);
        (*env)->CallVoidMethod(env, s->api,
                (*env)->GetMethodID(env, apiClass, "uvc_stream_callback", "(Lcom/zalsario/imgDiscInfos;)V"), info);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, apiClass);
        (*env)->DeleteLocalRef(env, buf);
        (*env)->DeleteLocalRef(env, info);
    }
    free(left);
    free(right);
}

static void *stream_run(void *arg) {
    struct stream *s = arg;
    JNIEnv *env;
    (*s->vm)->AttachCurrentThreadAsDaemon(s->vm, (void **) &env, NULL);
    long period = 1000000000L / s->fps;
    struct timespec next;
    clock_gettime(CLOCK_MONOTONIC, &next);
    for (int index = 0; !s->stop; index += 2) {
        if (s->count > 0) {
            send_frame(env, s, index % (2 * s->count));
        }
        next.tv_nsec += period;
        while (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec++;
        }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
    }
    (*env)->DeleteGlobalRef(env, s->api);
    (*env)->DeleteGlobalRef(env, s->infoClass);
    free_files(s->files, s->count);
    JavaVM *vm = s->vm;
    free(s);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_stream(void) {
    if (stream == NULL) {
        return;
    }
    stream->stop = 1;
    stream = NULL;
    // A frame callback that waits on the caller's lock would never end: then the thread is left to
    // finish on its own.
    struct timespec deadline;
    clock_gettime(CLOCK_REALTIME, &deadline);
    deadline.tv_sec += 2;
    if (pthread_timedjoin_np(stream_thread, NULL, &deadline) != 0) {
        pthread_detach(stream_thread);
    }
}

JNIEXPORT jstring JNICALL Java_com_zalsario_UvcDevApi_GetDllVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "AiotUvcCamera-standin-1.0.0");
}

JNIEXPORT jstring JNICALL Java_com_zalsario_UvcDevApi_GetDevVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "HU200-standin-1.0.0");
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_InitDll(JNIEnv *env, jobject thiz) {
    inited = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_ExitDll(JNIEnv *env, jobject thiz) {
    stop_stream();
    inited = 0;
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_SetLog(JNIEnv *env, jobject thiz, jint isWriteFile, jint level) {
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_SetModuleLoggerLevel(JNIEnv *env, jobject thiz, jint level) {
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_GetModuleLoggerFile(JNIEnv *env, jobject thiz, jstring descriptor) {
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_GetStreamInfo(JNIEnv *env, jobject thiz, jint width, jint height, jobject info) {
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "img_width", "I"), width);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "img_height", "I"), height);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "uvc_width", "I"), width);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "uvc_height", "I"), height);
}

// Called as StartStream(width, height, fps, mjpeg flag).
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_StartStream(JNIEnv *env, jobject thiz, jint width, jint height, jint fps, jint format) {
    if (!inited) {
        return -1;
    }
    stop_stream();
    struct stream *s = calloc(1, sizeof(struct stream));
    (*env)->GetJavaVM(env, &s->vm);
    s->api = (*env)->NewGlobalRef(env, thiz);
    s->infoClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/zalsario/imgDiscInfos"));
    s->files = frame_files(env, &s->count);
    s->fps = fps > 0 && fps <= 120 ? fps : DEFAULT_FPS;
    if (s->count == 0) {
        fprintf(stderr, "AiotUvcCamera stand-in: no JPEG frames (hu200.frames.dir / HU200_FRAMES_DIR)\n");
    }
    if (pthread_create(&stream_thread, NULL, stream_run, s) != 0) {
        (*env)->DeleteGlobalRef(env, s->api);
        (*env)->DeleteGlobalRef(env, s->infoClass);
        free_files(s->files, s->count);
        free(s);
        return -1;
    }
    stream = s;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_SetUVCFileDescriptor(JNIEnv *env, jobject thiz, jint fd) {
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_StopStream(JNIEnv *env, jobject thiz) {
    stop_stream();
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetImgMirror(JNIEnv *env, jobject thiz, jint type) {
    img_mirror = type;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetDis(JNIEnv *env, jobject thiz, jint dis) {
    distance = dis;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetDis(JNIEnv *env, jobject thiz) {
    char *value = setting(env, "hu200.distance", "HU200_DISTANCE");
    int result = value != NULL ? atoi(value) : distance;
    free(value);
    return result;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetMataStatus(JNIEnv *env, jobject thiz) {
    return mada_status;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetMataAngle(JNIEnv *env, jobject thiz) {
    return mada_angle;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetImgDir(JNIEnv *env, jobject thiz, jint dir) {
    img_dir = dir;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetImgDir(JNIEnv *env, jobject thiz) {
    return img_dir;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_ResetMada(JNIEnv *env, jobject thiz) {
    mada_angle = 0;
    mada_status = 1;
    return 0;
}

// Turns the focus motor by angle, direction 1 backwards; the move is done at once.
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetMada(JNIEnv *env, jobject thiz, jint angle, jint dir) {
    mada_angle += dir == 1 ? -angle : angle;
    mada_status = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetImgMirror(JNIEnv *env, jobject thiz) {
    return img_mirror;
}

// Called as GetResolution(vid, pid, serial, widths, heights, frame rates, formats).
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetResolution(JNIEnv *env, jobject thiz, jint vid, jint pid, jstring sn,
        jintArray widths, jintArray heights, jintArray rates, jintArray formats) {
    module_vid = vid;
    module_pid = pid;
    jint width, height, format = 0, rate = DEFAULT_FPS;
    frame_size(env, &width, &height);
    (*env)->SetIntArrayRegion(env, widths, 0, 1, &width);
    (*env)->SetIntArrayRegion(env, heights, 0, 1, &height);
    (*env)->SetIntArrayRegion(env, formats, 0, 1, &format);
    (*env)->SetIntArrayRegion(env, rates, 0, 1, &rate);
    return 1;
}

// The module is reached through the file descriptor Android gives, not a bus listing.
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetUsbDevList(JNIEnv *env, jobject thiz, jintArray vid, jintArray pid,
        jintArray bus, jintArray addr) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetModuleDevInfos(JNIEnv *env, jobject thiz, jobject infos) {
    static const char *fields[] = {
        "m_have_devInfos", "m_SUPPORT_DISTANCE_GET", "m_SUPPORT_DISTANCE_SET", "m_SUPPORT_MOTOR", "m_SUPPORT_4ColourLights",
        "m_SUPPORT_IrLights", "m_SUPPORT_TriLights", "m_SUPPORT_RGB", "m_SUPPORT_RESMODE", "m_SUPPORT_MIRRORFLIP",
        "m_SUPPORT_AFMODECTRL", "m_SUPPORT_MJPEG", "m_SUPPORT_2PASS_IR_IMAGE", "m_SUPPORT_IRBLINK"};
    static const int values[] = {1, 1, 1, 1, 0, 1, 0, 0, 0, 1, 1, 1, 0, 0};
    jclass c = (*env)->GetObjectClass(env, infos);
    for (int i = 0; i < 14; i++) {
        (*env)->SetIntField(env, infos, (*env)->GetFieldID(env, c, fields[i], "I"), values[i]);
    }
    return 0;
}

// A package for this module: its vid and pid are the module's own.
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GetVidPidFromUpdatePackage(JNIEnv *env, jobject thiz, jstring packagePath,
        jstring outputPath, jintArray vidPid) {
    const char *path = (*env)->GetStringUTFChars(env, packagePath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, packagePath, path);
    if (f == NULL) {
        return -1;
    }
    fclose(f);
    jint ids[2] = {module_vid, module_pid};
    (*env)->SetIntArrayRegion(env, vidPid, 0, 2, ids);
    return 0;
}

// The firmware is current: nothing is written and the update ends at once.
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_UpdateFile(JNIEnv *env, jobject thiz, jstring packagePath) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetVcmCode(JNIEnv *env, jobject thiz, jint code) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetCoulor(JNIEnv *env, jobject thiz, jint device, jint mode) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetTriLed(JNIEnv *env, jobject thiz, jint enable) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_SetIrBrightness(JNIEnv *env, jobject thiz, jint mode, jint index, jint brightness) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_setAfmodule(JNIEnv *env, jobject thiz, jint mode) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalsario_UvcDevApi_SetEYEImgMirror(JNIEnv *env, jobject thiz, jint type) {
    eye_mirror = type;
}

// The stand-in module carries no licence.
JNIEXPORT jint JNICALL Java_com_zalsario_UvcDevApi_GenSimpleLicense(JNIEnv *env, jobject thiz, jbyteArray mac) {
    return 0;
}
