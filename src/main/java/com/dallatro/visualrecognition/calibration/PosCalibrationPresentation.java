/*
 * A second-screen Presentation that shows an eye-position calibration view, matching left and
 * right tip panels, and left and right pairs of rotating images. Each public setter passes its
 * value to the bound calibration view. Each one does nothing until onCreate has inflated the
 * binding, except markFinished, which also stores its value in pendingFinish so that onCreate can
 * apply it later. showIndicators restarts four looping rotation animators. hideIndicators and
 * dismiss cancel those animators and clear their fields.
 */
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

public class PosCalibrationPresentation extends Presentation {
	/**
	 * Set by the runnable posted in onCreate from the root layout's size. Both stay 0 until that
	 * runnable has run.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Each animator is non-null only between startAnimations and the next cancelAnimations.
	 */
	private ObjectAnimator outerSpinFwd, innerSpinRev, middleSpinFwd, middleSpinRev;
	private PresentationPosCalibrationBinding binding;
	/**
	 * A boxed Boolean so that null can mean markFinished was never called, in which case onCreate
	 * leaves the view's show-image state alone.
	 */
	private Boolean pendingFinish = null;

	public PosCalibrationPresentation(Context outerContext, Display display) {
		super(outerContext, display);
	}

	/**
	 * Two images turn clockwise from 0 to 360 degrees every 3000 ms, and two turn
	 * counter-clockwise every 2000 ms. All four repeat forever with a linear interpolator, so the
	 * speed does not ease at each loop. The fields are overwritten, so callers cancel first, as
	 * showIndicators does.
	 */
	private void startAnimations() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		outerSpinFwd = ObjectAnimator.ofFloat(_binding.ivRotateImage1Left, "rotation", 0f, 360f);
		outerSpinFwd.setDuration(3000);
		outerSpinFwd.setRepeatCount(ObjectAnimator.INFINITE);
		outerSpinFwd.setInterpolator(new LinearInterpolator());
		outerSpinFwd.start();

		innerSpinRev = ObjectAnimator.ofFloat(binding.ivRotateImage2Left, "rotation", 0f, -360f);
		innerSpinRev.setDuration(2000);
		innerSpinRev.setRepeatCount(ObjectAnimator.INFINITE);
		innerSpinRev.setInterpolator(new LinearInterpolator());
		innerSpinRev.start();

		middleSpinFwd = ObjectAnimator.ofFloat(binding.ivRotateImage1Right, "rotation", 0f, 360f);
		middleSpinFwd.setDuration(3000);
		middleSpinFwd.setRepeatCount(ObjectAnimator.INFINITE);
		middleSpinFwd.setInterpolator(new LinearInterpolator());
		middleSpinFwd.start();

