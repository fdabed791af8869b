/*
 * Holds a final reference to each view of the PD calibration presentation layout, all set once by
 * the constructor, so code reaches them without looking them up by id. The eye position view, the
 * guideline and the root layout stand alone; every other view comes as a Left and Right pair, one
 * per eye. A subclass of this abstract ViewDataBinding supplies the views, and each field is
 * marked @NonNull.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.vr.view.EyePosCalibrationView;

/**
 * Views of the PD calibration presentation: the eye position view and, per eye, the progress
 * indicator with its spinners, the tips panel and the bottom tips.
 */
public abstract class PresentationPosCalibrationBinding extends ViewDataBinding {
  /**
   * Each side's confirm button is a FrameLayout container, not a Button view.
   */
  @NonNull
  public final FrameLayout btnSureLeft;

  @NonNull
  public final FrameLayout btnSureRight;

  @NonNull
  public final EyePosCalibrationView eyePosCalibrationView;

  /**
   * Invisible ConstraintLayout helper: it draws nothing and only gives other views a line to be
   * constrained against.
   */
  @NonNull
  public final Guideline guideCenter;

  @NonNull
  public final ImageView imgTipsIconLeft;

  @NonNull
  public final ImageView imgTipsIconRight;

  @NonNull
  public final ImageView ivBtnBgLeft;

  @NonNull
  public final ImageView ivBtnBgRight;

  @NonNull
  public final ImageView ivBtnTextLeft;

  @NonNull
  public final ImageView ivBtnTextRight;

  /**
   * Each side has two spinner images, numbered 1 and 2, both held as AppCompatImageView rather
   * than plain ImageView.
   */
  @NonNull
  public final AppCompatImageView ivRotateImage1Left;

  @NonNull
  public final AppCompatImageView ivRotateImage1Right;

  @NonNull
  public final AppCompatImageView ivRotateImage2Left;

  @NonNull
  public final AppCompatImageView ivRotateImage2Right;

  @NonNull
  public final LinearLayout layoutAnimationLeft;

  @NonNull
  public final LinearLayout layoutAnimationRight;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout layoutTipsLeft;

  @NonNull
  public final LinearLayout layoutTipsRight;

  /**
   * Each side has three separate text views: bottom tips, tips content and tips result. Each can
   * be set on its own.
   */
  @NonNull
  public final TextView tvBottomTipsLeft;

  @NonNull
  public final TextView tvBottomTipsRight;

  @NonNull
  public final TextView tvTipsContentLeft;

  @NonNull
  public final TextView tvTipsContentRight;

  @NonNull
  public final TextView tvTipsResultLeft;

  @NonNull
  public final TextView tvTipsResultRight;

  protected PresentationPosCalibrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout btnSureLeft, FrameLayout btnSureRight,
      EyePosCalibrationView eyePosCalibrationView, Guideline guideCenter, ImageView imgTipsIconLeft,
      ImageView imgTipsIconRight, ImageView ivBtnBgLeft, ImageView ivBtnBgRight,
      ImageView ivBtnTextLeft, ImageView ivBtnTextRight, AppCompatImageView ivRotateImage1Left,
      AppCompatImageView ivRotateImage1Right, AppCompatImageView ivRotateImage2Left,
      AppCompatImageView ivRotateImage2Right, LinearLayout layoutAnimationLeft,
      LinearLayout layoutAnimationRight, ConstraintLayout rootLayout, LinearLayout layoutTipsLeft,
      LinearLayout layoutTipsRight, TextView tvBottomTipsLeft, TextView tvBottomTipsRight,
      TextView tvTipsContentLeft, TextView tvTipsContentRight, TextView tvTipsResultLeft,
      TextView tvTipsResultRight) {
    // The superclass is set up first, then the 25 views are stored in the order of the
    // constructor's parameters. A new view needs a field, a parameter and an assignment. Many
    // parameters share a type, so an argument passed in the wrong position would land a view in
    // the wrong field without any error.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSureLeft = btnSureLeft;
    this.btnSureRight = btnSureRight;
    this.eyePosCalibrationView = eyePosCalibrationView;
    this.guideCenter = guideCenter;
    this.imgTipsIconLeft = imgTipsIconLeft;
    this.imgTipsIconRight = imgTipsIconRight;
    this.ivBtnBgLeft = ivBtnBgLeft;
    this.ivBtnBgRight = ivBtnBgRight;
    this.ivBtnTextLeft = ivBtnTextLeft;
    this.ivBtnTextRight = ivBtnTextRight;
    this.ivRotateImage1Left = ivRotateImage1Left;
    this.ivRotateImage1Right = ivRotateImage1Right;
    this.ivRotateImage2Left = ivRotateImage2Left;
    this.ivRotateImage2Right = ivRotateImage2Right;
    this.layoutAnimationLeft = layoutAnimationLeft;
    this.layoutAnimationRight = layoutAnimationRight;
    this.rootLayout = rootLayout;
    this.layoutTipsLeft = layoutTipsLeft;
    this.layoutTipsRight = layoutTipsRight;
    this.tvBottomTipsLeft = tvBottomTipsLeft;
    this.tvBottomTipsRight = tvBottomTipsRight;
    this.tvTipsContentLeft = tvTipsContentLeft;
    this.tvTipsContentRight = tvTipsContentRight;
    this.tvTipsResultLeft = tvTipsResultLeft;
    this.tvTipsResultRight = tvTipsResultRight;
  }
}
