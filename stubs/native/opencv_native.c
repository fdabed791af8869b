// Stand-in for libopencv_native, the face / attention and picodet (logo, red-blue hat) algorithms behind
// com.dallatro.visualrecognition.nativejni.OpencvNative. Computed plainly from the image given:
// - init reads one number from model.txt in each face model folder: the brightness margin (pyramidbox) and the
//   eye darkness margin (facekeypoints). process finds one face: the box of the pixels brighter than the image's
//   mean luma by the brightness margin, kept when it covers at least 1/100 of the image and is at least half
//   filled. Its eyes are the darkest blocks of the left and right halves of the box's upper band, taken when
//   darker than the face's mean by the darkness margin. The left-right angle is how far the eyes' midpoint lies
//   from the box centre (+-90 at the box edges), the up-down angle how far the eyes lie from 40% of the box
//   height; attention is 1 when both eyes are seen and both angles are within setDistracted's limits (25, 50).
//   The screen distance is the face distance ratio (15600) over the box height.
// - initPicodet reads the labels (one a line) and model.txt of the model folder: one line "r g b" a label, the
//   colour of that object. processPicodet counts, for each label, the pixels within 96 (sum of channel
//   differences) of its colour, takes the label with the most (at least 16), and returns its box, with the share
//   of its pixels in the box as probability.
// link: -lpthread
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int face_ready = 0, bright_margin = 40, dark_margin = 40;
static float lr_limit = 25, ud_limit = 50, distance_ratio = 15600, screen_distance = 5, left_right = 0;
static int logo_in_view = 0;
static int picodet_labels = 0;
static int picodet_colour[16][3];

#define FN(name) Java_com_dallatro_visualrecognition_nativejni_OpencvNative_##name

static int read_number(const char *dir, int *out) {
    char path[1024];
    snprintf(path, sizeof path, "%s/model.txt", dir);
    FILE *f = fopen(path, "r");
    if (!f) {
        return -1;
    }
    int ok = fscanf(f, "%d", out) == 1;
    fclose(f);
    return ok ? 0 : -1;
}

static void nv21_to_rgb(const unsigned char *yuv, unsigned char *rgb, int w, int h) {
    const unsigned char *vu = yuv + (long) w * h;
    for (int r = 0; r < h; r++) {
        for (int c = 0; c < w; c++) {
            int y = yuv[(long) r * w + c];
            long i = (long) (r / 2) * w + (c & ~1);
            int v = vu[i] - 128, u = vu[i + 1] - 128;
            int rr = y + (int) (1.402f * v), gg = y - (int) (0.344f * u + 0.714f * v), bb = y + (int) (1.772f * u);
            unsigned char *p = rgb + ((long) r * w + c) * 3;
            p[0] = rr < 0 ? 0 : rr > 255 ? 255 : rr;
            p[1] = gg < 0 ? 0 : gg > 255 ? 255 : gg;
            p[2] = bb < 0 ? 0 : bb > 255 ? 255 : bb;
        }
    }
}

