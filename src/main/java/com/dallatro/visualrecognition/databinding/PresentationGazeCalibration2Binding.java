/*
 * Holds a final reference to each view of the gaze calibration presentation layout. The
 * constructor hands in all of them once and none is reassigned, so code reaches the views through
 * these fields instead of finding them by id. The class is abstract: ViewDataBinding drives the
 * binding, and a subclass must create the instance with the views. Every field is marked @NonNull,
 * so the layout is expected to contain each of these views.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.vr.view.GazeCalibrationView;

/**
 * Views of the gaze calibration presentation: the calibration view and, per eye, a tips panel
 * with its text and confirm button.
 */
public abstract class PresentationGazeCalibration2Binding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayoutOne;

  @NonNull
  public final FrameLayout frameLayoutTwo;

  @NonNull
  public final GazeCalibrationView gazeCalibrationView;

  /**
   * A Guideline is an invisible ConstraintLayout helper; it draws nothing and only gives other
   * views a line to be constrained against.
   */
  @NonNull
  public final Guideline guideCenter;

  @NonNull
  public final ImageView imageViewOne;

  @NonNull
  public final ImageView imageViewTwo;

  @NonNull
  public final ImageView imageViewThree;

  @NonNull
  public final ImageView imageViewFour;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout linearLayoutOne;

  @NonNull
  public final LinearLayout linearLayoutTwo;

  @NonNull
  public final TextView textViewOne;

  @NonNull
  public final TextView textViewTwo;

  protected PresentationGazeCalibration2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayoutOne, FrameLayout frameLayoutTwo,
      GazeCalibrationView gazeCalibrationView, Guideline guideCenter, ImageView imageViewOne,
      ImageView imageViewTwo, ImageView imageViewThree, ImageView imageViewFour,
      ConstraintLayout rootLayout, LinearLayout linearLayoutOne, LinearLayout linearLayoutTwo,
      TextView textViewOne, TextView textViewTwo) {
    // ViewDataBinding takes the binding component, the root view and the number of observable
    // local fields it tracks. The view references are stored only after it returns, so adding a
    // view means a new field, a new parameter and a new assignment here.
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayoutOne = frameLayoutOne;
    this.frameLayoutTwo = frameLayoutTwo;
    this.gazeCalibrationView = gazeCalibrationView;
    this.guideCenter = guideCenter;
    this.imageViewOne = imageViewOne;
    this.imageViewTwo = imageViewTwo;
    this.imageViewThree = imageViewThree;
    this.imageViewFour = imageViewFour;
    this.rootLayout = rootLayout;
    this.linearLayoutOne = linearLayoutOne;
    this.linearLayoutTwo = linearLayoutTwo;
    this.textViewOne = textViewOne;
    this.textViewTwo = textViewTwo;
  }
}
