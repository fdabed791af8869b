/*
 * Stand-in for the face engine's FaceEngine (com.arcsoft.face, not served by any registry): the members the app
 * calls, computed plainly from the luma plane of an NV21 frame. A face is the box of the pixels clearly brighter
 * (by 40) than the frame's mean, kept when it covers at least 1/100 of the frame and is at least half filled; one
 * face at most, id 0. Its eyes are the darkest blocks in the left and right halves of the box's upper band; yaw
 * is how far the eyes' midpoint lies from the box centre (+-90 at the box edges), pitch how far the eyes lie
 * from 40% of the box height. Age is not estimated: every face is 30, gender UNKNOWN.
 */
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.List;

public class FaceEngine {
    public static final int CP_PAF_NV21 = 2050;
    public static final int ASF_AGE = 8;
    public static final int ASF_GENDER = 16;
    public static final int ASF_FACE3DANGLE = 32;

    private boolean initialised = false;
    private final List<Face3DAngle> angles = new ArrayList<>();
    private int processedFaces = 0;

    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority, int scale,
                    int maxFaceNum, int combinedMask) {
        initialised = context != null && maxFaceNum > 0;
        return initialised ? ErrorInfo.MOK : 2;
    }

    public int unInit() {
        initialised = false;
        return ErrorInfo.MOK;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        if (!initialised) {
            return 5;
        }
        if (data == null || faceInfoList == null || format != CP_PAF_NV21 || data.length < width * height * 3 / 2) {
            return 2;
        }
        faceInfoList.clear();
        Rect face = findFace(data, width, height);
        if (face != null) {
            faceInfoList.add(new FaceInfo(face, 0));
        }
        return ErrorInfo.MOK;
    }

    public int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList, int combinedMask) {
        if (!initialised) {
            return 5;
        }
        angles.clear();
        for (FaceInfo info : faceInfoList) {
            angles.add(angleOf(data, width, info.getRect()));
        }
        processedFaces = faceInfoList.size();
        return ErrorInfo.MOK;
    }

    public int getFace3DAngle(List<Face3DAngle> face3DAngleList) {
        face3DAngleList.clear();
        face3DAngleList.addAll(angles);
        return ErrorInfo.MOK;
    }

    public int getAge(List<AgeInfo> ageInfoList) {
        ageInfoList.clear();
        for (int i = 0; i < processedFaces; i++) {
            ageInfoList.add(new AgeInfo(30));
        }
        return ErrorInfo.MOK;
    }

    public int getGender(List<GenderInfo> genderInfoList) {
        genderInfoList.clear();
        for (int i = 0; i < processedFaces; i++) {
            genderInfoList.add(new GenderInfo(GenderInfo.UNKNOWN));
        }
        return ErrorInfo.MOK;
    }

    private static int luma(byte[] y, int width, int x, int r) {
        return y[r * width + x] & 0xff;
    }

    private static Rect findFace(byte[] y, int width, int height) {
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += y[i] & 0xff;
        }
        int threshold = (int) (sum / ((long) width * height)) + 40;
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                if (luma(y, width, c, r) > threshold) {
                    count++;
                    left = Math.min(left, c);
                    right = Math.max(right, c);
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        long area = (long) (right - left + 1) * (bottom - top + 1);
        if (area * 100 < (long) width * height || count * 2L < area) {
            return null;
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }

    /** Darkest block centre in columns [x0, x1) of the band [y0, y1); null unless clearly darker than the face. */
    private static int[] darkest(byte[] y, int width, int x0, int x1, int y0, int y1, int faceMean) {
        int b = Math.max(2, (x1 - x0) / 4);
        int best = 256, bx = 0, by = 0;
        for (int r = y0; r + b <= y1; r += Math.max(1, b / 2)) {
            for (int c = x0; c + b <= x1; c += Math.max(1, b / 2)) {
                int s = 0;
                for (int i = 0; i < b; i++) {
                    for (int j = 0; j < b; j++) {
                        s += luma(y, width, c + j, r + i);
                    }
                }
                if (s / (b * b) < best) {
                    best = s / (b * b);
                    bx = c + b / 2;
                    by = r + b / 2;
                }
            }
        }
        return best < faceMean - 40 ? new int[]{bx, by} : null;
    }

    private static Face3DAngle angleOf(byte[] y, int width, Rect face) {
        long sum = 0;
        for (int r = face.top; r < face.bottom; r++) {
            for (int c = face.left; c < face.right; c++) {
                sum += luma(y, width, c, r);
            }
        }
        int mean = (int) (sum / ((long) face.width() * face.height()));
        int y0 = face.top + face.height() / 5, y1 = face.top + face.height() * 11 / 20;
        int[] l = darkest(y, width, face.left, face.centerX(), y0, y1, mean);
        int[] r = darkest(y, width, face.centerX(), face.right, y0, y1, mean);
        if (l == null || r == null) {
            // Eyes not seen: the face is turned away.
            return new Face3DAngle(90, 0);
        }
        float yaw = ((l[0] + r[0]) / 2f - face.exactCenterX()) / (face.width() / 2f) * 90;
        float pitch = ((l[1] + r[1]) / 2f - (face.top + face.height() * 0.4f)) / (face.height() / 2f) * 90;
        return new Face3DAngle(yaw, pitch);
    }
}
