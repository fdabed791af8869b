/*
 * Holds a settings layout's views in final fields filled once by the constructor, plus the
 * AppViewModel given through setViewModel. Three checkboxes each sit in a ConstraintLayout row,
 * text views come in title and value pairs, and the rest are sections, guidelines and a scroll
 * container. A concrete subclass passes the views in constructor order and implements
 * setViewModel.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

/**
 * Views of the data storage screen and its AppViewModel variable: the three save switches, their rows
 * and the folder texts.
 */
public abstract class ActivityDataStorageBinding extends ViewDataBinding {
  /**
   * checkboxRepeat, checkboxAutoFocus and checkboxTorch are the three AppCompatCheckBox switches;
   * each pairs by name with one of rowRepeat, rowAutoFocus and rowTorch.
   */
  @NonNull
  public final AppCompatCheckBox checkboxRepeat;

  @NonNull
  public final AppCompatCheckBox checkboxAutoFocus;

  @NonNull
  public final AppCompatCheckBox checkboxTorch;

  /**
   * Guidelines draw nothing; they are anchors the content is constrained to.
   */
  @NonNull
  public final Guideline guideLineLeft;

  @NonNull
  public final Guideline guideLineRight;

  @NonNull
  public final AppCompatImageView ivBack;

  /**
   * The three LinearLayoutCompat sections group the rows.
   */
  @NonNull
  public final LinearLayoutCompat layoutBasicInfo;

  @NonNull
  public final LinearLayoutCompat layoutOriginImageStorageSettings;

  @NonNull
  public final LinearLayoutCompat layoutRunDataStorageSettings;

  @NonNull
  public final ConstraintLayout rowRepeat;

  @NonNull
  public final ConstraintLayout rowAutoFocus;

  @NonNull
  public final ConstraintLayout rowTorch;

  /**
   * layoutStatus has the same name and type in the iris binding.
   */
  @NonNull
  public final ConstraintLayout layoutStatus;

  /**
   * Typed only as View, so any view class can fill this slot.
   */
  @NonNull
  public final View line4;

  /**
   * NestedScrollView can scroll inside another scrolling parent.
   */
  @NonNull
  public final NestedScrollView nestedScrollview;

  @NonNull
  public final AppCompatTextView textRootDir;

  @NonNull
  public final AppCompatTextView tvDataStorageDirectoryTitle;

  @NonNull
  public final AppCompatTextView tvOriginImageStorageSettingsTitle;

  @NonNull
  public final AppCompatTextView tvRunDataStorageSettingsTitle;

  /**
   * The folder texts pair by name with titles: textIrisDir with tvSaveIrisTitle, textMatchDir with
   * tvSaveMatchDataTitle, textRegisterDir with tvSaveRegisterDataTitle.
   */
  @NonNull
  public final AppCompatTextView textIrisDir;

  @NonNull
  public final AppCompatTextView tvSaveIrisTitle;

  @NonNull
  public final AppCompatTextView textMatchDir;

  @NonNull
  public final AppCompatTextView tvSaveMatchDataTitle;

  @NonNull
  public final AppCompatTextView textRegisterDir;

  @NonNull
  public final AppCompatTextView tvSaveRegisterDataTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Not set by this constructor, so it stays null until something assigns it.
   */
  @Bindable
  protected AppViewModel mViewModel;

  /**
   * Takes 26 views in field order; views of one type, such as the three checkboxes or the 11 text
   * views, are told apart only by position, so a swapped pair still compiles.
   */
  protected ActivityDataStorageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox checkboxRepeat, AppCompatCheckBox checkboxAutoFocus,
      AppCompatCheckBox checkboxTorch, Guideline guideLineLeft, Guideline guideLineRight,
      AppCompatImageView ivBack, LinearLayoutCompat layoutBasicInfo,
      LinearLayoutCompat layoutOriginImageStorageSettings,
      LinearLayoutCompat layoutRunDataStorageSettings, ConstraintLayout rowRepeat,
      ConstraintLayout rowAutoFocus, ConstraintLayout rowTorch, ConstraintLayout layoutStatus,
      View line4, NestedScrollView nestedScrollview, AppCompatTextView textRootDir,
      AppCompatTextView tvDataStorageDirectoryTitle,
      AppCompatTextView tvOriginImageStorageSettingsTitle,
      AppCompatTextView tvRunDataStorageSettingsTitle, AppCompatTextView textIrisDir,
      AppCompatTextView tvSaveIrisTitle, AppCompatTextView textMatchDir,
      AppCompatTextView tvSaveMatchDataTitle, AppCompatTextView textRegisterDir,
      AppCompatTextView tvSaveRegisterDataTitle, AppCompatTextView tvTitle) {
    // Must run first; _localFieldCount is how many observable fields ViewDataBinding watches for
    // this binding.
    super(_bindingComponent, _root, _localFieldCount);
    // Each view is stored once; with final fields the binding keeps the same views for its whole
    // life.
    this.checkboxRepeat = checkboxRepeat;
    this.checkboxAutoFocus = checkboxAutoFocus;
    this.checkboxTorch = checkboxTorch;
    this.guideLineLeft = guideLineLeft;
    this.guideLineRight = guideLineRight;
    this.ivBack = ivBack;
    this.layoutBasicInfo = layoutBasicInfo;
    this.layoutOriginImageStorageSettings = layoutOriginImageStorageSettings;
    this.layoutRunDataStorageSettings = layoutRunDataStorageSettings;
    this.rowRepeat = rowRepeat;
    this.rowAutoFocus = rowAutoFocus;
    this.rowTorch = rowTorch;
    this.layoutStatus = layoutStatus;
    this.line4 = line4;
    this.nestedScrollview = nestedScrollview;
    this.textRootDir = textRootDir;
    this.tvDataStorageDirectoryTitle = tvDataStorageDirectoryTitle;
    this.tvOriginImageStorageSettingsTitle = tvOriginImageStorageSettingsTitle;
    this.tvRunDataStorageSettingsTitle = tvRunDataStorageSettingsTitle;
    this.textIrisDir = textIrisDir;
    this.tvSaveIrisTitle = tvSaveIrisTitle;
    this.textMatchDir = textMatchDir;
    this.tvSaveMatchDataTitle = tvSaveMatchDataTitle;
    this.textRegisterDir = textRegisterDir;
    this.tvSaveRegisterDataTitle = tvSaveRegisterDataTitle;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable AppViewModel viewModel);
}
