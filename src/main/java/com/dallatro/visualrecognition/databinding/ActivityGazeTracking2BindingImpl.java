/*
 * Keeps the text of two buttons in step with a GazeTrackingViewModel. btnOption2 shows the
 * stop-tracking or start-tracking string, depending on whether gazeState holds TRACKING, and
 * btnStop shows the open-image or close-image string, depending on gazeEnabled. setViewModel,
 * invalidateAll and the two LiveData observers only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes those bits, reads just the values they call for, and writes the
 * chosen strings. Clicks on btnStop go through onItemClick to the view model's onToggleClick,
 * which reads the view model current at click time.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.StateFlags;

/**
 * Binds the gaze tracking layout to a GazeTrackingViewModel. It is also the ItemClickCallback
 * behind mCallback1, so clicks on btnStop (the show-image toggle) arrive in
 * onItemClick.
 */
public class ActivityGazeTracking2BindingImpl extends ActivityGazeTracking2Binding implements com.dallatro.visualrecognition.ui.listener.PositionClickListener.ItemClickCallback {

    /**
     * No included layouts, so mapBindings is given null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each plain view id to its fixed slot in the bindings array, from 3 to 39; slots 0 to 2
     * are not in this table and are the three views whose tags the constructor clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guide_line_top, 3);
        sViewsWithIds.put(R.id.guide_line_bottom, 4);
        sViewsWithIds.put(R.id.guide_line_left, 5);
        sViewsWithIds.put(R.id.guide_line_right, 6);
        sViewsWithIds.put(R.id.iv_back, 7);
        sViewsWithIds.put(R.id.layout_secondary_screen, 8);
        sViewsWithIds.put(R.id.layout_secondary_tips, 9);
        sViewsWithIds.put(R.id.guide_tips_center, 10);
        sViewsWithIds.put(R.id.layout_secondary_tips_left, 11);
        sViewsWithIds.put(R.id.tv_secondary_tips_content_left, 12);
        sViewsWithIds.put(R.id.layout_secondary_tips_right, 13);
        sViewsWithIds.put(R.id.tv_secondary_tips_content_right, 14);
        sViewsWithIds.put(R.id.btn_save_test_image, 15);
        sViewsWithIds.put(R.id.btn_save_test_fps, 16);
        sViewsWithIds.put(R.id.btn_recalibrate, 17);
        sViewsWithIds.put(R.id.iv_btn_recalibrate_bg, 18);
        sViewsWithIds.put(R.id.iv_btn_recalibrate_text, 19);
        sViewsWithIds.put(R.id.radio_group_calibrate_type, 20);
        sViewsWithIds.put(R.id.radio_calibrate_left, 21);
        sViewsWithIds.put(R.id.radio_calibrate_right, 22);
        sViewsWithIds.put(R.id.radio_calibrate_double, 23);
        sViewsWithIds.put(R.id.radio_group_calibrate_point_count, 24);
        sViewsWithIds.put(R.id.radio_calibrate_point_3, 25);
        sViewsWithIds.put(R.id.radio_calibrate_point_5, 26);
        sViewsWithIds.put(R.id.radio_calibrate_point_9, 27);
        sViewsWithIds.put(R.id.layout_smoothLevel, 28);
        sViewsWithIds.put(R.id.tv_smooth_level_reduce, 29);
        sViewsWithIds.put(R.id.tv_smoothLevel, 30);
        sViewsWithIds.put(R.id.tv_smooth_level_add, 31);
        sViewsWithIds.put(R.id.radio_group_predict_show, 32);
        sViewsWithIds.put(R.id.radio_option1, 33);
        sViewsWithIds.put(R.id.radio_option2, 34);
        sViewsWithIds.put(R.id.radio_option3, 35);
        sViewsWithIds.put(R.id.radio_option4, 36);
        sViewsWithIds.put(R.id.btn_start_calibration, 37);
        sViewsWithIds.put(R.id.btn_calibration_data, 38);
        sViewsWithIds.put(R.id.btn_save_calibration_data, 39);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivityGazeTracking2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 40 is the size of the bindings array and must stay one more than the highest slot,
        // 39; adding a view with slot 40 without raising it would overflow the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    private ActivityGazeTracking2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields: id 0 for gazeEnabled and id 1 for
        // gazeState, the same ids used by onFieldChange and updateLiveDataRegistration. Each cast
        // must match the view type in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.AppCompatButton) bindings[38]
            , (android.widget.FrameLayout) bindings[17]
            , (androidx.appcompat.widget.AppCompatButton) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatButton) bindings[39]
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[37]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.FrameLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.RadioButton) bindings[23]
            , (android.widget.RadioButton) bindings[21]
            , (android.widget.RadioButton) bindings[25]
            , (android.widget.RadioButton) bindings[26]
            , (android.widget.RadioButton) bindings[27]
            , (android.widget.RadioButton) bindings[22]
            , (android.widget.RadioGroup) bindings[24]
            , (android.widget.RadioGroup) bindings[20]
            , (android.widget.RadioGroup) bindings[32]
            , (android.widget.RadioButton) bindings[33]
            , (android.widget.RadioButton) bindings[34]
            , (android.widget.RadioButton) bindings[35]
            , (android.widget.RadioButton) bindings[36]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            );
        // The views found by tag have their tags cleared once they are mapped, and setRootTag then
        // stores this binding on the root view.
        this.btnOption2.setTag(null);
        this.btnStop.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.dallatro.visualrecognition.ui.listener.PositionClickListener(this, 1);
        // Runs last, after mCallback1 is assigned, because the first binding pass attaches that
        // listener under bit 0x8.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x8, which is enough: 0x8 falls inside both 0xd and 0xe, so both
                // labels are recomputed and the click listener is attached again.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one not yet handled by a pass, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only StateFlags.stateSecond is accepted as this binding's view-model id. Any other id
        // returns false and stores nothing.
        if (StateFlags.stateSecond == variableId) {
            setViewModel((com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel ViewModel) {
        // Bit 0x4 lies in both 0xd and 0xe, so a new view model recomputes both labels and
        // re-registers both LiveData observers. It is not in 0x8, so the click listener is not
        // attached again.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(StateFlags.stateSecond);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers are the local field ids given to updateLiveDataRegistration. Returning
        // true tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onBooleanChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onTrackingStateChanged((androidx.lifecycle.MutableLiveData<com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState>) object, fieldId);
        }
        return false;
    }
    private boolean onBooleanChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> gazeEnabled, int fieldId) {
        // Only a change reported with fieldId StateFlags.stateNone marks the field dirty. Other
        // ids return false and cause no rebind.
        if (fieldId == StateFlags.stateNone) {
            synchronized(this) {
                // Bit 0x1 lies only in mask 0xd, so just the btnStop text is recomputed.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTrackingStateChanged(androidx.lifecycle.MutableLiveData<com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState> gazeState, int fieldId) {
        if (fieldId == StateFlags.stateNone) {
            synchronized(this) {
                // Bit 0x2 lies only in mask 0xe, so only the btnOption2 text is recomputed.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String imageCloseText = null;
        boolean gazeStateTrackingGetValueGazeTrackingStateTRACKING = false;
        com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel viewModel = mViewModel;
        java.lang.String imageOpenText = null;
        boolean gazeEnabledGetValueJavaLangBooleanFalse = false;
        java.lang.String startTrackingText = null;
        androidx.lifecycle.MutableLiveData<com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState> gazeState = null;
        java.lang.String stopTrackingText = null;
        com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState gazeStateGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> gazeEnabled = null;

        // 0xf covers the four input bits; the derived bits 0x10 to 0x80 are only ever set on the
        // local copy below.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    // With a null view model, gazeEnabled stays null and registering null at id 0
                    // drops any earlier observer.
                    if (viewModel != null) {
                        // read viewModel.gazeEnabled
                        gazeEnabled = viewModel.gazeEnabled;
                    }
                    updateLiveDataRegistration(0, gazeEnabled);


                    // safeUnbox turns a null value into false, so an unset gazeEnabled picks the
                    // close-image text.
                    if (gazeEnabled != null) {
                        // read viewModel.gazeEnabled.getValue()
                        gazeEnabledGetValueJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(gazeEnabled.getValue());
                    }
                // Exactly one of 0x80 or 0x40 is set, so only the string that will be shown is
                // fetched. Example: gazeEnabled true gives 0x80, so show_image_open is read and
                // show_image_close is not.
                if((dirtyFlags & 0xdL) != 0) {
                    if(gazeEnabledGetValueJavaLangBooleanFalse) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.gazeState
                        gazeState = viewModel.gazeState;
                    }
                    updateLiveDataRegistration(1, gazeState);


                    // A null gazeState or a null value leaves gazeStateGetValue null, which
                    // compares unequal to TRACKING and so selects the start-tracking text.
                    if (gazeState != null) {
                        // read viewModel.gazeState.getValue()
                        gazeStateGetValue = gazeState.getValue();
                    }


                    // read viewModel.gazeState.getValue() == GazeTrackingState.TRACKING
                    gazeStateTrackingGetValueGazeTrackingStateTRACKING = (gazeStateGetValue) == (com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState.TRACKING);
                // Same choice for btnOption2: TRACKING sets 0x20 for stop_tracking, and any other
                // state sets 0x10 for start_tracking.
                if((dirtyFlags & 0xeL) != 0) {
                    if(gazeStateTrackingGetValueGazeTrackingStateTRACKING) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }
        }

        // Each getText call needs a view model; when it is null the string stays null and the
        // button text is set to null.
        if ((dirtyFlags & 0x40L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getText(R.string.show_image_close)
                    imageCloseText = viewModel.getText(R.string.show_image_close);
                }
        }
        if ((dirtyFlags & 0x80L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getText(R.string.show_image_open)
                    imageOpenText = viewModel.getText(R.string.show_image_open);
                }
        }
        if ((dirtyFlags & 0x20L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getText(R.string.stop_tracking)
                    stopTrackingText = viewModel.getText(R.string.stop_tracking);
                }
        }
        if ((dirtyFlags & 0x10L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getText(R.string.start_tracking)
                    startTrackingText = viewModel.getText(R.string.start_tracking);
                }
        }
        // Written whenever gazeState, the view model or a full invalidation changed, using the
        // string fetched above.
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnOption2, gazeStateTrackingGetValueGazeTrackingStateTRACKING ? stopTrackingText : startTrackingText);
        }
        // Example: dirty bits 0x1 alone pass this test but fail 0xe, so btnStop is updated and
        // btnOption2 is left as it was.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnStop, gazeEnabledGetValueJavaLangBooleanFalse ? imageOpenText : imageCloseText);
        }
        // Only invalidateAll sets 0x8, so the listener is attached on the first pass and after
        // later full invalidations, not on a view-model change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnStop.setOnClickListener(mCallback1);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int ___position, android.view.View v) {
        // Reads mViewModel at click time, so the listener follows the current view model; if none
        // is set, the click is ignored.
        com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onToggleClick(v);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.gazeEnabled
        flag 1 (0x2L): viewModel.gazeState
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.getText(R.string.start_tracking)
        flag 5 (0x20L): viewModel.getText(R.string.stop_tracking)
        flag 6 (0x40L): viewModel.getText(R.string.show_image_close)
        flag 7 (0x80L): viewModel.getText(R.string.show_image_open)
    flag mapping end*/
}
