// Stand-in for libyuvutil, the YUV helpers behind com.zalsario.image.libyuv.YuvUtil, handed on to
// Debian's libyuv. Buffers shorter than their image needs are left alone; i420Scale scales only the
// Y plane when the source holds no more than a Y plane.
// link: -lyuv
#include <jni.h>
#include <stdlib.h>
#include <libyuv.h>

// Bytes of a w x h 4:2:0 image.
static long yuv_size(int w, int h) {
    return (long) w * h + 2L * ((w + 1) / 2) * ((h + 1) / 2);
}

#define PLANES(p, w, h) p, w, p + (long) (w) * (h), ((w) + 1) / 2, p + (long) (w) * (h) + (long) (((w) + 1) / 2) * (((h) + 1) / 2), ((w) + 1) / 2
#define SEMI(p, w, h) p, w, p + (long) (w) * (h), ((w) + 1) / 2 * 2

JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_nv21ToI420(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint width, jint height, jbyteArray dst, jint dstLength) {
    if (srcLength < yuv_size(width, height) || dstLength < yuv_size(width, height)) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    NV21ToI420(SEMI(s, width, height), PLANES(d, width, height), width, height);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_i420ToNV21(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint width, jint height, jbyteArray dst, jint dstLength) {
    if (srcLength < yuv_size(width, height) || dstLength < yuv_size(width, height)) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    I420ToNV21(PLANES(s, width, height), SEMI(d, width, height), width, height);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_i420ToNV12(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint width, jint height, jbyteArray dst, jint dstLength) {
    if (srcLength < yuv_size(width, height) || dstLength < yuv_size(width, height)) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    I420ToNV12(PLANES(s, width, height), SEMI(d, width, height), width, height);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_nv12ToI420(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint width, jint height, jbyteArray dst, jint dstLength) {
    if (srcLength < yuv_size(width, height) || dstLength < yuv_size(width, height)) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    NV12ToI420(SEMI(s, width, height), PLANES(d, width, height), width, height);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

// rotate is 0, 90, 180 or 270 degrees clockwise; for 90 and 270 dst is height wide.
JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_i420Rotate(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint width, jint height, jbyteArray dst, jint dstLength, jint rotate) {
    if (srcLength < yuv_size(width, height) || dstLength < yuv_size(width, height)
            || (rotate != 0 && rotate != 90 && rotate != 180 && rotate != 270)) {
        return;
    }
    int dw = rotate % 180 == 0 ? width : height, dh = rotate % 180 == 0 ? height : width;
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    I420Rotate(PLANES(s, width, height), PLANES(d, dw, dh), width, height, (enum RotationMode) rotate);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

// mode is libyuv's filter mode: 0 none, 1 linear, 2 bilinear, 3 box.
JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_i420Scale(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint srcWidth, jint srcHeight, jbyteArray dst, jint dstLength, jint dstWidth, jint dstHeight, jint mode) {
    int full = srcLength >= yuv_size(srcWidth, srcHeight) && dstLength >= yuv_size(dstWidth, dstHeight);
    if (!full && (srcLength < (long) srcWidth * srcHeight || dstLength < (long) dstWidth * dstHeight)) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    if (full) {
        I420Scale(PLANES(s, srcWidth, srcHeight), srcWidth, srcHeight, PLANES(d, dstWidth, dstHeight), dstWidth, dstHeight,
                (enum FilterMode) mode);
    } else {
        ScalePlane(s, srcWidth, srcWidth, srcHeight, d, dstWidth, dstWidth, dstHeight, (enum FilterMode) mode);
    }
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

// Copies the cropWidth x cropHeight block at (cropX, cropY); the offsets should be even.
JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_i420Crop(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint srcWidth, jint srcHeight, jbyteArray dst, jint dstLength, jint cropX, jint cropY, jint cropWidth, jint cropHeight) {
    if (srcLength < yuv_size(srcWidth, srcHeight) || dstLength < yuv_size(cropWidth, cropHeight) || cropX < 0 || cropY < 0
            || cropX + cropWidth > srcWidth || cropY + cropHeight > srcHeight) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    int scw = (srcWidth + 1) / 2;
    uint8_t *su = s + (long) srcWidth * srcHeight, *sv = su + (long) scw * ((srcHeight + 1) / 2);
    long uv = (long) (cropY / 2) * scw + cropX / 2;
    I420Copy(s + (long) cropY * srcWidth + cropX, srcWidth, su + uv, scw, sv + uv, scw, PLANES(d, cropWidth, cropHeight),
            cropWidth, cropHeight);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_i420Mirror(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint width, jint height, jbyteArray dst, jint dstLength) {
    if (srcLength < yuv_size(width, height) || dstLength < yuv_size(width, height)) {
        return;
    }
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    I420Mirror(PLANES(s, width, height), PLANES(d, width, height), width, height);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
}

// rgb: 3 bytes a pixel, red green blue, rows from the bottom up.
JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_rgbToNV21(JNIEnv *env, jclass c, jbyteArray rgb, jint width,
        jint height, jbyteArray nv21) {
    if (rgb == NULL || nv21 == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, rgb) < 3L * width * height
            || (*env)->GetArrayLength(env, nv21) < yuv_size(width, height)) {
        return;
    }
    uint8_t *i420 = malloc(yuv_size(width, height));
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, rgb, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, nv21, NULL);
    RAWToI420(s, width * 3, PLANES(i420, width, height), width, -height);
    I420ToNV21(PLANES(i420, width, height), SEMI(d, width, height), width, height);
    (*env)->ReleaseByteArrayElements(env, rgb, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, nv21, (jbyte *) d, 0);
    free(i420);
}

// Crops the cropWidth x cropHeight block at (cropRectX, cropRectY) of an NV21 image into dst as NV21,
// mirrored left to right when mirror is set; the offsets should be even.
JNIEXPORT void JNICALL Java_com_zalsario_image_libyuv_YuvUtil_nv21Compress(JNIEnv *env, jclass c, jbyteArray src, jint srcLength,
        jint srcWidth, jint srcHeight, jbyteArray dst, jint dstLength, jint cropX, jint cropY, jint cropWidth, jint cropHeight,
        jboolean mirror) {
    if (srcLength < yuv_size(srcWidth, srcHeight) || dstLength < yuv_size(cropWidth, cropHeight) || cropX < 0 || cropY < 0
            || cropWidth <= 0 || cropHeight <= 0 || cropX + cropWidth > srcWidth || cropY + cropHeight > srcHeight) {
        return;
    }
    uint8_t *crop = malloc(yuv_size(cropWidth, cropHeight)), *mirrored = malloc(yuv_size(cropWidth, cropHeight));
    uint8_t *s = (uint8_t *) (*env)->GetByteArrayElements(env, src, NULL);
    uint8_t *d = (uint8_t *) (*env)->GetByteArrayElements(env, dst, NULL);
    int svu = (srcWidth + 1) / 2 * 2;
    NV21ToI420(s + (long) cropY * srcWidth + cropX, srcWidth, s + (long) srcWidth * srcHeight + (long) (cropY / 2) * svu + cropX / 2 * 2,
            svu, PLANES(crop, cropWidth, cropHeight), cropWidth, cropHeight);
    if (mirror) {
        I420Mirror(PLANES(crop, cropWidth, cropHeight), PLANES(mirrored, cropWidth, cropHeight), cropWidth, cropHeight);
    }
    I420ToNV21(PLANES(mirror ? mirrored : crop, cropWidth, cropHeight), SEMI(d, cropWidth, cropHeight), cropWidth, cropHeight);
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) d, 0);
    free(crop);
    free(mirrored);
}
