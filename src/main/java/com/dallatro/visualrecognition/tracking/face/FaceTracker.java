package com.dallatro.visualrecognition.tracking.face;

import android.util.Size;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.Face3DAngle;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceInfo;
import com.dallatro.visualrecognition.model.FaceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the faces of each preview frame with the face engine and gives each a track id that stays unique across
 * trackers: the engine's face id plus the count of faces tracked before this tracker (trackedFaceCount).
 */
public class FaceTracker {
    private final FaceEngine engine;
    private final int maxFaces;
    private final Size previewSize;
    private final TrackListener listener;
    private final int trackedFaceCount;
    private int faceCount;
    private final List<FaceInfo> faceInfos = new ArrayList<>();

    private FaceTracker(Builder builder) {
        engine = builder.engine;
        maxFaces = builder.maxFaces;
        previewSize = builder.previewSize;
        listener = builder.listener;
        trackedFaceCount = builder.trackedFaceCount;
        faceCount = trackedFaceCount;
    }

    /** The faces of an NV21 frame of the preview size, at most maxFaces; empty when the engine fails. */
    public List<FaceResult> detect(byte[] nv21) {
        List<FaceResult> results = new ArrayList<>();
        synchronized (engine) {
            int code = engine.detectFaces(nv21, previewSize.getWidth(), previewSize.getHeight(), FaceEngine.CP_PAF_NV21, faceInfos);
            while (faceInfos.size() > maxFaces) {
                faceInfos.remove(faceInfos.size() - 1);
            }
            if (code == ErrorInfo.MOK) {
                code = engine.process(nv21, previewSize.getWidth(), previewSize.getHeight(), FaceEngine.CP_PAF_NV21, faceInfos,
                        FaceEngine.ASF_AGE | FaceEngine.ASF_GENDER | FaceEngine.ASF_FACE3DANGLE);
            }
            if (code != ErrorInfo.MOK) {
                faceInfos.clear();
                if (listener != null) {
                    listener.onFail(new IllegalStateException("face engine error " + code));
                }
                return results;
            }
        }
        for (FaceInfo info : faceInfos) {
            int trackId = trackedFaceCount + info.getFaceId();
            faceCount = Math.max(faceCount, trackId + 1);
            results.add(new FaceResult(info, trackId));
        }
        return results;
    }

    /** The angles of the faces of the last detect, in the same order. */
    public void fillAngles(List<Face3DAngle> angles) {
        synchronized (engine) {
            engine.getFace3DAngle(angles);
        }
    }

    /** How many track ids have been given out, this tracker's and its predecessors'. */
    public int getFaceCount() {
        return faceCount;
    }

    public void release() {
        faceInfos.clear();
    }

    public static class Builder {
        private FaceEngine engine;
        private int maxFaces;
        private Size previewSize;
        private TrackListener listener;
        private int trackedFaceCount;

        public Builder setEngine(FaceEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder setMaxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        /** Not used: every frame is detected in full. */
        public Builder setDetectInterval(int detectInterval) {
            return this;
        }

        public Builder setPreviewSize(Size previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public Builder setListener(TrackListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTrackedFaceCount(int trackedFaceCount) {
            this.trackedFaceCount = trackedFaceCount;
            return this;
        }

        public FaceTracker build() {
            return new FaceTracker(this);
        }
    }
}
