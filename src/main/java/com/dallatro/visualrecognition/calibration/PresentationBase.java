/*
 * Passes gaze prediction data to the one predict view inflated in onCreate. Mapping points go to
 * its indicator, camera frame buffers to its left or right image and seven-float states to its
 * left or right ellipse. A merge mode sets its show type and a visibility flag sets whether its
 * image is shown. Nothing is cached, so a value sent before onCreate is not applied later.
 */
package com.dallatro.visualrecognition.calibration;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.config.MergeMode;
import com.dallatro.visualrecognition.databinding.PresentationGazePredict2Binding;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.SevenFloatState;

/**
 * Gaze predict screen on a secondary display. Left values go to setIndicator, right values to
 * setMarker; every setter does nothing while binding is null, before onCreate.
 */
public class PresentationBase extends Presentation {

    private PresentationGazePredict2Binding binding;

    /**
     * Protected, so instances come from subclasses or from classes in this package.
     */
    protected PresentationBase(Context outerContext, Display display) {
        super(outerContext, display);
    }

    public void setIndicator(MappingPoint val) {
        if (binding == null) return;
        binding.gazePredictView.setIndicator(val);
    }

    public void setIndicator(CameraFrameBuffer val) {
        if (binding == null) return;
        binding.gazePredictView.setLeftImage(val);
    }

    public void setIndicator(SevenFloatState val) {
        if (binding == null) return;
        binding.gazePredictView.setLeftEllipse(val);
    }

    public void setMarker(CameraFrameBuffer val) {
        if (binding == null) return;
        binding.gazePredictView.setRightImage(val);
    }

    public void setMarker(SevenFloatState val) {
        if (binding == null) return;
        binding.gazePredictView.setRightEllipse(val);
    }

    public void setPredictShowType(MergeMode mode) {
        if (binding == null) return;
        binding.gazePredictView.setPredictShowType(mode);
    }

    public void setTargetVisible(boolean visible) {
        if (binding == null) return;
        binding.gazePredictView.setShowImage(visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.presentation_gaze_predict2, null, false);
        // Calls made after this point reach the view, because binding is assigned just before.
        setContentView(binding.getRoot());
    }
}
