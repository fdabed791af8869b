/*
 * Connects the PD calibration screen's inflated view tree to the typed view fields of its base
 * binding. The public constructor passes the static id-to-slot table to mapBindings, which fills
 * an array indexed by those slots, and the private constructor casts each slot to its view type
 * for the base class. The dirty flags start set and invalidateAll requests a rebind, but
 * executeBindings only clears them because no view takes a value from the view model. setVariable
 * and setViewModel therefore just store the model.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.BR;
import com.dallatro.visualrecognition.R;

/**
 * Binds the PD calibration layout. The layout has no expressions, so binding only finds the views.
 */
public class ActivityPdCalibrateBindingImpl extends ActivityPdCalibrateBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 19 with no gaps; slot 0 is reserved for the root view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.iv_menu, 3);
        sViewsWithIds.put(R.id.fl_eye_view, 4);
        sViewsWithIds.put(R.id.layout_progress, 5);
        sViewsWithIds.put(R.id.iv_rotate_left, 6);
        sViewsWithIds.put(R.id.iv_result, 7);
        sViewsWithIds.put(R.id.iv_rotate_right, 8);
        sViewsWithIds.put(R.id.tv_pd_info, 9);
        sViewsWithIds.put(R.id.tv_distance, 10);
        sViewsWithIds.put(R.id.et_pd, 11);
        sViewsWithIds.put(R.id.tv_pd_reduce_three, 12);
        sViewsWithIds.put(R.id.tv_pd_reduce_one, 13);
        sViewsWithIds.put(R.id.tv_pd_add_one, 14);
        sViewsWithIds.put(R.id.tv_pd_add_three, 15);
        sViewsWithIds.put(R.id.btn_motor_move, 16);
        sViewsWithIds.put(R.id.btn_motor_reset, 17);
        sViewsWithIds.put(R.id.btn_start_calibration, 18);
        sViewsWithIds.put(R.id.btn_stop_calibration, 19);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPdCalibrateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the highest slot (19) plus one for the root at index 0, so every mapped view has a
        // place in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityPdCalibrateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields. Each cast must match both the base
        // constructor's parameter order and the table above. For example, bindings[16] is the view
        // found under R.id.btn_motor_move and is passed first. A slot whose view has another type
        // throws ClassCastException here.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatButton) bindings[17]
            , (androidx.appcompat.widget.AppCompatButton) bindings[18]
            , (androidx.appcompat.widget.AppCompatButton) bindings[19]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[11]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once the views have been mapped, leaving it unset.
        this.mboundView0.setTag(null);
        // Records this binding on the root view so the library can find it from that view later.
        setRootTag(root);
        // Java applies the mDirtyFlags initializer right after super returns, so this call
        // replaces the all-ones start value with 0x2L and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the whole-layout bit 0x2L is set; the viewModel bit 0x1L stays clear
                // because no view reads the model.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // Throws ClassCastException if the object is not a PdCalibrateViewModel; null passes
            // the cast and is stored.
            setViewModel((com.dallatro.visualrecognition.vr.viewModel.PdCalibrateViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dallatro.visualrecognition.vr.viewModel.PdCalibrateViewModel ViewModel) {
        // The layout reads nothing from the view model, so setting it needs no rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered with 0 local fields, so there is nothing to react to, and
        // false requests no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view has a bound value, so running the bindings only marks them done, and
            // hasPendingBindings returns false afterward.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
