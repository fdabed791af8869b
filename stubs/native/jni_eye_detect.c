// Stand-in for libjni_eye_detect, the JNI side of the eye detector (com.zalsario.eyedect), not licensed.
// MMEyeDetRun finds the eyes plainly from the luma plane of the given image: in each half of the image
// (left half: the L fields, right half: the R fields) the darkest block is taken as the pupil when it
// is clearly darker than that half; the eye box is a quarter of the image wide and a third high around
// it, and the eyelid open degree (0-100) is the height of the dark pupil area against its width.
#include <jni.h>
#include <stdlib.h>

struct eye {
    int found, left, top, right, bottom, degree;
};

static void find_eye(const unsigned char *y, int width, int height, int x0, int x1, struct eye *e) {
    int hw = x1 - x0;
    int b = (hw < height ? hw : height) / 8;
    if (b < 2) {
        b = 2;
    }
    long sum = 0;
    for (int r = 0; r < height; r++) {
        for (int c = x0; c < x1; c++) {
            sum += y[(long) r * width + c];
        }
    }
    int mean = (int) (sum / ((long) hw * height));
    int best = 256, bx = 0, by = 0;
    for (int r = 0; r + b <= height; r += b / 2) {
        for (int c = x0; c + b <= x1; c += b / 2) {
            long s = 0;
            for (int i = 0; i < b; i++) {
                for (int j = 0; j < b; j++) {
                    s += y[(long) (r + i) * width + c + j];
                }
            }
            int m = (int) (s / (b * b));
            if (m < best) {
                best = m;
                bx = c + b / 2;
                by = r + b / 2;
            }
        }
    }
    e->found = best < mean - 20 && best * 10 < mean * 6;
    if (!e->found) {
        return;
    }
    int bw = width / 4, bh = height / 3;
    e->left = bx - bw / 2 < x0 ? x0 : bx - bw / 2;
    e->right = bx + bw / 2 > x1 - 1 ? x1 - 1 : bx + bw / 2;
    e->top = by - bh / 2 < 0 ? 0 : by - bh / 2;
    e->bottom = by + bh / 2 > height - 1 ? height - 1 : by + bh / 2;
    int threshold = (best + mean) / 2, minr = height, maxr = -1, minc = width, maxc = -1;
    for (int r = e->top; r <= e->bottom; r++) {
        for (int c = e->left; c <= e->right; c++) {
            if (y[(long) r * width + c] < threshold) {
                minr = r < minr ? r : minr;
                maxr = r > maxr ? r : maxr;
                minc = c < minc ? c : minc;
                maxc = c > maxc ? c : maxc;
            }
        }
    }
    int degree = maxr < 0 ? 0 : (maxr - minr + 1) * 100 / (maxc - minc + 1);
    e->degree = degree > 100 ? 100 : degree;
}

static void set(JNIEnv *env, jobject o, jclass c, const char *name, int value) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), value);
}

JNIEXPORT jlong JNICALL Java_com_zalsario_eyedect_MMEyeDetOpen(JNIEnv *env, jclass c, jint fileModel, jbyteArray data,
        jint modelSize, jobjectArray modelFiles) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_zalsario_eyedect_MMEyeDetRun(JNIEnv *env, jclass c, jlong handle, jobject input, jobject output) {
    jclass ic = (*env)->GetObjectClass(env, input);
    int width = (*env)->GetIntField(env, input, (*env)->GetFieldID(env, ic, "width", "I"));
    int height = (*env)->GetIntField(env, input, (*env)->GetFieldID(env, ic, "height", "I"));
    jbyteArray data = (jbyteArray) (*env)->GetObjectField(env, input, (*env)->GetFieldID(env, ic, "mdata", "[B"));
    if (handle != 1 || data == NULL || width < 4 || height < 4 || (*env)->GetArrayLength(env, data) < (jlong) width * height) {
        return -1;
    }
    unsigned char *y = (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
    struct eye l = {0}, r = {0};
    find_eye(y, width, height, 0, width / 2, &l);
    find_eye(y, width, height, width / 2, width, &r);
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) y, JNI_ABORT);
    jclass oc = (*env)->GetObjectClass(env, output);
    set(env, output, oc, "nLeftEyeDetected", l.found);
    set(env, output, oc, "nRightEyeDetected", r.found);
    set(env, output, oc, "nLLeft", l.found ? l.left : -1);
    set(env, output, oc, "nLTop", l.found ? l.top : -1);
    set(env, output, oc, "nLRight", l.found ? l.right : -1);
    set(env, output, oc, "nLBottom", l.found ? l.bottom : -1);
    set(env, output, oc, "nRLeft", r.found ? r.left : -1);
    set(env, output, oc, "nRTop", r.found ? r.top : -1);
    set(env, output, oc, "nRRight", r.found ? r.right : -1);
    set(env, output, oc, "nRBottom", r.found ? r.bottom : -1);
    set(env, output, oc, "leftEyelidOpenDegree", l.found ? l.degree : -1);
    set(env, output, oc, "rightEyelidOpenDegree", r.found ? r.degree : -1);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_eyedect_MMEyeDetClose(JNIEnv *env, jclass c, jlong handle) {
    return handle == 1 ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_zalsario_eyedect_MMEyeGetversion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "eyeiris_detect-standin-1.0.0");
}
