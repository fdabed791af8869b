/*
 * Builds a CameraController through a fluent builder. Each CameraHelperBuilder setter forwards its
 * value to one CameraBuilder and returns the builder for chaining, and build hands that
 * CameraBuilder to the controller's constructor.
 */
package com.dallatro.visualrecognition.tracking.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.TextureView;

/**
 * A {@link CameraController} built the way the face screen names it.
 */
public class CameraHelper extends CameraController {

    /**
     * Private, so every helper is created by CameraHelperBuilder.build, and the settings reach
     * CameraController as the CameraBuilder holds them.
     */
    private CameraHelper(CameraBuilder builder) {
        super(builder);
    }

    public static class CameraHelperBuilder {
        /**
         * One CameraBuilder per helper builder; calling build twice passes this same instance to
         * both helpers.
         */
        private final CameraBuilder builder = new CameraBuilder();

        public CameraHelperBuilder context(Context context) {
            builder.setContext(context);
            return this;
        }

        public CameraHelperBuilder previewViewSize(Point size) {
            builder.setPreviewViewSize(size);
            return this;
        }

        public CameraHelperBuilder rotation(int rotation) {
            builder.setRotation(rotation);
            return this;
        }

        public CameraHelperBuilder specificCameraId(String cameraId) {
            builder.setSpecificCameraId(cameraId);
            return this;
        }

        public CameraHelperBuilder isMirror(boolean mirror) {
            builder.setMirror(mirror);
            return this;
        }

        public CameraHelperBuilder previewOn(TextureView view) {
            builder.setPreviewOn(view);
            return this;
        }

        public CameraHelperBuilder cameraListener(CameraCallback listener) {
            builder.setCameraListener(listener);
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(builder);
        }
    }
}
