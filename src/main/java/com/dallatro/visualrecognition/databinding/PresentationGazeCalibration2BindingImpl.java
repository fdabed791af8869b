/*
 * Data binding implementation for the second gaze calibration layout: one mapBindings pass finds
 * the root and twelve id-tagged views, and the superclass stores them as typed fields. It binds no
 * variables or observables, so its only state is mDirtyFlags, which invalidateAll sets,
 * hasPendingBindings reads and executeBindings clears.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import com.dallatro.visualrecognition.R;

public class PresentationGazeCalibration2BindingImpl extends PresentationGazeCalibration2Binding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so the
     * twelve ids fill slots 1 through 12.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gaze_calibration_view, 1);
        sViewsWithIds.put(R.id.guide_center, 2);
        sViewsWithIds.put(R.id.layout_tips_left, 3);
        sViewsWithIds.put(R.id.tv_tips_content_left, 4);
        sViewsWithIds.put(R.id.btn_sure_left, 5);
        sViewsWithIds.put(R.id.iv_btn_bg_left, 6);
        sViewsWithIds.put(R.id.iv_btn_text_left, 7);
        sViewsWithIds.put(R.id.layout_tips_right, 8);
        sViewsWithIds.put(R.id.tv_tips_content_right, 9);
        sViewsWithIds.put(R.id.btn_sure_right, 10);
        sViewsWithIds.put(R.id.iv_btn_bg_right, 11);
        sViewsWithIds.put(R.id.iv_btn_text_right, 12);
    }
    /**
     * Starts at -1 so every bit reads dirty until the constructor's invalidateAll narrows it to
     * 0x1.
     */
    private long mDirtyFlags = -1L;

    public PresentationGazeCalibration2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 13 is the highest slot in sViewsWithIds plus one; a new id needs both a map
        // entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PresentationGazeCalibration2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order, not slot order: slot 5 comes first and the
        // root in slot 0 comes ninth.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[10]
            , (com.dallatro.visualrecognition.vr.view.GazeCalibrationView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            );
        // Clears the root layout's tag before setRootTag attaches this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no variables or observed fields nothing is written to the views, so binding
            // only marks the state clean.
            mDirtyFlags = 0;
        }
    }
}
