/*
 * Concrete binding for the iris recognition layout: mapBindings walks the root and fills eight
 * slots, the root plus the seven ids in sViewsWithIds, and the superclass keeps them as typed
 * fields. It has no variables or observables, so mDirtyFlags only switches between pending and
 * clean.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import com.dallatro.visualrecognition.R;

public class PresentationIrisRecognitionBindingImpl extends PresentationIrisRecognitionBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The slot numbers set which array element each cast in the private constructor reads.
        sViewsWithIds.put(R.id.tv_tips_layout2, 1);
        sViewsWithIds.put(R.id.tv_tips2, 2);
        sViewsWithIds.put(R.id.iv_rotate_image12, 3);
        sViewsWithIds.put(R.id.iv_rotate_image22, 4);
        sViewsWithIds.put(R.id.img_tips_icon2, 5);
        sViewsWithIds.put(R.id.container_left, 6);
        sViewsWithIds.put(R.id.container_right, 7);
    }
    private long mDirtyFlags = -1L;

    public PresentationIrisRecognitionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 8 is the highest mapped slot, 7, plus one for the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PresentationIrisRecognitionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order: the containers in slots 6 and 7 come
        // first and the root in slot 0 comes sixth.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // contentLayout holds slot 0, so this clears the root's tag ahead of setRootTag.
        this.contentLayout.setTag(null);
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
            // Any nonzero value, including the initial -1, counts as pending.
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
            mDirtyFlags = 0;
        }
    }
}
