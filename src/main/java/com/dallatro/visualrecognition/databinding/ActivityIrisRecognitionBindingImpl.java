/*
 * Binds the iris recognition layout without any binding expressions. The constructor maps 38 views
 * into the fields of the abstract base, keeping the root LinearLayout itself. setViewModel only
 * stores the AppViewModel, and executeBindings only clears mDirtyFlags, so nothing in the layout
 * changes when a model is set. The flag, variable and field-change methods exist to meet the
 * ViewDataBinding contract.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.StateFlags;

public class ActivityIrisRecognitionBindingImpl extends ActivityIrisRecognitionBinding {

    /**
     * No included layouts, so this stays null.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_function_title, 2);
        sViewsWithIds.put(R.id.iv_menu, 3);
        sViewsWithIds.put(R.id.content, 4);
        sViewsWithIds.put(R.id.space_image, 5);
        sViewsWithIds.put(R.id.guide_line_image_start, 6);
        sViewsWithIds.put(R.id.guide_line_image_end, 7);
        sViewsWithIds.put(R.id.guide_line_image_bottom, 8);
        sViewsWithIds.put(R.id.iv_left_iris, 9);
        sViewsWithIds.put(R.id.tv_left_iris, 10);
        sViewsWithIds.put(R.id.iv_right_iris, 11);
        sViewsWithIds.put(R.id.tv_right_iris, 12);
        sViewsWithIds.put(R.id.barrier2, 13);
        sViewsWithIds.put(R.id.tv_distance, 14);
        sViewsWithIds.put(R.id.iv_capture_left_iris, 15);
        sViewsWithIds.put(R.id.tv_capture_left_iris, 16);
        sViewsWithIds.put(R.id.tv_left_del, 17);
        sViewsWithIds.put(R.id.iv_capture_right_iris, 18);
        sViewsWithIds.put(R.id.tv_capture_right_iris, 19);
        sViewsWithIds.put(R.id.tv_right_del, 20);
        sViewsWithIds.put(R.id.barrier_capture, 21);
        sViewsWithIds.put(R.id.layout_animation, 22);
        sViewsWithIds.put(R.id.iv_rotate_image1, 23);
        sViewsWithIds.put(R.id.iv_rotate_image2, 24);
        sViewsWithIds.put(R.id.img_tips_icon, 25);
        sViewsWithIds.put(R.id.tv_tips, 26);
        sViewsWithIds.put(R.id.space_capture_image, 27);
        sViewsWithIds.put(R.id.guide_line_capture_image_bottom, 28);
        sViewsWithIds.put(R.id.tv_person_count, 29);
        sViewsWithIds.put(R.id.tv_match_result, 30);
        sViewsWithIds.put(R.id.recyclerView_log, 31);
        sViewsWithIds.put(R.id.view_iris_recognition, 32);
        sViewsWithIds.put(R.id.guide_line_button_start, 33);
        sViewsWithIds.put(R.id.btn_match, 34);
        sViewsWithIds.put(R.id.btn_register, 35);
        sViewsWithIds.put(R.id.btn_clear_person, 36);
        sViewsWithIds.put(R.id.btn_delete_person, 37);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityIrisRecognitionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 38 must stay one more than the highest slot, 37.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private ActivityIrisRecognitionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: nothing in this layout is observed, which is why onFieldChange always
        // returns false. Each cast must match the layout's view type or construction fails.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[13]
            , (androidx.constraintlayout.widget.Barrier) bindings[21]
            , (androidx.appcompat.widget.AppCompatButton) bindings[36]
            , (androidx.appcompat.widget.AppCompatButton) bindings[37]
            , (androidx.appcompat.widget.AppCompatButton) bindings[34]
            , (androidx.appcompat.widget.AppCompatButton) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[33]
            , (androidx.constraintlayout.widget.Guideline) bindings[28]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.ImageView) bindings[25]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[23]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.recyclerview.widget.RecyclerView) bindings[31]
            , (android.widget.Space) bindings[27]
            , (android.widget.Space) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (android.widget.TextView) bindings[26]
            , (com.dallatro.visualrecognition.vr.view.IrisRecognitionView) bindings[32]
            );
        // The root is kept here rather than in the base class, and its tag is cleared once it has
        // been mapped.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit that invalidation sets. executeBindings clears every bit
                // regardless, so the pass does no view work.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True between an invalidation and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // This binding accepts StateFlags.stateFirst, unlike the gaze binding's stateSecond. Any
        // other id returns false.
        if (StateFlags.stateFirst == variableId) {
            setViewModel((com.dallatro.visualrecognition.vr.viewModel.AppViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dallatro.visualrecognition.vr.viewModel.AppViewModel ViewModel) {
        // Stores the model without setting a dirty bit, notifying or requesting a rebind, because
        // no view reads it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered, no field change can need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pass only resets the flags, so hasPendingBindings returns false afterwards.
        synchronized(this) {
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
