/*
 * Drives a gaze calibration screen on a secondary display: one bound layout holds a calibration
 * view plus two tip panels that always show the same hint. Callers push gaze points, target
 * visibility, background colour and left or right indicators, markers and images, and each call is
 * passed to the calibration view once onCreate has inflated the binding. Only the gaze point and
 * the target visibility are remembered, so those two survive being set before onCreate and are
 * replayed there. The other setters drop values that arrive before onCreate.
 */
package com.dallatro.visualrecognition.calibration;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.PresentationGazeCalibration2Binding;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.CircleShow;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.SevenFloatState;
import com.dallatro.visualrecognition.gaze.TimedValue;

public class GazeCalibrationPresentation extends Presentation {

    /**
     * Null until onCreate inflates the layout; each method checks it before touching views.
     */
    private PresentationGazeCalibration2Binding binding;

    public GazeCalibrationPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    /**
     * Set by the runnable posted in onCreate to the root layout's size after its layout pass; zero
     * until then.
     */
    private int viewWidth = 0, viewHeight = 0;

    /**
     * Boxed so that null means never set, letting onCreate tell a missing call apart from an
     * explicit false.
     */
    private Boolean pendingVisible = null;
    private PointF pendingPoint = null;

    public void hideTips() {
        if (binding==null) return;
        binding.linearLayoutOne.setVisibility(View.GONE);
        binding.linearLayoutTwo.setVisibility(View.GONE);
    }

    public void setGazePoint(float x,float y) {
        // Stored before the binding check so that a point set before onCreate is replayed there;
        // later calls overwrite it, so only the last point is kept.
        pendingPoint = new PointF(x,y);
        if (binding==null) return;
        binding.gazeCalibrationView.setGazePoint(x,y);
    }

    public void setBgColor(int val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setBgColor(val);
    }

    /**
     * The setIndicator overloads pick the target by argument type: CircleShow, SevenFloatState and
     * CameraFrameBuffer go to the view's left-side setters, MappingPoint to its pointer indicator
     * and TimedValue to its label.
     */
    public void setIndicator(CircleShow val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setLeftIndicator(val);
    }

    public void setIndicator(SevenFloatState val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setLeftGazeMarker(val);
    }

    public void setIndicator(CameraFrameBuffer val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setLeftImage(val);
    }

    public void setIndicator(MappingPoint val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setPointerIndicator(val);
    }

    public void setIndicator(TimedValue val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setLabel(val);
    }

    public void setTargetVisible(boolean visible) {
        // Kept like pendingPoint so that onCreate can apply a visibility chosen before the view
        // existed.
        pendingVisible = visible;
        if (binding==null) return;
        binding.gazeCalibrationView.setBitmapVisible(visible);
    }

    public void showTips(boolean normal,String hint,boolean anim) {
        // Short form that always shows the image frames.
        showTips(normal, hint, true,anim);
    }

    public void showTips(boolean normal,String hint,boolean imageVisible,boolean anim) {
        if (binding==null) return;
        binding.linearLayoutOne.setVisibility(View.VISIBLE);
        binding.textViewOne.setText(hint);
        binding.linearLayoutTwo.setVisibility(View.VISIBLE);
        binding.textViewTwo.setText(hint);
        // normal picks the green background with white text; otherwise the blue background with
        // black text is used, on both panels alike.
        if (normal) {
            binding.linearLayoutOne.setBackgroundResource(R.drawable.bg_normal_green);
            binding.textViewOne.setTextColor(Color.WHITE);
            binding.linearLayoutTwo.setBackgroundResource(R.drawable.bg_normal_green);
            binding.textViewTwo.setTextColor(Color.WHITE);
        } else {
            binding.linearLayoutOne.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
            binding.textViewOne.setTextColor(Color.BLACK);
            binding.linearLayoutTwo.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
            binding.textViewTwo.setTextColor(Color.BLACK);
        }
        // When imageVisible is false the frames are hidden and their images are left as they were,
        // so anim then has no effect.
        int vs = imageVisible? View.VISIBLE: View.GONE;
        binding.frameLayoutOne.setVisibility(vs);
        binding.frameLayoutTwo.setVisibility(vs);
        if (imageVisible) {
            int resId;
            // anim true shows the retry image and false shows the yes image, in both frames.
            if (anim) {
                resId = R.drawable.font_retry;
            } else {
                resId = R.drawable.font_yes;
            }
            binding.imageViewThree.setImageResource(resId);
            binding.imageViewFour.setImageResource(resId);
        }
    }

    /**
     * The setMarker overloads mirror setIndicator for the right side of the calibration view.
     */
    public void setMarker(CircleShow val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setRightIndicator(val);
    }

    public void setMarker(SevenFloatState val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setRightGazeMarker(val);
    }

    public void setMarker(CameraFrameBuffer val) {
        if (binding==null) return;
        binding.gazeCalibrationView.setRightImage(val);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.presentation_gaze_calibration2, null, false);
        setContentView(binding.getRoot());

        binding.gazeCalibrationView.setRepeatEnable(true);
        binding.gazeCalibrationView.setScale(1,0.5f);
        binding.gazeCalibrationView.setOffsetX(0);
        binding.gazeCalibrationView.setOffsetY(0.25f);

        // Replays values set before the binding existed. The pending fields are not cleared, so
        // the same values are applied again if onCreate runs again.
        if (pendingVisible!=null) {
            binding.gazeCalibrationView.setBitmapVisible(pendingVisible);
        }
        if (pendingPoint!=null) {
            binding.gazeCalibrationView.setGazePoint(pendingPoint.x,pendingPoint.y);
        }

        // Posted so that the size is read after the root has been laid out; read here directly,
        // getWidth and getHeight would still be zero.
        binding.rootLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.rootLayout.measure(0,0);
                viewWidth = binding.rootLayout.getWidth();
                viewHeight = binding.rootLayout.getHeight();
            }
        });
    }
}