		middleSpinRev = ObjectAnimator.ofFloat(binding.ivRotateImage2Right, "rotation", 0f, -360f);
		middleSpinRev.setDuration(2000);
		middleSpinRev.setRepeatCount(ObjectAnimator.INFINITE);
		middleSpinRev.setInterpolator(new LinearInterpolator());
		middleSpinRev.start();
	}

	/**
	 * Cancels each animator that exists and nulls its field, so repeated calls do nothing harmful
	 * and startAnimations can build fresh ones.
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

	public void hideIndicators() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		// Hides both sides first, then stops the animators so they do not keep running behind
		// invisible layouts.
		_binding.layoutAnimationLeft.setVisibility(View.GONE);
		_binding.layoutAnimationRight.setVisibility(View.GONE);
		cancelAnimations();
	}

	public void setBackgroundColour(int color) {
		if (binding != null)
			binding.eyePosCalibrationView.setBgColor(color);
	}

	/**
	 * The overloads are chosen by argument type: TargetState goes to the left eye, FourValueHolder
	 * to the distance info, and CameraFrameBuffer to the left source. The removePoint overloads
	 * feed the right-side counterparts.
	 */
	public void addPoint(TargetState value) {
		if (binding != null)
			binding.eyePosCalibrationView.setLeftEye(value);
	}

	public void addPoint(FourValueHolder value) {
		if (binding != null)
			binding.eyePosCalibrationView.setDistanceInfo(value);
	}

	public void addPoint(CameraFrameBuffer value) {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.eyePosCalibrationView.setLeftSource(value);
	}

	public void setFinished(boolean value) {
		if (binding != null)
			binding.eyePosCalibrationView.setFinish(value);
	}

	/**
	 * Shows the same tip as showTipsWithIcon, with the "yes" icon.
	 */
	public void showTips(boolean isPass, String text) {
		showTipsWithIcon(isPass, text, false);
	}

	public void showTipsWithIcon(boolean isPass, String text, boolean showRetryIcon) {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		// Both panels get the same text and styling, so the two halves always match.
		_binding.layoutTipsLeft.setVisibility(View.VISIBLE);
		_binding.tvTipsContentLeft.setText(text);

		_binding.layoutTipsRight.setVisibility(View.VISIBLE);
		_binding.tvTipsContentRight.setText(text);

		// A pass shows a green background with white text. Anything else shows a blue background
		// with black text.
		if (isPass) {
			_binding.layoutTipsLeft.setBackgroundResource(R.drawable.bg_normal_green);
			_binding.tvTipsContentLeft.setTextColor(0xFFFFFFFF);
			_binding.layoutTipsRight.setBackgroundResource(R.drawable.bg_normal_green);
			_binding.tvTipsContentRight.setTextColor(0xFFFFFFFF);
		} else {
			_binding.layoutTipsLeft.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
			_binding.tvTipsContentLeft.setTextColor(0xFF000000);
			_binding.layoutTipsRight.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
			_binding.tvTipsContentRight.setTextColor(0xFF000000);
		}

		// A retry request shows font_retry on both buttons; otherwise both show font_yes.
		int iconResId = showRetryIcon ? R.drawable.font_retry : R.drawable.font_yes;
		_binding.ivBtnTextLeft.setImageResource(iconResId);
		_binding.ivBtnTextRight.setImageResource(iconResId);
	}

	public void hideTips() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.layoutTipsLeft.setVisibility(View.GONE);
		_binding.layoutTipsRight.setVisibility(View.GONE);
	}

	/**
	 * Right-eye counterpart of addPoint(TargetState).
	 */
	public void removePoint(TargetState value) {
		if (binding != null)
			binding.eyePosCalibrationView.setRightEye(value);
	}

	public void removePoint(CameraFrameBuffer value) {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.eyePosCalibrationView.setRightSource(value);
	}

	/**
	 * Unlike setFinished, which sets the view's finish flag, this sets its show-image state.
	 */
	public void markFinished(boolean value) {
		// kept so that onCreate can apply it when the view does not exist yet
		pendingFinish = value;
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.eyePosCalibrationView.setShowImage(value);
	}

	public void showIndicators() {
		PresentationPosCalibrationBinding _binding = binding;
		if (_binding == null) {
			return;
		}
		_binding.layoutAnimationLeft.setVisibility(View.VISIBLE);
		_binding.layoutAnimationRight.setVisibility(View.VISIBLE);
		// Cancels before restarting so a second call does not leave the earlier animators running
		// after their fields are overwritten.
		cancelAnimations();
		startAnimations();
	}

	@Override
	public void dismiss() {
		// Stops the looping animators before the window goes away.
		cancelAnimations();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and attachToRoot false; setContentView then attaches the root.
		binding = DataBindingUtil.inflate(
				getLayoutInflater(),
				R.layout.presentation_pos_calibration,
				null,
				false);
		setContentView(binding.getRoot());

		// Applies a markFinished value that arrived before the view existed.
		if (pendingFinish != null) {
			binding.eyePosCalibrationView.setShowImage(pendingFinish);
		}
		binding.eyePosCalibrationView.setRepeatEnable(true);
		binding.eyePosCalibrationView.setTextScale(1.5f);

		// Posted so the sizes are read after the view has been attached to the window, rather than
		// in onCreate, where they would still be 0.
		binding.rootLayout.post(new Runnable() {
			@Override
			public void run() {
				binding.rootLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				viewWidth = binding.rootLayout.getWidth();
				viewHeight = binding.rootLayout.getHeight();
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}
}
