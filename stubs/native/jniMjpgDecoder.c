// Stand-in for libjniMjpgDecoder, the MJPEG decoder behind com.zalsario.mjpegDec, decoding with
// Debian's libjpeg. mjpegDecRun decodes the JPEG in the input frame (mdata, u32size) to NV21 in the
// output frame's mdata and sets its u32Width and u32Height to the image's size; it answers -2 for data
// that is no JPEG and -3 when the output array is too small.
// link: -ljpeg
#include <jni.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

struct decoder {
    struct jpeg_decompress_struct cinfo;
    struct jpeg_error_mgr jerr;
    jmp_buf fail;
    unsigned char *row;
};

static void on_error(j_common_ptr cinfo) {
    longjmp(((struct decoder *) cinfo->client_data)->fail, 1);
}

static void no_message(j_common_ptr cinfo) {
}

JNIEXPORT jlong JNICALL Java_com_zalsario_mjpegDec_mjpegDecInit(JNIEnv *env, jclass c) {
    struct decoder *d = calloc(1, sizeof(struct decoder));
    d->cinfo.err = jpeg_std_error(&d->jerr);
    d->jerr.error_exit = on_error;
    d->jerr.output_message = no_message;
    d->cinfo.client_data = d;
    jpeg_create_decompress(&d->cinfo);
    return (jlong) (uintptr_t) d;
}

JNIEXPORT jlong JNICALL Java_com_zalsario_mjpegDec_mjpegDecDeinit(JNIEnv *env, jclass c, jlong handle) {
    struct decoder *d = (struct decoder *) (uintptr_t) handle;
    jpeg_destroy_decompress(&d->cinfo);
    free(d);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsario_mjpegDec_mjpegDecRun(JNIEnv *env, jclass c, jlong handle, jobject in, jobject out) {
    struct decoder *d = (struct decoder *) (uintptr_t) handle;
    jclass fc = (*env)->GetObjectClass(env, in);
    jfieldID dataField = (*env)->GetFieldID(env, fc, "mdata", "[B");
    jbyteArray src = (jbyteArray) (*env)->GetObjectField(env, in, dataField);
    jint size = (*env)->GetIntField(env, in, (*env)->GetFieldID(env, fc, "u32size", "I"));
    jbyteArray dst = (jbyteArray) (*env)->GetObjectField(env, out, dataField);
    if (src == NULL || dst == NULL || size <= 0 || size > (*env)->GetArrayLength(env, src)) {
        return -1;
    }
    jsize capacity = (*env)->GetArrayLength(env, dst);
    unsigned char *jpeg = (unsigned char *) (*env)->GetByteArrayElements(env, src, NULL);
    unsigned char *nv21 = (unsigned char *) (*env)->GetByteArrayElements(env, dst, NULL);
    int ret = 0, width = 0, height = 0;
    if (setjmp(d->fail)) {
        jpeg_abort_decompress(&d->cinfo);
        ret = -2;
    } else {
        jpeg_mem_src(&d->cinfo, jpeg, (unsigned long) size);
        jpeg_read_header(&d->cinfo, TRUE);
        int gray = d->cinfo.jpeg_color_space == JCS_GRAYSCALE;
        d->cinfo.out_color_space = gray ? JCS_GRAYSCALE : JCS_YCbCr;
        jpeg_start_decompress(&d->cinfo);
        width = d->cinfo.output_width;
        height = d->cinfo.output_height;
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        if ((long) width * height + (long) cw * ch * 2 > capacity) {
            jpeg_abort_decompress(&d->cinfo);
            ret = -3;
        } else {
            unsigned char *vu = nv21 + (long) width * height;
            if (gray) {
                memset(vu, 128, (size_t) cw * ch * 2);
            }
            d->row = malloc((size_t) width * d->cinfo.output_components);
            unsigned char *row = d->row;
            while (d->cinfo.output_scanline < d->cinfo.output_height) {
                int y = d->cinfo.output_scanline;
                jpeg_read_scanlines(&d->cinfo, &d->row, 1);
                for (int x = 0; x < width; x++) {
                    nv21[(long) y * width + x] = row[x * d->cinfo.output_components];
                    // Chroma is taken from the top left pixel of each 2x2 block.
                    if (!gray && y % 2 == 0 && x % 2 == 0) {
                        vu[(long) (y / 2) * cw * 2 + x] = row[x * 3 + 2];
                        vu[(long) (y / 2) * cw * 2 + x + 1] = row[x * 3 + 1];
                    }
                }
            }
            jpeg_finish_decompress(&d->cinfo);
        }
    }
    free(d->row);
    d->row = NULL;
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *) jpeg, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, (jbyte *) nv21, ret == 0 ? 0 : JNI_ABORT);
    if (ret == 0) {
        jclass oc = (*env)->GetObjectClass(env, out);
        (*env)->SetIntField(env, out, (*env)->GetFieldID(env, oc, "u32Width", "I"), width);
        (*env)->SetIntField(env, out, (*env)->GetFieldID(env, oc, "u32Height", "I"), height);
    }
    return ret;
}
