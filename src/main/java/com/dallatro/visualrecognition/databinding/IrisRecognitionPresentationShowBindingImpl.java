/*
 * Builds the iris panel's binding from its inflated view tree. The id table numbers twelve views
 * from 1 to 12, mapBindings fills those slots with the root at 0, and the private constructor
 * casts them into the base fields. The root becomes backgroundLayout, so no separate root field
 * exists. The single dirty flag is raised and cleared without any view update.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.R;

/**
 * Binds the iris panel layout, which has no variables and no expressions.
 */
public class IrisRecognitionPresentationShowBindingImpl extends IrisRecognitionPresentationShowBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow the order of the views in the table, not the base constructor's parameter
        // order.
        sViewsWithIds.put(R.id.calibration_view, 1);
        sViewsWithIds.put(R.id.hint_text, 2);
        sViewsWithIds.put(R.id.space_view, 3);
        sViewsWithIds.put(R.id.left_result_image_view, 4);
        sViewsWithIds.put(R.id.right_result_image_view, 5);
        sViewsWithIds.put(R.id.left_image_view, 6);
        sViewsWithIds.put(R.id.right_image_view, 7);
        sViewsWithIds.put(R.id.left_id_text, 8);
        sViewsWithIds.put(R.id.right_id_text, 9);
        sViewsWithIds.put(R.id.left_result_text, 10);
        sViewsWithIds.put(R.id.right_result_text, 11);
        sViewsWithIds.put(R.id.recycler_view, 12);
    }
    // views

    public IrisRecognitionPresentationShowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the twelve mapped slots plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private IrisRecognitionPresentationShowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base fields alphabetically, so slots are drawn out of order. For
        // example, leftIdText takes bindings[8] and spaceView takes bindings[3], last. A wrong
        // slot either binds the wrong view or throws ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.dallatro.visualrecognition.vr.view.IrisRecognitionView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (android.widget.Space) bindings[3]
            );
        // backgroundLayout is the root from slot 0, so clearing its tag clears the root's tag.
        this.backgroundLayout.setTag(null);
        setRootTag(root);
        // Java sets mDirtyFlags to all ones right after super returns; this call then sets 0x1L
        // and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The one flag stands for the entire layout.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any id while keeping nothing, because the panel has no variables.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flag only, which is the whole effect of running the bindings here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
