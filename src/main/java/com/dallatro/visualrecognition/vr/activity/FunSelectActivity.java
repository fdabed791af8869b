/*
 * Menu screen that routes taps by view id: back finishes, the menu icon opens the settings list,
 * and the three buttons open PD calibration, gaze tracking and iris recognition. It does not
 * override shouldFinishOnDeviceLost, so it keeps the base class default and closes when the eye
 * module is detached or disconnected after having been present.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.ActivityFunSelectBinding;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;

/**
 * Function selection: PD calibration, gaze tracking and iris recognition; the menu opens the
 * settings.
 */
public class FunSelectActivity extends AppBaseActivity {
    private ActivityFunSelectBinding binding;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, FunSelectActivity.class));
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored. Only the views bound in onCreate send clicks here, so those are
        // the only ids this dispatch can receive.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_menu) {
            SettingActivity.start(this);
        } else if (id == R.id.btn_pos_calibration) {
            PdCalibrateActivity.start(this);
        } else if (id == R.id.btn_gaze_tracking) {
            GazeTrackingActivity.start(this);
        } else if (id == R.id.btn_iris_recognition) {
            // Type 1 opens the screen recognising; registering is a button there.
            IrisRecognitionActivity.start(this, 1, null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_fun_select);
        // Each bound view sends its clicks to onClick; a view left out here never reaches the
        // dispatch above.
        bindClickListener(binding.ivBack);
        bindClickListener(binding.ivMenu);
        bindClickListener(binding.btnPosCalibration);
        bindClickListener(binding.btnGazeTracking);
        bindClickListener(binding.btnIrisRecognition);
    }
}
