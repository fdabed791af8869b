/*
 * Abstract base for the iris recognition screen binding. It holds a final reference to each view
 * in that layout, filled by the subclass constructor from its mapped bindings array, plus a
 * bindable AppViewModel that the subclass stores through setViewModel.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.vr.view.IrisRecognitionView;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

/**
 * Every view reference is final and set once in the constructor, so a layout change that adds or
 * removes a view also changes this constructor and the subclass call to it.
 */
public abstract class ActivityIrisRecognitionBinding extends ViewDataBinding {
  /**
   * The subclass fills this from the view with id barrier2.
   */
  @NonNull
  public final Barrier barrierTwo;

  @NonNull
  public final Barrier barrierCapture;

  @NonNull
  public final AppCompatButton btnClearPerson;

  @NonNull
  public final AppCompatButton btnDeletePerson;

  @NonNull
  public final AppCompatButton btnMatch;

  @NonNull
  public final AppCompatButton btnRegister;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final Guideline guideLineButtonStart;

  @NonNull
  public final Guideline guideLineCaptureImageBottom;

  @NonNull
  public final Guideline guideLineImageBottom;

  @NonNull
  public final Guideline guideLineImageEnd;

  @NonNull
  public final Guideline guideLineImageStart;

  @NonNull
  public final ImageView imgTipsIcon;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivCaptureLeftIris;

  @NonNull
  public final AppCompatImageView ivCaptureRightIris;

  @NonNull
  public final AppCompatImageView ivLeftIris;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final AppCompatImageView ivRightIris;

  @NonNull
  public final AppCompatImageView ivRotateImage1;

  @NonNull
  public final AppCompatImageView ivRotateImage2;

  @NonNull
  public final ConstraintLayout layoutAnimation;

  @NonNull
  public final RecyclerView recyclerViewLog;

  @NonNull
  public final Space spaceCaptureImage;

  @NonNull
  public final Space spaceImage;

  @NonNull
  public final AppCompatTextView tvCaptureLeftIris;

  @NonNull
  public final AppCompatTextView tvCaptureRightIris;

  @NonNull
  public final AppCompatTextView tvDistance;

  @NonNull
  public final AppCompatTextView tvFunctionTitle;

  /**
   * An image view despite its place among the text views. The subclass fills it from the slot
   * mapped to R.id.tv_left_del.
   */
  @NonNull
  public final AppCompatImageView ivLeftDelete;

  @NonNull
  public final AppCompatTextView tvLeftIris;

  @NonNull
  public final AppCompatTextView tvMatchResult;

  @NonNull
  public final AppCompatTextView tvPersonCount;

  /**
   * Also an image view, filled from the slot mapped to R.id.tv_right_del.
   */
  @NonNull
  public final AppCompatImageView ivRightDelete;

  @NonNull
  public final AppCompatTextView tvRightIris;

  @NonNull
  public final TextView tvTips;

  /**
   * The project's own recognition view, filled from the slot mapped to R.id.view_iris_recognition.
   */
  @NonNull
  public final IrisRecognitionView irisRecognitionView;

  @Bindable
  protected AppViewModel mViewModel;

  /**
   * Arguments are taken in the field order declared above, not in bindings-array order. The
   * subclass must pass its casts in exactly this sequence, since several neighbouring parameters
   * share a type and a swap would still compile.
   */
  protected ActivityIrisRecognitionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierTwo, Barrier barrierCapture, AppCompatButton btnClearPerson,
      AppCompatButton btnDeletePerson, AppCompatButton btnMatch, AppCompatButton btnRegister,
      ConstraintLayout content, Guideline guideLineButtonStart,
      Guideline guideLineCaptureImageBottom, Guideline guideLineImageBottom,
      Guideline guideLineImageEnd, Guideline guideLineImageStart, ImageView imgTipsIcon,
      AppCompatImageView ivBack, AppCompatImageView ivCaptureLeftIris,
      AppCompatImageView ivCaptureRightIris, AppCompatImageView ivLeftIris,
      AppCompatImageView ivMenu, AppCompatImageView ivRightIris, AppCompatImageView ivRotateImage1,
      AppCompatImageView ivRotateImage2, ConstraintLayout layoutAnimation,
      RecyclerView recyclerViewLog, Space spaceCaptureImage, Space spaceImage,
      AppCompatTextView tvCaptureLeftIris, AppCompatTextView tvCaptureRightIris,
      AppCompatTextView tvDistance, AppCompatTextView tvFunctionTitle,
      AppCompatImageView ivLeftDelete, AppCompatTextView tvLeftIris,
      AppCompatTextView tvMatchResult, AppCompatTextView tvPersonCount,
      AppCompatImageView ivRightDelete, AppCompatTextView tvRightIris, TextView tvTips,
      IrisRecognitionView irisRecognitionView) {
    // _localFieldCount tells the base class how many observable fields the subclass watches; the
    // shown subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierTwo = barrierTwo;
    this.barrierCapture = barrierCapture;
    this.btnClearPerson = btnClearPerson;
    this.btnDeletePerson = btnDeletePerson;
    this.btnMatch = btnMatch;
    this.btnRegister = btnRegister;
    this.content = content;
    this.guideLineButtonStart = guideLineButtonStart;
    this.guideLineCaptureImageBottom = guideLineCaptureImageBottom;
    this.guideLineImageBottom = guideLineImageBottom;
    this.guideLineImageEnd = guideLineImageEnd;
    this.guideLineImageStart = guideLineImageStart;
    this.imgTipsIcon = imgTipsIcon;
    this.ivBack = ivBack;
    this.ivCaptureLeftIris = ivCaptureLeftIris;
    this.ivCaptureRightIris = ivCaptureRightIris;
    this.ivLeftIris = ivLeftIris;
    this.ivMenu = ivMenu;
    this.ivRightIris = ivRightIris;
    this.ivRotateImage1 = ivRotateImage1;
    this.ivRotateImage2 = ivRotateImage2;
    this.layoutAnimation = layoutAnimation;
    this.recyclerViewLog = recyclerViewLog;
    this.spaceCaptureImage = spaceCaptureImage;
    this.spaceImage = spaceImage;
    this.tvCaptureLeftIris = tvCaptureLeftIris;
    this.tvCaptureRightIris = tvCaptureRightIris;
    this.tvDistance = tvDistance;
    this.tvFunctionTitle = tvFunctionTitle;
    this.ivLeftDelete = ivLeftDelete;
    this.tvLeftIris = tvLeftIris;
    this.tvMatchResult = tvMatchResult;
    this.tvPersonCount = tvPersonCount;
    this.ivRightDelete = ivRightDelete;
    this.tvRightIris = tvRightIris;
    this.tvTips = tvTips;
    this.irisRecognitionView = irisRecognitionView;
  }

  /**
   * Implemented by the subclass, which decides whether setting the model causes a rebind.
   */
  public abstract void setViewModel(@Nullable AppViewModel viewModel);
}
