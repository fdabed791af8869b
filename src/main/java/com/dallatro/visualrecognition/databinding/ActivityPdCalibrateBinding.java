/*
 * Holds a calibration layout's views in final fields filled once by the constructor, plus the
 * PdCalibrateViewModel given through setViewModel: four buttons, one text input, image controls,
 * step texts and a progress section. A concrete subclass passes the views in constructor order and
 * implements setViewModel.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.vr.viewModel.PdCalibrateViewModel;

/**
 * Views of the PD calibration screen and its PdCalibrateViewModel variable.
 */
public abstract class ActivityPdCalibrateBinding extends ViewDataBinding {
  /**
   * The only AppCompatButton views on this binding.
   */
  @NonNull
  public final AppCompatButton btnMotorMove;

  @NonNull
  public final AppCompatButton btnMotorReset;

  @NonNull
  public final AppCompatButton btnStartCalibration;

  @NonNull
  public final AppCompatButton btnStopCalibration;

  /**
   * The only view here that takes typed input.
   */
  @NonNull
  public final AppCompatEditText etPd;

  /**
   * FrameLayout stacks whatever child views are placed in it.
   */
  @NonNull
  public final FrameLayout flEyeView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final AppCompatImageView ivResult;

  /**
   * ivRotateLeft and ivRotateRight are image views, not buttons.
   */
  @NonNull
  public final AppCompatImageView ivRotateLeft;

  @NonNull
  public final AppCompatImageView ivRotateRight;

  /**
   * A platform LinearLayout, unlike the LinearLayoutCompat sections of the data storage binding.
   */
  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final AppCompatTextView tvDistance;

  /**
   * The ±1 and ±3 step controls are AppCompatTextView, not buttons.
   */
  @NonNull
  public final AppCompatTextView tvPdAddOne;

  @NonNull
  public final AppCompatTextView tvPdAddThree;

  @NonNull
  public final AppCompatTextView tvPdInfo;

  @NonNull
  public final AppCompatTextView tvPdReduceOne;

  @NonNull
  public final AppCompatTextView tvPdReduceThree;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Typed PdCalibrateViewModel, where the other two screen bindings hold an AppViewModel; not set
   * by this constructor, so null until assigned.
   */
  @Bindable
  protected PdCalibrateViewModel mViewModel;

  /**
   * Takes 19 views in field order; the seven text views and five image views are told apart only
   * by position.
   */
  protected ActivityPdCalibrateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnMotorMove, AppCompatButton btnMotorReset,
      AppCompatButton btnStartCalibration, AppCompatButton btnStopCalibration,
      AppCompatEditText etPd, FrameLayout flEyeView, AppCompatImageView ivBack,
      AppCompatImageView ivMenu, AppCompatImageView ivResult, AppCompatImageView ivRotateLeft,
      AppCompatImageView ivRotateRight, LinearLayout layoutProgress, AppCompatTextView tvDistance,
      AppCompatTextView tvPdAddOne, AppCompatTextView tvPdAddThree, AppCompatTextView tvPdInfo,
      AppCompatTextView tvPdReduceOne, AppCompatTextView tvPdReduceThree, AppCompatTextView tvTitle) {
    // Must run first; _localFieldCount is how many observable fields ViewDataBinding watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMotorMove = btnMotorMove;
    this.btnMotorReset = btnMotorReset;
    this.btnStartCalibration = btnStartCalibration;
    this.btnStopCalibration = btnStopCalibration;
    this.etPd = etPd;
    this.flEyeView = flEyeView;
    this.ivBack = ivBack;
    this.ivMenu = ivMenu;
    this.ivResult = ivResult;
    this.ivRotateLeft = ivRotateLeft;
    this.ivRotateRight = ivRotateRight;
    this.layoutProgress = layoutProgress;
    this.tvDistance = tvDistance;
    this.tvPdAddOne = tvPdAddOne;
    this.tvPdAddThree = tvPdAddThree;
    this.tvPdInfo = tvPdInfo;
    this.tvPdReduceOne = tvPdReduceOne;
    this.tvPdReduceThree = tvPdReduceThree;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable PdCalibrateViewModel viewModel);
}