JNIEXPORT void JNICALL FN(getRgbDataForYUVEx)(JNIEnv *env, jclass c, jbyteArray nv21, jobject rgb, jint w, jint h) {
    unsigned char *out = (*env)->GetDirectBufferAddress(env, rgb);
    if (!nv21 || !out || (*env)->GetArrayLength(env, nv21) < (jlong) w * h * 3 / 2
            || (*env)->GetDirectBufferCapacity(env, rgb) < (jlong) w * h * 3) {
        return;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, nv21, NULL);
    nv21_to_rgb((unsigned char *) in, out, w, h);
    (*env)->ReleaseByteArrayElements(env, nv21, in, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(getRgbDataForYUV)(JNIEnv *env, jclass c, jobject nv21, jobject rgb, jint w, jint h) {
    unsigned char *in = (*env)->GetDirectBufferAddress(env, nv21), *out = (*env)->GetDirectBufferAddress(env, rgb);
    if (!in || !out || (*env)->GetDirectBufferCapacity(env, nv21) < (jlong) w * h * 3 / 2
            || (*env)->GetDirectBufferCapacity(env, rgb) < (jlong) w * h * 3) {
        return;
    }
    nv21_to_rgb(in, out, w, h);
}

JNIEXPORT void JNICALL FN(clipImgForRGB)(JNIEnv *env, jclass c, jobject src, jobject dst, jint w, jint h,
        jint x, jint y, jint cw, jint ch) {
    unsigned char *in = (*env)->GetDirectBufferAddress(env, src), *out = (*env)->GetDirectBufferAddress(env, dst);
    if (!in || !out || cw <= 0 || ch <= 0 || (*env)->GetDirectBufferCapacity(env, src) < (jlong) w * h * 3
            || (*env)->GetDirectBufferCapacity(env, dst) < (jlong) cw * ch * 3) {
        return;
    }
    for (int r = 0; r < ch; r++) {
        for (int k = 0; k < cw; k++) {
            int sr = y + r, sc = x + k;
            unsigned char *p = out + ((long) r * cw + k) * 3;
            if (sr < 0 || sr >= h || sc < 0 || sc >= w) {
                p[0] = p[1] = p[2] = 0;
            } else {
                memcpy(p, in + ((long) sr * w + sc) * 3, 3);
            }
        }
    }
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jclass c, jobject ctx, jstring faceDir, jstring keypointsDir) {
    if (!faceDir || !keypointsDir) {
        return -1;
    }
    const char *f = (*env)->GetStringUTFChars(env, faceDir, NULL), *k = (*env)->GetStringUTFChars(env, keypointsDir, NULL);
    int b, d, ok = read_number(f, &b) == 0 && read_number(k, &d) == 0;
    (*env)->ReleaseStringUTFChars(env, faceDir, f);
    (*env)->ReleaseStringUTFChars(env, keypointsDir, k);
    pthread_mutex_lock(&lock);
    if (ok) {
        bright_margin = b;
        dark_margin = d;
    }
    face_ready = ok;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT jlong JNICALL FN(getCtx)(JNIEnv *env, jclass c) {
    return face_ready;
}

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    face_ready = 0;
    pthread_mutex_unlock(&lock);
}

static inline int luma(const unsigned char *rgb, int w, int x, int y) {
    const unsigned char *p = rgb + ((long) y * w + x) * 3;
    return (p[0] * 77 + p[1] * 150 + p[2] * 29) >> 8;
}

// Centre of the darkest block in [x0, x1) x [y0, y1); found when darker than mean - margin.
static int darkest(const unsigned char *rgb, int w, int x0, int x1, int y0, int y1, int mean, int margin, int *ex, int *ey) {
    int b = (x1 - x0) / 4 < 2 ? 2 : (x1 - x0) / 4, step = b / 2 < 1 ? 1 : b / 2, best = 256;
    for (int r = y0; r + b <= y1; r += step) {
        for (int k = x0; k + b <= x1; k += step) {
            long s = 0;
            for (int i = 0; i < b; i++) {
                for (int j = 0; j < b; j++) {
                    s += luma(rgb, w, k + j, r + i);
                }
            }
            if (s / (b * b) < best) {
                best = (int) (s / (b * b));
                *ex = k + b / 2;
                *ey = r + b / 2;
            }
        }
    }
    return best < mean - margin;
}

JNIEXPORT jobjectArray JNICALL FN(process)(JNIEnv *env, jclass c, jobject buf, jint w, jint h, jstring savePath) {
    unsigned char *rgb = (*env)->GetDirectBufferAddress(env, buf);
    if (!rgb || w <= 0 || h <= 0 || (*env)->GetDirectBufferCapacity(env, buf) < (jlong) w * h * 3) {
        return NULL;
    }
    pthread_mutex_lock(&lock);
    int ready = face_ready, bm = bright_margin, dm = dark_margin;
    float lrl = lr_limit, udl = ud_limit;
    pthread_mutex_unlock(&lock);
    if (!ready) {
        return NULL;
    }
    long sum = 0;
    for (int r = 0; r < h; r++) {
        for (int k = 0; k < w; k++) {
            sum += luma(rgb, w, k, r);
        }
    }
    int threshold = (int) (sum / ((long) w * h)) + bm, left = w, top = h, right = -1, bottom = -1;
    long count = 0;
    for (int r = 0; r < h; r++) {
        for (int k = 0; k < w; k++) {
            if (luma(rgb, w, k, r) > threshold) {
                count++;
                left = k < left ? k : left;
                right = k > right ? k : right;
                top = r < top ? r : top;
                bottom = r > bottom ? r : bottom;
            }
        }
    }
    long area = right < 0 ? 0 : (long) (right - left + 1) * (bottom - top + 1);
    if (right < 0 || area * 100 < (long) w * h || count * 2 < area) {
        return NULL;
    }
    int fw = right - left + 1, fh = bottom - top + 1;
    long fsum = 0;
    for (int r = top; r <= bottom; r++) {
        for (int k = left; k <= right; k++) {
            fsum += luma(rgb, w, k, r);
        }
    }
    int mean = (int) (fsum / area), lx = -1, ly = -1, rx = -1, ry = -1;
    int y0 = top + fh / 5, y1 = top + fh * 11 / 20, cx = left + fw / 2;
    int eyes = darkest(rgb, w, left, cx, y0, y1, mean, dm, &lx, &ly) & darkest(rgb, w, cx, right + 1, y0, y1, mean, dm, &rx, &ry);
    float yaw = 90, pitch = 0;
    if (eyes) {
        yaw = ((lx + rx) / 2.0f - (left + fw / 2.0f)) / (fw / 2.0f) * 90;
        pitch = ((ly + ry) / 2.0f - (top + fh * 0.4f)) / (fh / 2.0f) * 90;
    }
    int attention = eyes && yaw <= lrl && yaw >= -lrl && pitch <= udl && pitch >= -udl;
    pthread_mutex_lock(&lock);
    left_right = yaw;
    screen_distance = distance_ratio / fh;
    pthread_mutex_unlock(&lock);

    jclass ic = (*env)->FindClass(env, "com/dallatro/visualrecognition/nativejni/PaddleFaceInfo");
    jobject o = (*env)->AllocObject(env, ic);
    const char *names[] = {"x", "y", "width", "height", "leftX", "leftY", "rightX", "rightY"};
    float values[] = {left, top, fw, fh, lx, ly, rx, ry};
    for (int i = 0; i < 8; i++) {
        (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, ic, names[i], "F"), values[i]);
    }
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, ic, "attention", "I"), attention);
    jobjectArray out = (*env)->NewObjectArray(env, 1, ic, NULL);
    (*env)->SetObjectArrayElement(env, out, 0, o);
    return out;
}

