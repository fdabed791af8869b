/*
 * Keeps a data storage screen in step with an AppViewModel. executeBindings copies three Boolean
 * LiveData values into checkboxes and four directory paths into text views, and clicks on three
 * rows flip those same values through the view model's setters. Every change sets bits in
 * mDirtyFlags under the object lock, and requestRebind schedules executeBindings, which takes and
 * clears the bits in one step and refreshes only the views whose bits were set. The LiveData
 * fields are watched through observation slots 0 to 2, and their changes come back through
 * onFieldChange. A null view model leaves every checkbox unchecked and every path text null.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.BR;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.ui.listener.PositionClickListener;

/**
 * Binds the data storage screen to an AppViewModel. Three checkboxes follow the save flags and
 * four text views show storage paths. Row clicks come back through onItemClick
 * with the source id given to each PositionClickListener.
 */
public class ActivityDataStorageBindingImpl extends ActivityDataStorageBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that carry no binding expression, with their slots (11 to 26) in the
        // bindings array. Slots 0 to 10 are the views found through binding tags that the layout
        // placed on them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_status, 11);
        sViewsWithIds.put(R.id.iv_back, 12);
        sViewsWithIds.put(R.id.tv_title, 13);
        sViewsWithIds.put(R.id.nested_scrollview, 14);
        sViewsWithIds.put(R.id.guide_line_left, 15);
        sViewsWithIds.put(R.id.guide_line_right, 16);
        sViewsWithIds.put(R.id.layout_basic_info, 17);
        sViewsWithIds.put(R.id.tv_data_storage_directory_title, 18);
        sViewsWithIds.put(R.id.tv_origin_image_storage_settings_title, 19);
        sViewsWithIds.put(R.id.layout_origin_image_storage_settings, 20);
        sViewsWithIds.put(R.id.tv_save_iris_title, 21);
        sViewsWithIds.put(R.id.tv_run_data_storage_settings_title, 22);
        sViewsWithIds.put(R.id.layout_run_data_storage_settings, 23);
        sViewsWithIds.put(R.id.tv_save_register_data_title, 24);
        sViewsWithIds.put(R.id.line4, 25);
        sViewsWithIds.put(R.id.tv_save_match_data_title, 26);
    }
    /**
     * Slot 0, the root layout. Its tag is cleared in the constructor like the other expression
     * views.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Row click listeners. Each is a PositionClickListener built with the source id that
     * onItemClick switches on. Because they are final and built once, executeBindings attaches
     * them only on a full invalidation (bit 0x10).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * mapBindings walks the root view into a 27-slot array (indices 0 to 26), since 26 is the
     * highest slot in sViewsWithIds. The private constructor then casts each slot to its view
     * type.
     */
    public ActivityDataStorageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityDataStorageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observation slots that updateLiveDataRegistration later uses (0,
        // 1 and 2). Each slot is cast in the order the base constructor takes its views, so a
        // wrong index gives a ClassCastException or binds the wrong view.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[4]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[10]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[17]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[20]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.view.View) bindings[25]
            , (androidx.core.widget.NestedScrollView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            );
        // Clears the binding tags that mapBindings used to locate these views, so the tags are no
        // longer left on them afterwards.
        this.checkboxRepeat.setTag(null);
        this.checkboxAutoFocus.setTag(null);
        this.checkboxTorch.setTag(null);
        this.rowRepeat.setTag(null);
        this.rowAutoFocus.setTag(null);
        this.rowTorch.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textRootDir.setTag(null);
        this.textIrisDir.setTag(null);
        this.textMatchDir.setTag(null);
        this.textRegisterDir.setTag(null);
        // Links the root view to this binding so the binding can be found again from the view.
        setRootTag(root);
        // Source ids 1, 2 and 3 select the case in onItemClick: 1 toggles
        // saveIrisData, 2 saveRegisterData, 3 saveMatchData.
        mCallback2 = new PositionClickListener(this, 2);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback3 = new PositionClickListener(this, 3);
        // Sets the dirty bits to 0x10, so the first executeBindings runs every branch: 0x10 passes
        // each mask 0x1f, 0x18, 0x19, 0x1a, 0x1c and 0x10.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x10 alone already passes every mask, so any other
                // bits pending at that moment add nothing.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from the moment any bit is set until executeBindings takes the bits and
        // zeroes them.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted. Any other id returns false and leaves the value unused. A
        // value that is not an AppViewModel fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.dallatro.visualrecognition.vr.viewModel.AppViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dallatro.visualrecognition.vr.viewModel.AppViewModel ViewModel) {
        // Stores the reference before setting bit 0x8, so the rebind reads the new model. Bit 0x8
        // passes the path mask 0x18 and the LiveData masks 0x19, 0x1a and 0x1c, but not the
        // listener mask 0x10, so the row listeners stay as they are.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is torchEnabled, 1 is
        // autoFocus and 2 is repeatEnabled. An unknown slot returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged0((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onLiveDataChanged1((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onLiveDataChanged2((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * A slot 0 (torchEnabled) change sets bit 0x1. Of the inner masks, only 0x19 contains that
     * bit, so a rebind refreshes just checkboxTorch.
     */
    private boolean onLiveDataChanged0(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LiveData, int fieldId) {
        switch (fieldId) {
            // Only BR._all marks the slot dirty; any other field id returns false and
            // requests no rebind.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * A slot 1 (autoFocus) change sets bit 0x2. Only the mask 0x1a contains it, so just
     * checkboxAutoFocus is refreshed.
     */
    private boolean onLiveDataChanged1(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LiveData, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * A slot 2 (repeatEnabled) change sets bit 0x4. Only the mask 0x1c contains it, so just
     * checkboxRepeat is refreshed.
     */
    private boolean onLiveDataChanged2(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LiveData, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the bits in one locked step. A change that arrives while the views are
        // being updated then sets fresh bits and causes another pass, instead of being cleared
        // unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads mViewModel once, so every value in this pass comes from the same model even if
        // setViewModel runs meanwhile.
        com.dallatro.visualrecognition.vr.viewModel.AppViewModel viewModel = mViewModel;
        java.lang.String viewModelMDirDataStorageRootAbsolutePath = null;
        java.lang.String viewModelIrisDataText = null;
        java.lang.String viewModelMatchDataText = null;
        java.lang.String viewModelRegistersDataText = null;
        boolean viewModelSaveRegisterDataValue = false;
        boolean viewModelSaveMatchDataValue = false;
        boolean viewModelSaveIrisDataValue = false;

        if ((dirtyFlags & 0x1fL) != 0) {
            // The directory Files are plain fields with no observation slot, so the paths are
            // re-read only on bit 0x8 or 0x10. A later change to rootDir or the other Files shows
            // only after the view model is set again or invalidateAll runs.
            if ((dirtyFlags & 0x18L) != 0) {
                java.io.File viewModelMDirDataStorageRoot = null;
                java.io.File viewModelMDirMatchDataStorage = null;
                java.io.File viewModelMDirIrisDataStorage = null;
                java.io.File viewModelIRegistersDataFile = null;
                java.lang.String viewModelMDirMatchDataStorageAbsolutePath = null;
                java.lang.String viewModelMDirIrisDataStorageAbsolutePath = null;
                java.lang.String viewModelIRegistersDataFileAbsolutePath = null;

                if (viewModel != null) {
                    // read viewModel.rootDir
                    viewModelMDirDataStorageRoot = viewModel.rootDir;
                    // read viewModel.matchDir
                    viewModelMDirMatchDataStorage = viewModel.matchDir;
                    // read viewModel.irisDir
                    viewModelMDirIrisDataStorage = viewModel.irisDir;
                    // read viewModel.registerDir
                    viewModelIRegistersDataFile = viewModel.registerDir;
                }


                // Each null File leaves its path string null.
                if (viewModelMDirDataStorageRoot != null) {
                    // read viewModel.rootDir.getAbsolutePath()
                    viewModelMDirDataStorageRootAbsolutePath = viewModelMDirDataStorageRoot.getAbsolutePath();
                }
                if (viewModelMDirMatchDataStorage != null) {
                    // read viewModel.matchDir.getAbsolutePath()
                    viewModelMDirMatchDataStorageAbsolutePath = viewModelMDirMatchDataStorage.getAbsolutePath();
                }
                if (viewModelMDirIrisDataStorage != null) {
                    // read viewModel.irisDir.getAbsolutePath()
                    viewModelMDirIrisDataStorageAbsolutePath = viewModelMDirIrisDataStorage.getAbsolutePath();
                }
                if (viewModelIRegistersDataFile != null) {
                    // read viewModel.registerDir.getAbsolutePath()
                    viewModelIRegistersDataFileAbsolutePath = viewModelIRegistersDataFile.getAbsolutePath();
                }


                // A path handed to formatDirectoryTitle is null whenever its File is null.
                if (viewModel != null) {
                    // read viewModel.formatDirectoryTitle(viewModel.matchDir.getAbsolutePath())
                    viewModelMatchDataText = viewModel.formatDirectoryTitle(viewModelMDirMatchDataStorageAbsolutePath);
                    // read viewModel.formatDirectoryTitle(viewModel.irisDir.getAbsolutePath())
                    viewModelIrisDataText = viewModel.formatDirectoryTitle(viewModelMDirIrisDataStorageAbsolutePath);
                    // read viewModel.formatDirectoryTitle(viewModel.registerDir.getAbsolutePath())
                    viewModelRegistersDataText = viewModel.formatDirectoryTitle(viewModelIRegistersDataFileAbsolutePath);
                }
            }
            // Runs on bit 0x1 (a torchEnabled change) or on 0x8/0x10. A null model or null
            // LiveData yields false.
            if ((dirtyFlags & 0x19L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaveRegisterData = null;

                if (viewModel != null) {
                    // read viewModel.torchEnabled
                    viewModelSaveRegisterData = viewModel.torchEnabled;
                }
                // Moves observation slot 0 to the current LiveData, or drops it when null, so a
                // replaced model's old LiveData stops setting bits. safeUnbox below turns a null
                // value into false.
                updateLiveDataRegistration(0, viewModelSaveRegisterData);
                // read viewModel.torchEnabled.getValue()
                viewModelSaveRegisterDataValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSaveRegisterData != null ? viewModelSaveRegisterData.getValue() : null);
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaveMatchData = null;

                if (viewModel != null) {
                    // read viewModel.autoFocus
                    viewModelSaveMatchData = viewModel.autoFocus;
                }
                // The same as slot 0, for autoFocus in slot 1.
                updateLiveDataRegistration(1, viewModelSaveMatchData);
                // read viewModel.autoFocus.getValue()
                viewModelSaveMatchDataValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSaveMatchData != null ? viewModelSaveMatchData.getValue() : null);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaveIrisData = null;

                if (viewModel != null) {
                    // read viewModel.repeatEnabled
                    viewModelSaveIrisData = viewModel.repeatEnabled;
                }
                // The same as slot 0, for repeatEnabled in slot 2.
                updateLiveDataRegistration(2, viewModelSaveIrisData);
                // read viewModel.repeatEnabled.getValue()
                viewModelSaveIrisDataValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSaveIrisData != null ? viewModelSaveIrisData.getValue() : null);
            }
        }
        // Example: an autoFocus change sets 0x2. 0x2 & 0x1c is 0 and 0x2 & 0x19 is 0, but 0x2 &
        // 0x1a is 0x2, so only checkboxAutoFocus is written.
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxRepeat, viewModelSaveIrisDataValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxAutoFocus, viewModelSaveMatchDataValue);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxTorch, viewModelSaveRegisterDataValue);
        }
        // Wires rowRepeat to id 1, rowAutoFocus to id 3 and rowTorch to id 2. These ids pick the
        // cases in onItemClick.
        if ((dirtyFlags & 0x10L) != 0) {
            this.rowRepeat.setOnClickListener(mCallback1);
            this.rowAutoFocus.setOnClickListener(mCallback3);
            this.rowTorch.setOnClickListener(mCallback2);
        }
        // Set on bit 0x8 or 0x10 only. All four texts are written together, so a null model blanks
        // all of them.
        if ((dirtyFlags & 0x18L) != 0) {
            // The root directory shows the raw absolute path, while the other three go through
            // formatDirectoryTitle.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textRootDir, viewModelMDirDataStorageRootAbsolutePath);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textIrisDir, viewModelIrisDataText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textMatchDir, viewModelMatchDataText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textRegisterDir, viewModelRegistersDataText);
        }
    }

    // toggles the setting that belongs to the clicked row
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // Id 1 flips repeatEnabled through setRepeatEnabled, id 2 flips torchEnabled through
        // setTorchEnabled, and id 3 flips autoFocus through setAutoFocus. Other ids do nothing. A
        // null model or null LiveData makes the click a no-op. The LiveData must already hold a
        // value, because booleanValue() is called on getValue() without a check.
        switch(sourceId) {
            case 1: {
                com.dallatro.visualrecognition.vr.viewModel.AppViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaveIrisData = viewModel.repeatEnabled;
                    if (viewModelSaveIrisData != null) {
                        viewModel.setRepeatEnabled(!viewModelSaveIrisData.getValue().booleanValue());
                    }
                }
                break;
            }
            case 2: {
                com.dallatro.visualrecognition.vr.viewModel.AppViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaveRegisterData = viewModel.torchEnabled;
                    if (viewModelSaveRegisterData != null) {
                        viewModel.setTorchEnabled(!viewModelSaveRegisterData.getValue().booleanValue());
                    }
                }
                break;
            }
            case 3: {
                com.dallatro.visualrecognition.vr.viewModel.AppViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaveMatchData = viewModel.autoFocus;
                    if (viewModelSaveMatchData != null) {
                        viewModel.setAutoFocus(!viewModelSaveMatchData.getValue().booleanValue());
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.torchEnabled
        flag 1 (0x2L): viewModel.autoFocus
        flag 2 (0x4L): viewModel.repeatEnabled
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
