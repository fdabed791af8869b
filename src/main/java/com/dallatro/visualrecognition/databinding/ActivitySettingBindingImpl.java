/*
 * Links the settings screen's view tree to the base binding's typed fields in two steps. The
 * public constructor maps views into slots by id, and the private one casts each slot into the
 * base class. One view model variable is accepted and kept. Invalidation and execution only raise
 * and clear the dirty flags, since no view value comes from that model.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.BR;
import com.dallatro.visualrecognition.R;

/**
 * Binds the settings layout. The view model is stored but the layout reads nothing from it.
 */
public class ActivitySettingBindingImpl extends ActivitySettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 14 are taken in layout order, which does not match the order of the base
        // constructor's parameters.
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_item_label5, 2);
        sViewsWithIds.put(R.id.layout_item1, 3);
        sViewsWithIds.put(R.id.tv_item_label1, 4);
        sViewsWithIds.put(R.id.iv_item_arrow1, 5);
        sViewsWithIds.put(R.id.layout_item2, 6);
        sViewsWithIds.put(R.id.tv_item_label2, 7);
        sViewsWithIds.put(R.id.iv_item_arrow2, 8);
        sViewsWithIds.put(R.id.layout_item3, 9);
        sViewsWithIds.put(R.id.tv_item_label3, 10);
        sViewsWithIds.put(R.id.iv_item_arrow3, 11);
        sViewsWithIds.put(R.id.layout_item4, 12);
        sViewsWithIds.put(R.id.tv_item_label4, 13);
        sViewsWithIds.put(R.id.iv_item_arrow4, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 array entries: slot 0 for the root plus slots 1 through 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivitySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order and argument order differ. For example, tv_item_label5 sits in slot 2 but is
        // passed last, and iv_back in slot 1 is passed first. Changing either side alone hands a
        // view to the wrong field or fails with ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial value with 0x2L and schedules a rebind. The initializer
        // has already run by this point because it executes right after super returns.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the whole layout as stale with bit 0x2L; the viewModel bit 0x1L is never
                // set because nothing reads the model.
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
            // A non-null object of another type than AppViewModel throws ClassCastException; null
            // is accepted.
            setViewModel((com.dallatro.visualrecognition.vr.viewModel.AppViewModel) variable);
        }
        else {
            // Unknown ids return false and leave mViewModel unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dallatro.visualrecognition.vr.viewModel.AppViewModel ViewModel) {
        // The layout reads nothing from the view model, so setting it needs no rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flags, so a later hasPendingBindings returns false until
            // invalidateAll runs again.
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
