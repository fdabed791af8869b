/*
 * Holds typed references to the views of a function selection screen: three buttons, four
 * guidelines, two image views, a title and the root layout. A generated subclass locates the views
 * and hands them to the protected constructor, which stores each in a final public field. No
 * bindable variable is declared here.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ActivityFunSelectBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Every view field is final and set once in the constructor, so callers read views straight
     * from the binding without any lookup.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnGazeTracking;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnIrisRecognition;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnPosCalibration;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineBottom;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineLeft;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineRight;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineTop;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivBack;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivMenu;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvFunctionTitle;
    /**
     * _localFieldCount goes to the base class as the number of observation slots. Each parameter
     * is stored in the field of the same name, so a subclass must pass the views in exactly this
     * parameter order.
     */
    protected ActivityFunSelectBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton btnGazeTracking
        , androidx.appcompat.widget.AppCompatButton btnIrisRecognition
        , androidx.appcompat.widget.AppCompatButton btnPosCalibration
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , androidx.constraintlayout.widget.Guideline guideLineBottom
        , androidx.constraintlayout.widget.Guideline guideLineLeft
        , androidx.constraintlayout.widget.Guideline guideLineRight
        , androidx.constraintlayout.widget.Guideline guideLineTop
        , androidx.appcompat.widget.AppCompatImageView ivBack
        , androidx.appcompat.widget.AppCompatImageView ivMenu
        , androidx.appcompat.widget.AppCompatTextView tvFunctionTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnGazeTracking = btnGazeTracking;
        this.btnIrisRecognition = btnIrisRecognition;
        this.btnPosCalibration = btnPosCalibration;
        this.rootLayout = rootLayout;
        this.guideLineBottom = guideLineBottom;
        this.guideLineLeft = guideLineLeft;
        this.guideLineRight = guideLineRight;
        this.guideLineTop = guideLineTop;
        this.ivBack = ivBack;
        this.ivMenu = ivMenu;
        this.tvFunctionTitle = tvFunctionTitle;
    }

}
