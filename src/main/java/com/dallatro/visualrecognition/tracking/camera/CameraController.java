/*
 * Runs one camera2 camera on its own handler thread. start picks the camera id, the preview size
 * and the display orientation, then opens the device. Once the device opens, the listener is told
 * and a capture session is made that feeds an ImageReader and, when available, a TextureView. Each
 * YUV image is copied to a fresh NV21 array and passed through onFrame, which drops frames while
 * paused or too soon after the last one. release tears everything down, and switchCamera is
 * release followed by start with the next id.
 */
package com.dallatro.visualrecognition.tracking.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens a camera through camera2 and hands its preview frames, as NV21, to a {@link CameraCallback}, at most one
 * frame per frame interval. The preview size is the camera's YUV size nearest to the preview view size (that
 * size itself when the camera lists none).
 */
public class CameraController {
    private final Context context;
    private final Point previewViewSize;
    private final int rotation;
    /**
     * Not final: start replaces a missing or unknown id with the first camera, and switchCamera
     * moves it on to the next.
     */
    private String cameraId;
    private final boolean mirror;
    private final CameraCallback listener;
    /**
     * Least time in ms between frames handed on; 0 lets every frame through.
     */
    private final int frameInterval;
    private final TextureView previewView;

    /**
     * Created by start and quit by release. The camera, session and image callbacks all run on
     * this thread.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader reader;
    private Surface previewSurface;
    private Size previewSize;
    /**
     * Volatile because pause and start write it from the caller's thread while onFrame reads it on
     * the camera thread.
     */
    private volatile boolean paused = false;
    /**
     * 0 means no frame has been handed on yet, so the first one always passes.
     */
    private long lastFrameTime = 0;

    protected CameraController(CameraBuilder builder) {
        context = builder.context;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        cameraId = builder.cameraId;
        mirror = builder.mirror;
        listener = builder.listener;
        frameInterval = builder.frameInterval;
        previewView = builder.previewView;
    }

