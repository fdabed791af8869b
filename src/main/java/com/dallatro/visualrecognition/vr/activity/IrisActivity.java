/*
 * Edits the iris capture and matching settings one value at a time. onClick, reached through the
 * listeners bound in setupItems, opens the one shared InputDialog for the clicked row: it is
 * pre-filled with the current AppSettings value and gets a callback for that row. Each callback
 * parses the typed text and shows a toast if the value is outside the row's range. Otherwise it
 * passes the value to one AppContext.viewModel setter; a true result shows a success toast and
 * closes the dialog, and a false result shows a failure toast and leaves it open. The dialog is
 * created lazily on first use and closed again in onDestroy.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.databinding.ActivityIrisBinding;
import com.dallatro.visualrecognition.dialog.InputDialog;
import com.dallatro.visualrecognition.iris.function.IrisRecognitionManager;
import com.dallatro.visualrecognition.units.AppSettings;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;

/**
 * Settings screen for iris capture and matching. Each row opens one shared input dialog, checks
 * the typed value against its range, and writes it through AppContext.viewModel.
 */
public class IrisActivity extends AppBaseActivity {
    /**
     * Assigned in onCreate before setupItems runs, so every click handler can read its views from
     * it.
     */
    private ActivityIrisBinding binding;
    /**
     * One dialog serves every row. It stays null until the first showInputDialog call, and each
     * later call reconfigures this same instance instead of building a new one.
     */
    private volatile InputDialog inputDialog = null;