JNIEXPORT jfloat JNICALL FN(getLeftRightAngle)(JNIEnv *env, jclass c) {
    return left_right;
}

JNIEXPORT jfloat JNICALL FN(getScreenDistance)(JNIEnv *env, jclass c) {
    return screen_distance;
}

JNIEXPORT void JNICALL FN(setScreenDistance)(JNIEnv *env, jclass c, jfloat d) {
    screen_distance = d;
}

// Kept for the caller; the stand-in's face distance does not depend on it.
JNIEXPORT void JNICALL FN(setLogoHeight)(JNIEnv *env, jclass c, jint logo) {
    logo_in_view = logo;
}

JNIEXPORT void JNICALL FN(setDistracted)(JNIEnv *env, jclass c, jfloat lr, jfloat ud) {
    pthread_mutex_lock(&lock);
    lr_limit = lr;
    ud_limit = ud;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setFaceDistanceRatio)(JNIEnv *env, jclass c, jfloat ratio) {
    distance_ratio = ratio;
}

JNIEXPORT jint JNICALL FN(initPicodet)(JNIEnv *env, jclass c, jobject ctx, jstring modelDir, jstring labelFile) {
    if (!modelDir || !labelFile) {
        return -1;
    }
    const char *dir = (*env)->GetStringUTFChars(env, modelDir, NULL), *lf = (*env)->GetStringUTFChars(env, labelFile, NULL);
    char path[1024], line[256];
    int labels = 0, colours = 0, rgb[16][3];
    FILE *f = fopen(lf, "r");
    if (f) {
        while (fgets(line, sizeof line, f)) {
            labels += line[0] != '\n' && line[0] != '\r';
        }
        fclose(f);
    }
    snprintf(path, sizeof path, "%s/model.txt", dir);
    f = fopen(path, "r");
    if (f) {
        while (colours < 16 && fscanf(f, "%d %d %d", &rgb[colours][0], &rgb[colours][1], &rgb[colours][2]) == 3) {
            colours++;
        }
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, modelDir, dir);
    (*env)->ReleaseStringUTFChars(env, labelFile, lf);
    int ok = labels > 0 && labels == colours;
    pthread_mutex_lock(&lock);
    picodet_labels = ok ? labels : 0;
    memcpy(picodet_colour, rgb, sizeof rgb);
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT jobjectArray JNICALL FN(processPicodet)(JNIEnv *env, jclass c, jobject buf, jint w, jint h, jstring savePath) {
    unsigned char *rgb = (*env)->GetDirectBufferAddress(env, buf);
    if (!rgb || w <= 0 || h <= 0 || (*env)->GetDirectBufferCapacity(env, buf) < (jlong) w * h * 3) {
        return NULL;
    }
    pthread_mutex_lock(&lock);
    int labels = picodet_labels, colour[16][3];
    memcpy(colour, picodet_colour, sizeof colour);
    pthread_mutex_unlock(&lock);
    long best = 0;
    int label = -1, bl = 0, bt = 0, br = 0, bb = 0;
    for (int n = 0; n < labels; n++) {
        long count = 0;
        int left = w, top = h, right = -1, bottom = -1;
        for (int r = 0; r < h; r++) {
            for (int k = 0; k < w; k++) {
                const unsigned char *p = rgb + ((long) r * w + k) * 3;
                if (abs(p[0] - colour[n][0]) + abs(p[1] - colour[n][1]) + abs(p[2] - colour[n][2]) < 96) {
                    count++;
                    left = k < left ? k : left;
                    right = k > right ? k : right;
                    top = r < top ? r : top;
                    bottom = r > bottom ? r : bottom;
                }
            }
        }
        if (count > best) {
            best = count;
            label = n;
            bl = left; bt = top; br = right; bb = bottom;
        }
    }
    if (label < 0 || best < 16) {
        return NULL;
    }
    jclass dc = (*env)->FindClass(env, "com/dallatro/visualrecognition/nativejni/PicodetDetection");
    jobject o = (*env)->AllocObject(env, dc);
    const char *names[] = {"x", "y", "w", "h", "label"};
    int values[] = {bl, bt, br - bl + 1, bb - bt + 1, label};
    for (int i = 0; i < 5; i++) {
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, dc, names[i], "I"), values[i]);
    }
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, dc, "prob", "F"),
            (float) best / ((float) (br - bl + 1) * (bb - bt + 1)));
    jobjectArray out = (*env)->NewObjectArray(env, 1, dc, NULL);
    (*env)->SetObjectArrayElement(env, out, 0, o);
    return out;
}

JNIEXPORT void JNICALL FN(releasePicodet)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    picodet_labels = 0;
    pthread_mutex_unlock(&lock);
}
