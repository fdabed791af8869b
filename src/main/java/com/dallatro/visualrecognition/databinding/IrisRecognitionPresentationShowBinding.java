/*
 * Holds the iris panel's thirteen views as public final fields, set once when a subclass's
 * constructor runs. Each eye has four matching fields: an image, a result image, an id text and a
 * result text. These are joined by the custom IrisRecognitionView, a hint text, a list, a Space
 * and the panel's root layout. Callers reach the views only through these fields.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.vr.view.IrisRecognitionView;

/**
 * Views of one iris panel on the second display: guide view, hint, the two eye results with their overlays and texts, and the log list.
 */
public abstract class IrisRecognitionPresentationShowBinding extends ViewDataBinding {
  /**
   * Receives the panel's root view from the subclass.
   */
  @NonNull
  public final ConstraintLayout backgroundLayout;

  /**
   * Typed as the app's own IrisRecognitionView, so the subclass cast depends on the layout using
   * that class at this id.
   */
  @NonNull
  public final IrisRecognitionView calibrationView;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final AppCompatTextView leftIdText;

  @NonNull
  public final AppCompatImageView leftImageView;

  @NonNull
  public final AppCompatImageView leftResultImageView;

  @NonNull
  public final AppCompatTextView leftResultText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView rightIdText;

  @NonNull
  public final AppCompatImageView rightImageView;

  @NonNull
  public final AppCompatImageView rightResultImageView;

  @NonNull
  public final AppCompatTextView rightResultText;

  /**
   * A Space takes layout room but draws nothing.
   */
  @NonNull
  public final Space spaceView;

  /**
   * Forwards _localFieldCount to ViewDataBinding and assigns each view argument unchanged. The
   * parameters are in alphabetical field order, which the subclass must follow.
   */
  protected IrisRecognitionPresentationShowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout backgroundLayout, IrisRecognitionView calibrationView,
      AppCompatTextView hintText, AppCompatTextView leftIdText, AppCompatImageView leftImageView,
      AppCompatImageView leftResultImageView, AppCompatTextView leftResultText,
      RecyclerView recyclerView, AppCompatTextView rightIdText, AppCompatImageView rightImageView,
      AppCompatImageView rightResultImageView, AppCompatTextView rightResultText, Space spaceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundLayout = backgroundLayout;
    this.calibrationView = calibrationView;
    this.hintText = hintText;
    this.leftIdText = leftIdText;
    this.leftImageView = leftImageView;
    this.leftResultImageView = leftResultImageView;
    this.leftResultText = leftResultText;
    this.recyclerView = recyclerView;
    this.rightIdText = rightIdText;
    this.rightImageView = rightImageView;
    this.rightResultImageView = rightResultImageView;
    this.rightResultText = rightResultText;
    this.spaceView = spaceView;
  }
}