    /**
     * Posts its work with runOnUiThread, so any thread may call it; on the UI thread it runs at
     * once. The four setters replace whatever the previous row set, so only the most recently
     * opened row's callback receives input. A dialog that is already showing is only reconfigured,
     * not shown a second time.
     */
    private void showInputDialog(final String title, final String defaultText, final InputDialog.InputCallback callback, final int inputType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Double-checked creation: the outer check skips the lock once the dialog exists,
                // and the inner check stops a second instance if two callers pass the outer check
                // together.
                if (inputDialog == null) {
                    synchronized (IrisActivity.this) {
                        if (inputDialog == null) {
                            inputDialog = new InputDialog(getActivity());
                        }
                    }
                }

                inputDialog.setTitle(title);
                inputDialog.setText(defaultText);
                inputDialog.setCallback(callback);
                inputDialog.setInputType(inputType);

                if (!inputDialog.isShowing()) {
                    inputDialog.show();
                }
            }
        });
    }

    /**
     * Closes the shared dialog only if it exists and is visible, so calling it before any dialog
     * was shown, or twice, does nothing. The callbacks call it only after a setter returns true.
     */
    private void dismissInputDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
            }
        });
    }

    /**
     * onClick picks its branch by view id and ignores ids it has no branch for. A new row
     * therefore needs both a line here and a branch there.
     */
    private void setupItems() {
        bindClickListener(binding.ivBack);
        bindClickListener(binding.layoutAlgorithmAuth);
        bindClickListener(binding.layoutMatchThreshold);
        bindClickListener(binding.layoutIrisMatchMinQuality);
        bindClickListener(binding.layoutIrisMatchTargetQuality);
        bindClickListener(binding.layoutIrisMatchCaptureTimeout);
        bindClickListener(binding.layoutIrisRegisterMinQuality);
        bindClickListener(binding.layoutIrisRegisterTargetQuality);
        bindClickListener(binding.layoutIrisRegisterCaptureTimeout);
        bindClickListener(binding.layoutIrisMatchMinGazeAngleScore);
        bindClickListener(binding.layoutIrisMatchMinClarityScore);
        bindClickListener(binding.layoutIrisMatchMinIntegrityScore);
        bindClickListener(binding.layoutIrisMatchMinBrightnessScore);
        bindClickListener(binding.layoutIrisRegisterMinGazeAngleScore);
        bindClickListener(binding.layoutIrisRegisterMinClarityScore);
        bindClickListener(binding.layoutIrisRegisterMinIntegrityScore);
        bindClickListener(binding.layoutIrisRegisterMinBrightnessScore);
    }

    /**
     * A null context is ignored silently. FLAG_ACTIVITY_NEW_TASK lets callers start this screen
     * from a context that is not an Activity, such as the application context.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, IrisActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false, as the entry screen does, so this screen is also kept when the module is
     * lost.
     */
    @Override
    protected boolean shouldFinishOnDeviceLost() {
        return false;
    }

    /**
     * Dispatches on the clicked view's id, and a null view returns at once. Every dialog row
     * passes four things: a title from a string resource, the current AppSettings value as
     * pre-filled text, a callback that validates and writes, and an input type that chooses the
     * keyboard.
     */
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.layout_algorithm_auth) {
            // The authorization row opens no dialog; it only asks IrisRecognitionManager to run
            // its check.
            IrisRecognitionManager.getInstance().checkAuth();
        } else if (id == R.id.layout_match_threshold) {
            // The threshold is the only row parsed as a float. Its input type adds the decimal
            // flag so the keyboard offers a decimal point; the other rows allow digits only.
            showInputDialog(getString(R.string.input_iris_match_threshold),
                    String.valueOf(AppSettings.getInstance().getIrisMatchPassThreshold()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            // The -1 start value doubles as the parse-failure marker. Empty,
                            // non-numeric or malformed text leaves it at -1, which the lower-bound
                            // check below then rejects. Inside this callback v is the number,
                            // shadowing the clicked View parameter.
                            float v = -1;

                            try {
                                v = Float.parseFloat(text);
                            } catch (Exception ignored) {

                            }

                            // The accepted range is 0 to 100 inclusive. For example, "12.5" parses
                            // to 12.5 and passes both checks, "150" stops at the upper bound, and
                            // "abc" stays -1 and stops here.
                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            // Only a true result closes the dialog. After a false result the typed
                            // text stays in place for another try.
                            boolean result = AppContext.viewModel.setThreshold(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_min_quality) {
            // Match minimum quality is capped by the current match target quality. That cap is
            // read from AppSettings when the text is submitted, not when the dialog opened. The
            // value is written through setExposure.
            showInputDialog(getString(R.string.iris_match_min_quality),
                    String.valueOf(AppSettings.getInstance().getIrisMatchMinQuality()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            // Integer.parseInt failures leave v at -1 and end here with the
                            // lower-than-0 message. This includes values past Integer.MAX_VALUE,
                            // such as "3000000000".
                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            // The upper bound is the target quality. With a target of 80, entering
                            // 80 passes and 81 is refused with a message naming the target quality
                            // row.
                            if (v > AppSettings.getInstance().getIrisMatchTargetQuality()) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), getString(R.string.iris_match_target_quality)));
                                return;
                            }

                            boolean result = AppContext.viewModel.setExposure(v);

                            // As in every row, success shows a toast and then closes the dialog,
                            // while failure shows a toast and keeps the dialog open.
                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_target_quality) {
            // Mirrors the minimum-quality row: the lower bound is the current match minimum
            // quality, the upper bound is 100, and the value is written through setGain.
            showInputDialog(getString(R.string.iris_match_target_quality),
                    String.valueOf(AppSettings.getInstance().getIrisMatchTargetQuality()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            // There is no separate check against 0 here. A failed parse leaves -1,
                            // which this check refuses as long as the stored minimum quality is 0
                            // or more. Example: with a minimum of 40, entering 30 is refused and
                            // 40 through 100 are accepted.
                            if (v < AppSettings.getInstance().getIrisMatchMinQuality()) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), getString(R.string.iris_match_min_quality)));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setGain(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_capture_timeout) {
            // Capture timeouts are parsed as long and written through setLastMatchTime. They only
            // need to be 0 or more; no upper limit is checked.
            showInputDialog(getString(R.string.iris_match_capture_timeout),
                    String.valueOf(AppSettings.getInstance().getIrisMatchCaptureTimeOut()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            long v = -1;

                            try {
                                v = Long.parseLong(text);
                            } catch (Exception ignored) {

                            }

                            // Negative input and parse failures both arrive here as a negative v.
                            // They share the generic input-error toast instead of the range
                            // messages used by the other rows. For example, "0" and "15000" both
                            // pass.
                            if (v < 0) {
                                showToast(getString(R.string.input_error));
                                return;
                            }

                            boolean result = AppContext.viewModel.setLastMatchTime(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_min_quality) {
            // Works like the match minimum-quality row, but is capped by the register target
            // quality and written through setContrast.
            showInputDialog(getString(R.string.iris_register_min_quality),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterMinQuality()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            // With a register target quality of 90, values 0 through 90 pass and
                            // 91 is refused with a message naming the register target row.
                            if (v > AppSettings.getInstance().getIrisRegisterTargetQuality()) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), getString(R.string.iris_register_target_quality)));
                                return;
                            }

                            boolean result = AppContext.viewModel.setContrast(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_target_quality) {
            // The lower bound is the current register minimum quality, the upper bound is 100, and
            // the value is written through setSharpness.
            showInputDialog(getString(R.string.iris_register_target_quality),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterTargetQuality()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            // A parse failure gives -1, which is refused here when the stored
                            // register minimum is 0 or more.
                            if (v < AppSettings.getInstance().getIrisRegisterMinQuality()) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), getString(R.string.iris_register_min_quality)));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setSharpness(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_capture_timeout) {
            // Uses the same long parsing and non-negative-only rule as the match capture timeout
            // row, and writes through setLastSaveTime.
            showInputDialog(getString(R.string.iris_register_capture_timeout),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterCaptureTimeOut()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            long v = -1;

                            try {
                                v = Long.parseLong(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(getString(R.string.input_error));
                                return;
                            }

                            boolean result = AppContext.viewModel.setLastSaveTime(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_min_gaze_angle_score) {
            // The eight score rows from here on share one form. Each title is input_tips_format
            // filled with the row's label, and each range is 0 to 100 inclusive. Only the setter
            // differs; this one writes through setMatchCount.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_match_min_gaze_angle_score)),
                    String.valueOf(AppSettings.getInstance().getIrisMatchMinGazeAngleScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            // A -1 from a failed parse stops here; "100" passes, and "101" stops
                            // at the next check.
                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setMatchCount(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_min_clarity_score) {
            // Match minimum clarity score, 0 to 100, written through setPupilDistance.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_match_min_clarity_score)),
                    String.valueOf(AppSettings.getInstance().getIrisMatchMinClarityScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            // Parse failures and negative entries share this lower-bound toast.
                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setPupilDistance(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_min_integrity_score) {
            // Match minimum integrity score, 0 to 100, written through setRightPupil.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_match_min_integrity_score)),
                    String.valueOf(AppSettings.getInstance().getIrisMatchMinIntegrityScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setRightPupil(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_match_min_brightness_score) {
            // Match minimum brightness score, 0 to 100, written through setLivenessLevel.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_match_min_brightness_score)),
                    String.valueOf(AppSettings.getInstance().getIrisMatchMinBrightnessScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setLivenessLevel(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_min_gaze_angle_score) {
            // Register minimum gaze angle score, 0 to 100, written through setIrisLevel.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_register_min_gaze_angle_score)),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterMinGazeAngleScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setIrisLevel(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_min_clarity_score) {
            // Register minimum clarity score, 0 to 100, written through setQuality.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_register_min_clarity_score)),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterMinClarityScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setQuality(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_min_integrity_score) {
            // Register minimum integrity score, 0 to 100, written through setAngle.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_register_min_integrity_score)),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterMinIntegrityScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setAngle(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        } else if (id == R.id.layout_iris_register_min_brightness_score) {
            // Register minimum brightness score, 0 to 100, written through setGazeLevel.
            showInputDialog(String.format(getString(R.string.input_tips_format), getString(R.string.iris_register_min_brightness_score)),
                    String.valueOf(AppSettings.getInstance().getIrisRegisterMinBrightnessScore()),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            int v = -1;

                            try {
                                v = Integer.parseInt(text);
                            } catch (Exception ignored) {

                            }

                            if (v < 0) {
                                showToast(String.format(getString(R.string.cannot_be_lower_than_format), "0"));
                                return;
                            }

                            if (v > 100) {
                                showToast(String.format(getString(R.string.cannot_be_higher_than_format), "100"));
                                return;
                            }

                            boolean result = AppContext.viewModel.setGazeLevel(v);

                            if (result) {
                                showToast(getString(R.string.setting_succeed));
                                dismissInputDialog();
                            } else {
                                showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    InputType.TYPE_CLASS_NUMBER
            );
        }
    }

    /**
     * setupItems must come after binding is assigned, because it reads every row view from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_iris);
        // The layout shows values from the same view model the dialogs write through.
        binding.setViewModel(AppContext.viewModel);
        // Without a lifecycle owner, data binding does not observe LiveData. Any LiveData-backed
        // fields of the view model would then not refresh the layout.
        binding.setLifecycleOwner(this);
        setupItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open so it does not outlive the activity's window.
        // onDestroy runs on the UI thread, so runOnUiThread performs the dismissal immediately.
        dismissInputDialog();
    }
}
