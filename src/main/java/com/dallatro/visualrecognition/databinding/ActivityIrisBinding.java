/*
 * Holds a settings layout's views in final fields filled once by the constructor, plus the
 * AppViewModel given through setViewModel. Nearly all are ConstraintLayout rows, with match and
 * register settings in two parallel sets, framed by four guidelines inside a scroll container. A
 * concrete subclass passes the views in constructor order and implements setViewModel.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

/**
 * Views of the iris settings screen and its AppViewModel variable: the rows a tap opens an input for.
 */
public abstract class ActivityIrisBinding extends ViewDataBinding {
  /**
   * Four Guidelines, one per side, draw nothing and only anchor the rows.
   */
  @NonNull
  public final Guideline guideLineBottom;

  @NonNull
  public final Guideline guideLineLeft;

  @NonNull
  public final Guideline guideLineRight;

  @NonNull
  public final Guideline guideLineTop;

  /**
   * The same back image view field as the other screen bindings.
   */
  @NonNull
  public final AppCompatImageView ivBack;

  /**
   * layoutAlgorithmAuth and layoutAlgorithmVersion are rows like the settings below, not text
   * views.
   */
  @NonNull
  public final ConstraintLayout layoutAlgorithmAuth;

  @NonNull
  public final ConstraintLayout layoutAlgorithmVersion;

  /**
   * The seven match rows, for capture timeout, brightness, clarity, gaze angle, integrity, minimum
   * quality and target quality, mirror the seven register rows below; adding a setting to one set
   * means a field, a constructor parameter and an assignment.
   */
  @NonNull
  public final ConstraintLayout layoutIrisMatchCaptureTimeout;

  @NonNull
  public final ConstraintLayout layoutIrisMatchMinBrightnessScore;

  @NonNull
  public final ConstraintLayout layoutIrisMatchMinClarityScore;

  @NonNull
  public final ConstraintLayout layoutIrisMatchMinGazeAngleScore;

  @NonNull
  public final ConstraintLayout layoutIrisMatchMinIntegrityScore;

  @NonNull
  public final ConstraintLayout layoutIrisMatchMinQuality;

  @NonNull
  public final ConstraintLayout layoutIrisMatchTargetQuality;

  /**
   * Register rows come after all seven match rows, in the same order, here and in the constructor.
   */
  @NonNull
  public final ConstraintLayout layoutIrisRegisterCaptureTimeout;

  @NonNull
  public final ConstraintLayout layoutIrisRegisterMinBrightnessScore;

  @NonNull
  public final ConstraintLayout layoutIrisRegisterMinClarityScore;

  @NonNull
  public final ConstraintLayout layoutIrisRegisterMinGazeAngleScore;

  @NonNull
  public final ConstraintLayout layoutIrisRegisterMinIntegrityScore;

  @NonNull
  public final ConstraintLayout layoutIrisRegisterMinQuality;

  @NonNull
  public final ConstraintLayout layoutIrisRegisterTargetQuality;

  /**
   * The one threshold row, with no register twin.
   */
  @NonNull
  public final ConstraintLayout layoutMatchThreshold;

  /**
   * layoutStatus has the same name and type in the data storage binding.
   */
  @NonNull
  public final ConstraintLayout layoutStatus;

  /**
   * NestedScrollView can scroll inside another scrolling parent.
   */
  @NonNull
  public final NestedScrollView nestedScrollview;

  /**
   * tvTitle is the only text view; labels inside the rows are not fields here.
   */
  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Not set by this constructor, so it stays null until something assigns it.
   */
  @Bindable
  protected AppViewModel mViewModel;

  /**
   * Takes 25 views in field order; 18 of them are ConstraintLayouts told apart only by position,
   * so two swapped rows still compile.
   */
  protected ActivityIrisBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideLineBottom, Guideline guideLineLeft, Guideline guideLineRight,
      Guideline guideLineTop, AppCompatImageView ivBack, ConstraintLayout layoutAlgorithmAuth,
      ConstraintLayout layoutAlgorithmVersion, ConstraintLayout layoutIrisMatchCaptureTimeout,
      ConstraintLayout layoutIrisMatchMinBrightnessScore,
      ConstraintLayout layoutIrisMatchMinClarityScore,
      ConstraintLayout layoutIrisMatchMinGazeAngleScore,
      ConstraintLayout layoutIrisMatchMinIntegrityScore, ConstraintLayout layoutIrisMatchMinQuality,
      ConstraintLayout layoutIrisMatchTargetQuality,
      ConstraintLayout layoutIrisRegisterCaptureTimeout,
      ConstraintLayout layoutIrisRegisterMinBrightnessScore,
      ConstraintLayout layoutIrisRegisterMinClarityScore,
      ConstraintLayout layoutIrisRegisterMinGazeAngleScore,
      ConstraintLayout layoutIrisRegisterMinIntegrityScore,
      ConstraintLayout layoutIrisRegisterMinQuality,
      ConstraintLayout layoutIrisRegisterTargetQuality, ConstraintLayout layoutMatchThreshold,
      ConstraintLayout layoutStatus, NestedScrollView nestedScrollview, AppCompatTextView tvTitle) {
    // Must run first; _localFieldCount is how many observable fields ViewDataBinding watches.
    super(_bindingComponent, _root, _localFieldCount);
    // Stored once into final fields, so the binding keeps these views for its whole life.
    this.guideLineBottom = guideLineBottom;
    this.guideLineLeft = guideLineLeft;
    this.guideLineRight = guideLineRight;
    this.guideLineTop = guideLineTop;
    this.ivBack = ivBack;
    this.layoutAlgorithmAuth = layoutAlgorithmAuth;
    this.layoutAlgorithmVersion = layoutAlgorithmVersion;
    this.layoutIrisMatchCaptureTimeout = layoutIrisMatchCaptureTimeout;
    this.layoutIrisMatchMinBrightnessScore = layoutIrisMatchMinBrightnessScore;
    this.layoutIrisMatchMinClarityScore = layoutIrisMatchMinClarityScore;
    this.layoutIrisMatchMinGazeAngleScore = layoutIrisMatchMinGazeAngleScore;
    this.layoutIrisMatchMinIntegrityScore = layoutIrisMatchMinIntegrityScore;
    this.layoutIrisMatchMinQuality = layoutIrisMatchMinQuality;
    this.layoutIrisMatchTargetQuality = layoutIrisMatchTargetQuality;
    this.layoutIrisRegisterCaptureTimeout = layoutIrisRegisterCaptureTimeout;
    this.layoutIrisRegisterMinBrightnessScore = layoutIrisRegisterMinBrightnessScore;
    this.layoutIrisRegisterMinClarityScore = layoutIrisRegisterMinClarityScore;
    this.layoutIrisRegisterMinGazeAngleScore = layoutIrisRegisterMinGazeAngleScore;
    this.layoutIrisRegisterMinIntegrityScore = layoutIrisRegisterMinIntegrityScore;
    this.layoutIrisRegisterMinQuality = layoutIrisRegisterMinQuality;
    this.layoutIrisRegisterTargetQuality = layoutIrisRegisterTargetQuality;
    this.layoutMatchThreshold = layoutMatchThreshold;
    this.layoutStatus = layoutStatus;
    this.nestedScrollview = nestedScrollview;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable AppViewModel viewModel);
}
