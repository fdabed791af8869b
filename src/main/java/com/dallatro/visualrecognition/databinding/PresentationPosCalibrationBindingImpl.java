/*
 * Concrete binding for the eye position calibration layout, whose mapped ids come in left and
 * right pairs around a center guideline. mapBindings fills 25 slots, the root plus 24 mapped ids,
 * and the private constructor passes them as typed views to the superclass. There are no variables
 * or observables, so the only state is mDirtyFlags, set by invalidateAll, read by
 * hasPendingBindings and cleared by executeBindings.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import com.dallatro.visualrecognition.R;

public class PresentationPosCalibrationBindingImpl extends PresentationPosCalibrationBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 3 to 12 hold the left and right animation views, 13 to 22 the left and right tip
        // and button views, and 23 and 24 the bottom tips.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.eye_pos_calibration_view, 1);
        sViewsWithIds.put(R.id.guide_center, 2);
        sViewsWithIds.put(R.id.layout_animation_left, 3);
        sViewsWithIds.put(R.id.tv_tips_result_left, 4);
        sViewsWithIds.put(R.id.iv_rotate_image1_left, 5);
        sViewsWithIds.put(R.id.iv_rotate_image2_left, 6);
        sViewsWithIds.put(R.id.img_tips_icon_left, 7);
        sViewsWithIds.put(R.id.layout_animation_right, 8);
        sViewsWithIds.put(R.id.tv_tips_result_right, 9);
        sViewsWithIds.put(R.id.iv_rotate_image1_right, 10);
        sViewsWithIds.put(R.id.iv_rotate_image2_right, 11);
        sViewsWithIds.put(R.id.img_tips_icon_right, 12);
        sViewsWithIds.put(R.id.layout_tips_left, 13);
        sViewsWithIds.put(R.id.tv_tips_content_left, 14);
        sViewsWithIds.put(R.id.btn_sure_left, 15);
        sViewsWithIds.put(R.id.iv_btn_bg_left, 16);
        sViewsWithIds.put(R.id.iv_btn_text_left, 17);
        sViewsWithIds.put(R.id.layout_tips_right, 18);
        sViewsWithIds.put(R.id.tv_tips_content_right, 19);
        sViewsWithIds.put(R.id.btn_sure_right, 20);
        sViewsWithIds.put(R.id.iv_btn_bg_right, 21);
        sViewsWithIds.put(R.id.iv_btn_text_right, 22);
        sViewsWithIds.put(R.id.tv_bottom_tips_left, 23);
        sViewsWithIds.put(R.id.tv_bottom_tips_right, 24);
    }
    /**
     * -1 marks every bit dirty until invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public PresentationPosCalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 25 is the highest slot, 24, plus one; adding an id to sViewsWithIds means raising this
        // count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private PresentationPosCalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order: btn_sure_right at slot 20 is the second
        // argument and the root at slot 0 the seventeenth.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[20]
            , (com.dallatro.visualrecognition.vr.view.EyePosCalibrationView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            );
        // Clears the root layout's tag before setRootTag ties root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the bit before requestRebind makes hasPendingBindings report true until
                // executeBindings runs.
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
        // No observables are registered, so no field change can mark the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Binding writes nothing to the views; clearing the flags is its whole effect.
            mDirtyFlags = 0;
        }
    }
}
