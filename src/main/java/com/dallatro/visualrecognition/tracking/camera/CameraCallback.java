package com.dallatro.visualrecognition.tracking.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Size;

/**
 * What a {@link CameraController} reports: the camera opened (with the preview size chosen), each preview frame
 * as NV21, closing, and errors.
 */
public interface CameraCallback {
    void onCameraOpened(CameraDevice camera, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    void onPreview(byte[] nv21, Size previewSize);

    void onCameraClosed();

    void onCameraError(Exception e);
}