    /** Opens the camera, or resumes the frames of an open one. */
    public synchronized void start() {
        // Cleared before the early return, so calling start on an open camera resumes frames after
        // pause.
        paused = false;
        // Checking the thread as well stops a second open while the camera is still opening and
        // device is still null.
        if (device != null || thread != null) {
            return;
        }
        thread = new HandlerThread("CameraController");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            List<String> ids = Arrays.asList(manager.getCameraIdList());
            if (ids.isEmpty()) {
                throw new CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED, "no camera");
            }
            if (cameraId == null || !ids.contains(cameraId)) {
                cameraId = ids.get(0);
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            previewSize = choosePreviewSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
            Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // rotation counts quarter turns. Sensor 270 with rotation 1 gives (270 - 90 + 360) %
            // 360 = 180. Adding 360 keeps the result positive, so sensor 0 with rotation 3 gives
            // 90.
            final int displayOrientation = ((sensor == null ? 0 : sensor) - rotation * 90 + 360) % 360;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Set under the lock because release and start read it from other threads.
                    synchronized (CameraController.this) {
                        device = camera;
                    }
                    // The listener hears of the camera before the capture session exists, so no
                    // frames arrive yet.
                    listener.onCameraOpened(camera, cameraId, previewSize, displayOrientation, mirror);
                    startPreview(camera);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // release clears everything, but reports onCameraClosed only if onOpened had
                    // already stored a device.
                    release();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    release();
                    listener.onCameraError(new IllegalStateException("camera error " + error));
                }
            }, handler);
        } catch (Exception e) {
            // release quits the thread made above, so the thread check does not block a later
            // start.
            release();
            listener.onCameraError(e);
        }
    }

    /**
     * Picks by closest pixel area, ignoring aspect ratio; on a tie the earlier size stays. Wanting
     * 1280x720 (921600 pixels) against 1920x1080 (off by 1152000) and 640x480 (off by 614400)
     * gives 640x480.
     */
    private Size choosePreviewSize(StreamConfigurationMap map) {
        Size wanted = new Size(previewViewSize.x, previewViewSize.y);
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
        if (sizes == null || sizes.length == 0) {
            return wanted;
        }
        Size best = sizes[0];
        for (Size s : sizes) {
            if (Math.abs(s.getWidth() * s.getHeight() - wanted.getWidth() * wanted.getHeight())
                    < Math.abs(best.getWidth() * best.getHeight() - wanted.getWidth() * wanted.getHeight())) {
                best = s;
            }
        }
        return best;
    }

    private void startPreview(CameraDevice camera) {
        try {
            // Holds two images at most. acquireLatestImage drops older ones and returns null when
            // none is ready.
            reader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(r -> {
                Image image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                byte[] nv21 = toNv21(image);
                // Closed right after copying so the reader's two slots free up; onFrame works on
                // the copy.
                image.close();
                onFrame(nv21);
            }, handler);
            final List<Surface> surfaces = new ArrayList<>();
            surfaces.add(reader.getSurface());
            // The TextureView joins the session only if its texture exists at this moment;
            // otherwise only the reader gets frames.
            SurfaceTexture texture = previewView == null ? null : previewView.getSurfaceTexture();
            if (texture != null) {
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                previewSurface = new Surface(texture);
                surfaces.add(previewSurface);
            }
            camera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        // Every surface is a target, so each capture fills the reader and, when
                        // there is one, the preview.
                        for (Surface surface : surfaces) {
                            request.addTarget(surface);
                        }
                        s.setRepeatingRequest(request.build(), null, handler);
                        // Stored under the lock once the repeating request is running, so release
                        // can close it.
                        synchronized (CameraController.this) {
                            session = s;
                        }
                    } catch (Exception e) {
                        listener.onCameraError(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    listener.onCameraError(new IllegalStateException("capture session not configured"));
                }
            }, handler);
        } catch (Exception e) {
            listener.onCameraError(e);
        }
    }

    /** YUV_420_888 image to NV21: the Y plane, then V and U interleaved. */
    private static byte[] toNv21(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        for (int r = 0; r < h; r++) {
            y.position(r * rowStride);
            y.get(out, r * w, w);
        }
        ByteBuffer u = planes[1].getBuffer(), v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride(), uvPixelStride = planes[1].getPixelStride();
        int i = w * h;
        for (int r = 0; r < h / 2; r++) {
            for (int c = 0; c < w / 2; c++) {
                int at = r * uvRowStride + c * uvPixelStride;
                out[i++] = v.get(at);
                out[i++] = u.get(at);
            }
        }
        return out;
    }

    /**
     * A preview frame (NV21, preview size) from the camera: handed on unless paused or within the frame interval
     * of the last one handed on.
     */
    public void onFrame(byte[] nv21) {
        // device is null before onOpened and after release, so frames arriving then are dropped.
        if (paused || device == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // With a 100 ms interval and the last frame handed on at 1000, a frame at 1050 is dropped
        // and one at 1100 passes.
        if (lastFrameTime != 0 && now - lastFrameTime < frameInterval) {
            return;
        }
        lastFrameTime = now;
        listener.onPreview(nv21, previewSize);
    }

    /** Stops handing on frames until start. */
    public void pause() {
        paused = true;
    }

    /**
     * Closes the session, device, reader and preview surface in that order, then quits the thread
     * while letting already queued messages run. A second call finds everything null and reports
     * nothing, and onCameraClosed fires only when a device was open.
     */
    public synchronized void release() {
        if (session != null) {
            session.close();
            session = null;
        }
        boolean wasOpen = device != null;
        if (device != null) {
            device.close();
            device = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        if (wasOpen) {
            listener.onCameraClosed();
        }
    }

    /** Closes this camera and opens the next one; false when there is no other camera. */
    public boolean switchCamera() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            List<String> ids = Arrays.asList(manager.getCameraIdList());
            if (ids.size() < 2) {
                return false;
            }
            // indexOf gives -1 for an id not in the list, so the next camera is index 0. With
            // three cameras, index 2 wraps to 0.
            String next = ids.get((ids.indexOf(cameraId) + 1) % ids.size());
            // release comes first so the thread check in start lets the new camera open; start
            // also clears paused.
            release();
            cameraId = next;
            start();
            return true;
        } catch (Exception e) {
            listener.onCameraError(e);
            return false;
        }
    }

    /**
     * Unset fields keep Java defaults: a null camera id means the first camera, rotation 0, no
     * mirror, a frame interval of 0 and no preview view. context, previewViewSize and listener
     * must be set, since start, choosePreviewSize and the callbacks use them.
     */
    public static class CameraBuilder {
        private Context context;
        private Point previewViewSize;
        private int rotation;
        private String cameraId;
        private boolean mirror;
        private CameraCallback listener;
        private int frameInterval;
        private TextureView previewView;

        public CameraBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CameraBuilder setPreviewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        /**
         * A quarter-turn count from 0 to 3, as in the Surface.ROTATION_ constants, since start
         * multiplies it by 90.
         */
        public CameraBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public CameraBuilder setSpecificCameraId(String cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        /**
         * Only passed to the listener in onCameraOpened; the controller itself flips no frames.
         */
        public CameraBuilder setMirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        public CameraBuilder setCameraListener(CameraCallback listener) {
            this.listener = listener;
            return this;
        }

        /** Least time (ms) between two frames handed on. */
        public CameraBuilder setFrameInterval(int frameInterval) {
            this.frameInterval = frameInterval;
            return this;
        }

        /** Also shows the preview on this view. */
        public CameraBuilder setPreviewOn(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        public CameraController build() {
            return new CameraController(this);
        }
    }
}
