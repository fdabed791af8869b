package com.dallatro.visualrecognition.tracking.face;

import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.LivenessInfo;

/**
 * What a {@link FaceTracker} reports besides its results: failures, and the feature / liveness of a face when
 * asked for them.
 */
public interface TrackListener {
    void onFail(Exception e);

    void onFaceFeatureInfoGet(FaceFeature faceFeature, Integer requestId, Integer errorCode);

    void onFaceLivenessInfoGet(LivenessInfo livenessInfo, Integer requestId, Integer errorCode);
}
