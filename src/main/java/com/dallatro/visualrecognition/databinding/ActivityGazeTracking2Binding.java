/*
 * Declares the typed view references and the bindable view model of a gaze tracking screen, for a
 * generated subclass to fill. The subclass locates the views and passes them through the protected
 * constructor, which stores each in a final public field. The subclass also implements
 * setViewModel, the one abstract method, to accept a GazeTrackingViewModel. The view fields never
 * change after construction, while mViewModel can be replaced at any time.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;

import com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel;

public abstract class ActivityGazeTracking2Binding extends androidx.databinding.ViewDataBinding {
    @Bindable
    protected GazeTrackingViewModel mViewModel;
    /**
     * These button fields are all AppCompatButton, so swapping two of them in the constructor
     * still compiles but wires the wrong button.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnBack;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnCalibrate;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnOption1;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnOption2;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnStart;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnStop;
    /**
     * Typed as the framework FrameLayout, unlike the ConstraintLayout fields, so only FrameLayout
     * methods are available on it without a cast.
     */
    @NonNull
    public final FrameLayout layoutControls;
    @NonNull
    public final ConstraintLayout layoutContent;
    @NonNull
    public final FrameLayout layoutFrame;
    @NonNull
    public final LinearLayout layoutPreview;
    @NonNull
    public final LinearLayout layoutResult;
    @NonNull
    public final LinearLayout layoutSettings;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivBack;
    /**
     * Typed as framework ImageView, unlike the AppCompat ivBack, so AppCompat-specific methods
     * need a cast.
     */
    @NonNull
    public final ImageView ivImage1;
    @NonNull
    public final ImageView ivImage2;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineCenter;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineLeft;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineRight;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineTop;
    /**
     * Three separate RadioGroup fields. Which radio buttons sit in which group is decided by the
     * layout, not by this class.
     */
    @NonNull
    public final RadioGroup groupFirst;
    @NonNull
    public final RadioGroup groupSecond;
    @NonNull
    public final RadioGroup groupThird;
    @NonNull
    public final RadioButton radioOption1;
    @NonNull
    public final RadioButton radioOption10;
    @NonNull
    public final RadioButton radioOption2;
    @NonNull
    public final RadioButton radioOption3;
    @NonNull
    public final RadioButton radioOption4;
    @NonNull
    public final RadioButton radioOption5;
    @NonNull
    public final RadioButton radioOption6;
    @NonNull
    public final RadioButton radioOption7;
    @NonNull
    public final RadioButton radioOption8;
    @NonNull
    public final RadioButton radioOption9;
    /**
     * Plain framework TextViews, while tvStatus and tvValue1 to tvValue3 are AppCompatTextView, so
     * the two kinds are not interchangeable as constructor arguments.
     */
    @NonNull
    public final TextView tvLabel1;
    @NonNull
    public final TextView tvLabel2;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvStatus;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvValue1;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvValue2;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvValue3;
    /**
     * The parameter order differs from the field order: for example, layoutControls comes second
     * and tvStatus fourth, and radioOption7 to radioOption10 come after the three groups. A
     * subclass must follow this parameter order. Neighbouring parameters of the same type, such as
     * btnOption1 and btnOption2, would compile even if swapped.
     */
    protected ActivityGazeTracking2Binding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton btnBack
        , FrameLayout layoutControls
        , androidx.appcompat.widget.AppCompatButton btnCalibrate
        , androidx.appcompat.widget.AppCompatTextView tvStatus
        , androidx.appcompat.widget.AppCompatButton btnOption1
        , androidx.appcompat.widget.AppCompatButton btnOption2
        , androidx.appcompat.widget.AppCompatButton btnStart
        , androidx.appcompat.widget.AppCompatButton btnStop
        , ConstraintLayout layoutContent
        , androidx.constraintlayout.widget.Guideline guideLineBottom
        , androidx.constraintlayout.widget.Guideline guideLineCenter
        , androidx.constraintlayout.widget.Guideline guideLineLeft
        , androidx.constraintlayout.widget.Guideline guideLineRight
        , androidx.constraintlayout.widget.Guideline guideLineTop
        , androidx.appcompat.widget.AppCompatImageView ivBack
        , ImageView ivImage1
        , ImageView ivImage2
        , FrameLayout layoutFrame
        , ConstraintLayout rootLayout
        , LinearLayout layoutPreview
        , LinearLayout layoutResult
        , LinearLayout layoutSettings
        , RadioButton radioOption1
        , RadioButton radioOption2
        , RadioButton radioOption3
        , RadioButton radioOption4
        , RadioButton radioOption5
        , RadioButton radioOption6
        , RadioGroup groupFirst
        , RadioGroup groupSecond
        , RadioGroup groupThird
        , RadioButton radioOption7
        , RadioButton radioOption8
        , RadioButton radioOption9
        , RadioButton radioOption10
        , TextView tvLabel1
        , TextView tvLabel2
        , androidx.appcompat.widget.AppCompatTextView tvValue1
        , androidx.appcompat.widget.AppCompatTextView tvValue2
        , androidx.appcompat.widget.AppCompatTextView tvValue3
        ) {
        // Hands the observation slot count to the base class before any view field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.layoutControls = layoutControls;
        this.btnCalibrate = btnCalibrate;
        this.tvStatus = tvStatus;
        this.btnOption1 = btnOption1;
        this.btnOption2 = btnOption2;
        this.btnStart = btnStart;
        this.btnStop = btnStop;
        this.layoutContent = layoutContent;
        this.guideLineBottom = guideLineBottom;
        this.guideLineCenter = guideLineCenter;
        this.guideLineLeft = guideLineLeft;
        this.guideLineRight = guideLineRight;
        this.guideLineTop = guideLineTop;
        this.ivBack = ivBack;
        this.ivImage1 = ivImage1;
        this.ivImage2 = ivImage2;
        this.layoutFrame = layoutFrame;
        this.rootLayout = rootLayout;
        this.layoutPreview = layoutPreview;
        this.layoutResult = layoutResult;
        this.layoutSettings = layoutSettings;
        this.radioOption1 = radioOption1;
        this.radioOption2 = radioOption2;
        this.radioOption3 = radioOption3;
        this.radioOption4 = radioOption4;
        this.radioOption5 = radioOption5;
        this.radioOption6 = radioOption6;
        this.groupFirst = groupFirst;
        this.groupSecond = groupSecond;
        this.groupThird = groupThird;
        this.radioOption7 = radioOption7;
        this.radioOption8 = radioOption8;
        this.radioOption9 = radioOption9;
        this.radioOption10 = radioOption10;
        this.tvLabel1 = tvLabel1;
        this.tvLabel2 = tvLabel2;
        this.tvValue1 = tvValue1;
        this.tvValue2 = tvValue2;
        this.tvValue3 = tvValue3;
    }
    /**
     * Accepts null. The implementing subclass decides how the new value is stored in mViewModel
     * and when the views are refreshed.
     */
    public abstract void setViewModel(@Nullable GazeTrackingViewModel viewModel);

}
