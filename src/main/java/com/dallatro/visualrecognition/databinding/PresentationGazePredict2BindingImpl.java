/*
 * Concrete binding for the second gaze prediction layout: mapBindings locates the root and one
 * id-tagged view, and the superclass stores them. mDirtyFlags tracks whether a rebind is pending,
 * though binding writes nothing to the views.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import com.dallatro.visualrecognition.R;

public class PresentationGazePredict2BindingImpl extends PresentationGazePredict2Binding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The gaze view goes to slot 1; slot 0 is the root, cast to ConstraintLayout below.
        sViewsWithIds.put(R.id.gaze_predict_view, 1);
    }
    private long mDirtyFlags = -1L;

    public PresentationGazePredict2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots: the root plus the one mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private PresentationGazePredict2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.dallatro.visualrecognition.vr.view.GazePredictView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the root layout's tag before setRootTag marks root with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only dirty bit used here.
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
            // Only clears the dirty bit; there are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
}
