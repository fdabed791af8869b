package com.dallatro.visualrecognition.calibration;

import android.animation.ObjectAnimator;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.PresentationPosCalibrationBinding;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.FourValueHolder;
import com.dallatro.visualrecognition.gaze.TargetState;

/**
 * Shown on a secondary Display. Every public method does nothing until onCreate has inflated the
 * binding, except markFinished, which also stores its value.
 */
public class PosCalibrationPresentation extends Presentation {
	private int viewWidth = 0;
	private int viewHeight = 0;
	private ObjectAnimator outerSpinFwd, innerSpinRev, middleSpinFwd, middleSpinRev;
	private PresentationPosCalibrationBinding binding;
	/**
	 * A null value means markFinished was never called. onCreate replays only a non-null value.
	 */
	private Boolean pendingFinish = null;

	public PosCalibrationPresentation(Context outerContext, Display display) {
		super(outerContext, display);
	}

	/**
	 * Starts four endless linear spins. The outer and middle-forward views turn clockwise once per
	 * 3000 ms, and the inner and middle-reverse views turn counter-clockwise once per 2000 ms.
	 * showIndicators calls this.
	 */
	private void startAnimations() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		outerSpinFwd = ObjectAnimator.ofFloat(_binding.outerSpinView, "rotation", 0f, 360f);
		outerSpinFwd.setDuration(3000);
		outerSpinFwd.setRepeatCount(ObjectAnimator.INFINITE);
		outerSpinFwd.setInterpolator(new LinearInterpolator());
		outerSpinFwd.start();

		innerSpinRev = ObjectAnimator.ofFloat(binding.innerSpinView, "rotation", 0f, -360f);
		innerSpinRev.setDuration(2000);
		innerSpinRev.setRepeatCount(ObjectAnimator.INFINITE);
		innerSpinRev.setInterpolator(new LinearInterpolator());
		innerSpinRev.start();

		middleSpinFwd = ObjectAnimator.ofFloat(binding.middleSpinFwdView, "rotation", 0f, 360f);
		middleSpinFwd.setDuration(3000);
		middleSpinFwd.setRepeatCount(ObjectAnimator.INFINITE);
		middleSpinFwd.setInterpolator(new LinearInterpolator());
		middleSpinFwd.start();

		middleSpinRev = ObjectAnimator.ofFloat(binding.middleSpinRevView, "rotation", 0f, -360f);
		middleSpinRev.setDuration(2000);
		middleSpinRev.setRepeatCount(ObjectAnimator.INFINITE);
		middleSpinRev.setInterpolator(new LinearInterpolator());
		middleSpinRev.start();
	}

	/**
	 * Each field is nulled after cancel, so repeated calls and a later startAnimations see a clean
	 * state.
	 */
	private void cancelAnimations() {
		if (outerSpinFwd != null) {
			outerSpinFwd.cancel();
			outerSpinFwd = null;
		}
		if (innerSpinRev != null) {
			innerSpinRev.cancel();
			innerSpinRev = null;
		}
		if (middleSpinFwd != null) {
			middleSpinFwd.cancel();
			middleSpinFwd = null;
		}
		if (middleSpinRev != null) {
			middleSpinRev.cancel();
			middleSpinRev = null;
		}
	}

	/**
	 * Hiding also stops the spins, so the infinite animators do not keep running behind GONE
	 * views.
	 */
	public void hideIndicators() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.indicatorPrimary.setVisibility(View.GONE);
		_binding.indicatorSecondary.setVisibility(View.GONE);
		cancelAnimations();
	}

	public void setBackgroundColour(int color) {
		if (binding != null)
			binding.calibrationView.setBgColor(color);
	}

	public void addPoint(TargetState value) {
		if (binding != null)
			binding.calibrationView.addPoint(value);
	}

	public void addPoint(FourValueHolder value) {
		if (binding != null)
			binding.calibrationView.addPoint(value);
	}

	public void addPoint(CameraFrameBuffer value) {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.calibrationView.addPoint(value);
	}

	public void setFinished(boolean value) {
		if (binding != null)
			binding.calibrationView.setFinish(value);
	}

	public void showTips(boolean isPass, String text) {
		showTipsWithIcon(isPass, text, false);
	}

	/**
	 * The primary and secondary panels always get identical text, colours and icon. A pass shows a
	 * green background with white text, anything else a blue background with black text. The icon
	 * depends only on showRetryIcon.
	 */
	public void showTipsWithIcon(boolean isPass, String text, boolean showRetryIcon) {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.tipsPrimary.setVisibility(View.VISIBLE);
		_binding.tipsTextPrimary.setText(text);

		_binding.tipsSecondary.setVisibility(View.VISIBLE);
		_binding.tipsTextSecondary.setText(text);

		if (isPass) {
			_binding.tipsPrimary.setBackgroundResource(R.drawable.bg_normal_green);
			_binding.tipsTextPrimary.setTextColor(0xFFFFFFFF);
			_binding.tipsSecondary.setBackgroundResource(R.drawable.bg_normal_green);
			_binding.tipsTextSecondary.setTextColor(0xFFFFFFFF);
		} else {
			_binding.tipsPrimary.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
			_binding.tipsTextPrimary.setTextColor(0xFF000000);
			_binding.tipsSecondary.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
			_binding.tipsTextSecondary.setTextColor(0xFF000000);
		}

		int iconResId = showRetryIcon ? R.drawable.font_retry : R.drawable.font_yes;
		_binding.tipsIconPrimary.setImageResource(iconResId);
		_binding.tipsIconSecondary.setImageResource(iconResId);
	}

	public void hideTips() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.tipsPrimary.setVisibility(View.GONE);
		_binding.tipsSecondary.setVisibility(View.GONE);
	}

	public void removePoint(TargetState value) {
		if (binding != null)
			binding.calibrationView.removePoint(value);
	}

	public void removePoint(CameraFrameBuffer value) {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.calibrationView.removePoint(value);
	}

	/**
	 * The value is stored before the binding check, so a call made before onCreate still takes
	 * effect there.
	 */
	public void markFinished(boolean value) {
		// kept so that onCreate can apply it when the view does not exist yet
		pendingFinish = value;
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.calibrationView.markFinished(value);
	}

	public void showIndicators() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.indicatorPrimary.setVisibility(View.VISIBLE);
		_binding.indicatorSecondary.setVisibility(View.VISIBLE);
		startAnimations();
	}

	/**
	 * The animators repeat forever, so they are cancelled before the window goes away.
	 */
	@Override
	public void dismiss() {
		cancelAnimations();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.inflate(
				getLayoutInflater(),
				R.layout.presentation_pos_calibration,
				null,
				false);
		setContentView(binding.getRoot());

		// Applies a finish flag that arrived before the view existed.
		if (pendingFinish != null) {
			binding.calibrationView.markFinished(pendingFinish);
		}
		binding.calibrationView.setRepeatEnable(true);
		binding.calibrationView.setTextScale(1.5f);

		// Posted so the sizes are read after the first layout pass. Read directly here, getWidth
		// and getHeight would still be 0.
		binding.displayArea.post(new Runnable() {
			@Override
			public void run() {
				binding.displayArea.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				viewWidth = binding.displayArea.getWidth();
				viewHeight = binding.displayArea.getHeight();
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}
}
