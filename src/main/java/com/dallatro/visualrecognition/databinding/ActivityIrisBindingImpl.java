/*
 * Shows an AppViewModel's LiveData values as text on a screen of AppCompatTextViews and keeps that
 * text current. The constructor finds 57 views, keeps the 32 it writes to and marks everything
 * dirty. After that, setViewModel and the LiveData change callbacks set bits in one shared long,
 * mDirtyFlags, and executeBindings takes and clears those bits and rewrites only the views whose
 * bits are set. Bits 0x1 to 0x10000 stand for seventeen observed LiveData fields, 0x20000 for a
 * new view model and 0x40000 for a full refresh. Each view's update test is its own bit ORed with
 * those last two.
 */
package com.dallatro.visualrecognition.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.dallatro.visualrecognition.BR;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.gaze.Status;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

/**
 * Binds one AppViewModel, held in the inherited mViewModel field, to this layout. It watches
 * seventeen LiveData fields through numbered slots 0 to 16, and each slot pairs with dirty bit 1
 * << slot.
 */
public class ActivityIrisBindingImpl extends ActivityIrisBinding {

    /**
     * The layout maps no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 32 to 56 of the bindings array, so mapBindings can place these views
     * by id. Slots 0 to 31 are the views that receive text, and they are found through their
     * layout tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each index stored here is the index the private constructor casts for that view, so
        // changing one without the other hands the wrong view to the superclass.
        sViewsWithIds.put(R.id.layout_status, 32);
        sViewsWithIds.put(R.id.iv_back, 33);
        sViewsWithIds.put(R.id.tv_title, 34);
        sViewsWithIds.put(R.id.nested_scrollview, 35);
        sViewsWithIds.put(R.id.guide_line_top, 36);
        sViewsWithIds.put(R.id.guide_line_bottom, 37);
        sViewsWithIds.put(R.id.guide_line_left, 38);
        sViewsWithIds.put(R.id.guide_line_right, 39);
        sViewsWithIds.put(R.id.layout_algorithm_version, 40);
        sViewsWithIds.put(R.id.layout_algorithm_auth, 41);
        sViewsWithIds.put(R.id.layout_match_threshold, 42);
        sViewsWithIds.put(R.id.layout_iris_match_min_quality, 43);
        sViewsWithIds.put(R.id.layout_iris_match_target_quality, 44);
        sViewsWithIds.put(R.id.layout_iris_match_capture_timeout, 45);
        sViewsWithIds.put(R.id.layout_iris_register_min_quality, 46);
        sViewsWithIds.put(R.id.layout_iris_register_target_quality, 47);
        sViewsWithIds.put(R.id.layout_iris_register_capture_timeout, 48);
        sViewsWithIds.put(R.id.layout_iris_match_min_gaze_angle_score, 49);
        sViewsWithIds.put(R.id.layout_iris_match_min_clarity_score, 50);
        sViewsWithIds.put(R.id.layout_iris_match_min_integrity_score, 51);
        sViewsWithIds.put(R.id.layout_iris_match_min_brightness_score, 52);
        sViewsWithIds.put(R.id.layout_iris_register_min_gaze_angle_score, 53);
        sViewsWithIds.put(R.id.layout_iris_register_min_clarity_score, 54);
        sViewsWithIds.put(R.id.layout_iris_register_min_integrity_score, 55);
        sViewsWithIds.put(R.id.layout_iris_register_min_brightness_score, 56);
    }

    /**
     * Text views 2 to 31 receive computed text. The even-numbered ones from 4 to 30 get titles
     * from formatStrings, the odd-numbered ones from 3 to 31 get LiveData values, and view 2 gets
     * the yes/no status text.
     */
    @NonNull
    private final AppCompatTextView mboundView10;
    @NonNull
    private final AppCompatTextView mboundView11;
    @NonNull
    private final AppCompatTextView mboundView12;
    @NonNull
    private final AppCompatTextView mboundView13;
    @NonNull
    private final AppCompatTextView mboundView14;
    @NonNull
    private final AppCompatTextView mboundView15;
    @NonNull
    private final AppCompatTextView mboundView16;
    @NonNull
    private final AppCompatTextView mboundView17;
    @NonNull
    private final AppCompatTextView mboundView18;
    @NonNull
    private final AppCompatTextView mboundView19;
    @NonNull
    private final AppCompatTextView mboundView2;
    @NonNull
    private final AppCompatTextView mboundView20;
    @NonNull
    private final AppCompatTextView mboundView21;
    @NonNull
    private final AppCompatTextView mboundView22;
    @NonNull
    private final AppCompatTextView mboundView23;
    @NonNull
    private final AppCompatTextView mboundView24;
    @NonNull
    private final AppCompatTextView mboundView25;
    @NonNull
    private final AppCompatTextView mboundView26;
    @NonNull
    private final AppCompatTextView mboundView27;
    @NonNull
    private final AppCompatTextView mboundView28;
    @NonNull
    private final AppCompatTextView mboundView29;
    @NonNull
    private final AppCompatTextView mboundView3;
    @NonNull
    private final AppCompatTextView mboundView30;
    @NonNull
    private final AppCompatTextView mboundView31;
    @NonNull
    private final AppCompatTextView mboundView4;
    @NonNull
    private final AppCompatTextView mboundView5;
    @NonNull
    private final AppCompatTextView mboundView6;
    @NonNull
    private final AppCompatTextView mboundView7;
    @NonNull
    private final AppCompatTextView mboundView8;
    @NonNull
    private final AppCompatTextView mboundView9;
    /**
     * The root view, in slot 0; only its tag is cleared and no text is ever written to it.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Slot 1; shows the matchName LiveData string unchanged, and a null value clears it.
     */
    @NonNull
    private final AppCompatTextView titleText;
    /**
     * Pending-update bits, read and written only inside synchronized(this). The initial -1 is
     * replaced by 0x40000 when the constructor calls invalidateAll. As an example, a change to
     * gain sets 0x800, and the next pass then refreshes only view 7.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root view tree and fills a 57-element array. Slots 0 to 31 are filled
     * from binding tags and slots 32 to 56 from sViewsWithIds.
     */
    public ActivityIrisBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                57, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast must match the view type in the layout at that slot, or construction fails with a
     * ClassCastException.
     */
    private ActivityIrisBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            final Object[] bindings) {
        // The 17 is the number of LiveData slots (0 to 16) used by updateLiveDataRegistration. The
        // views after it are positional, so each index must line up with its superclass parameter;
        // swapping two ConstraintLayout slots would still compile but would mislabel those views.
        super(bindingComponent,
                root,
                17,
                (Guideline) bindings[37],
                (Guideline) bindings[38],
                (Guideline) bindings[39],
                (Guideline) bindings[36],
                (AppCompatImageView) bindings[33],
                (ConstraintLayout) bindings[41],
                (ConstraintLayout) bindings[40],
                (ConstraintLayout) bindings[45],
                (ConstraintLayout) bindings[52],
                (ConstraintLayout) bindings[50],
                (ConstraintLayout) bindings[49],
                (ConstraintLayout) bindings[51],
                (ConstraintLayout) bindings[43],
                (ConstraintLayout) bindings[44],
                (ConstraintLayout) bindings[48],
                (ConstraintLayout) bindings[56],
                (ConstraintLayout) bindings[54],
                (ConstraintLayout) bindings[53],
                (ConstraintLayout) bindings[55],
                (ConstraintLayout) bindings[46],
                (ConstraintLayout) bindings[47],
                (ConstraintLayout) bindings[42],
                (ConstraintLayout) bindings[32],
                (NestedScrollView) bindings[35],
                (AppCompatTextView) bindings[34]
        );
        // Each text view's tag is cleared once it is found, because the tag served only to locate
        // it during mapBindings.
        this.mboundView10 = (AppCompatTextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (AppCompatTextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (AppCompatTextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (AppCompatTextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (AppCompatTextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (AppCompatTextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (AppCompatTextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (AppCompatTextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (AppCompatTextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (AppCompatTextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (AppCompatTextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (AppCompatTextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (AppCompatTextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (AppCompatTextView) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (AppCompatTextView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (AppCompatTextView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (AppCompatTextView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (AppCompatTextView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (AppCompatTextView) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (AppCompatTextView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (AppCompatTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (AppCompatTextView) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView31 = (AppCompatTextView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView4 = (AppCompatTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (AppCompatTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (AppCompatTextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (AppCompatTextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (AppCompatTextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (AppCompatTextView) bindings[9];
        this.mboundView9.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (AppCompatTextView) bindings[1];
        this.titleText.setTag(null);
        // Links the root view to this binding so the binding can later be retrieved from the view.
        setRootTag(root);
        // Sets 0x40000 and schedules a pass that fills every view even before a view model is set.
        // With no model, view 2 shows "yes", the integer views show "0", view 3 shows "0.0", and
        // the titles, views 9 and 15 and titleText are cleared.
        invalidateAll();
    }

    /**
     * Replaces the bound model and schedules a pass that recomputes every view and moves all
     * seventeen LiveData registrations to the new model's fields.
     */
    @Override
    public void setViewModel(@Nullable AppViewModel viewModel) {
        // The field is set before the dirty bit, so the pass this schedules reads the new model. A
        // null model clears the titles and drops every LiveData registration on that pass.
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20000L;
        }
        // Tells observers of this binding that the viewModel property changed.
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings rather than running it now, so several changes in a row merge
        // into one pass.
        super.requestRebind();
    }

    /**
     * Works in three stages: take the pending bits, compute a local String for each affected view,
     * then write only the views whose mask matched. Every mask includes 0x60000, so a new model or
     * invalidateAll refreshes everything.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears the bits under the lock. A LiveData change that arrives while this
        // pass runs sets a fresh bit and triggers another pass, so it is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Read once, so the whole pass works against a single model even if setViewModel runs
        // concurrently.
        AppViewModel viewModel = mViewModel;
        // Nonzero when setViewModel (0x20000) or invalidateAll (0x40000) caused this pass; only
        // then are the fixed title resources needed.
        long viewModelDirty = dirtyFlags & 0x60000L;
        int registerMinGazeAngleScoreLabel;
        int matchMinBrightnessScoreLabel;
        int registerTargetQualityLabel;
        int matchCaptureTimeoutLabel;
        int matchMinClarityScoreLabel;
        int registerCaptureTimeoutLabel;
        int registerMinBrightnessScoreLabel;
        int matchMinIntegrityScoreLabel;
        int matchTargetQualityLabel;
        int registerMinIntegrityScoreLabel;
        int matchMinQualityLabel;
        int registerMinQualityLabel;
        int registerMinClarityScoreLabel;
        int matchMinGazeAngleScoreLabel;
        int titleFormat;
        // Label resources are only needed when the view model itself changed
        if (viewModelDirty != 0L) {
            // Each label id is paired with titleFormat in a formatStrings call below. The
            // resulting titles depend only on these resource ids, not on any LiveData.
            registerMinGazeAngleScoreLabel = R.string.iris_register_min_gaze_angle_score;
            matchMinBrightnessScoreLabel = R.string.iris_match_min_brightness_score;
            registerTargetQualityLabel = R.string.iris_register_target_quality;
            matchCaptureTimeoutLabel = R.string.iris_match_capture_timeout;
            matchMinClarityScoreLabel = R.string.iris_match_min_clarity_score;
            registerCaptureTimeoutLabel = R.string.iris_register_capture_timeout;
            registerMinBrightnessScoreLabel = R.string.iris_register_min_brightness_score;
            matchMinIntegrityScoreLabel = R.string.iris_match_min_integrity_score;
            matchTargetQualityLabel = R.string.iris_match_target_quality;
            registerMinIntegrityScoreLabel = R.string.iris_register_min_integrity_score;
            matchMinQualityLabel = R.string.iris_match_min_quality;
            titleFormat = R.string.title_format;
            registerMinQualityLabel = R.string.iris_register_min_quality;
            registerMinClarityScoreLabel = R.string.iris_register_min_clarity_score;
            matchMinGazeAngleScoreLabel = R.string.iris_match_min_gaze_angle_score;
        } else {
            // Zero ids never reach formatStrings, because titles are only formatted under the same
            // viewModelDirty test.
            registerMinBrightnessScoreLabel = 0;
            // The view-model-unchanged branch leaves every id at zero.
            matchMinIntegrityScoreLabel = 0;
            registerMinGazeAngleScoreLabel = 0;
            matchMinBrightnessScoreLabel = 0;
            matchTargetQualityLabel = 0;
            registerTargetQualityLabel = 0;
            matchCaptureTimeoutLabel = 0;
            matchMinClarityScoreLabel = 0;
            registerCaptureTimeoutLabel = 0;
            registerMinIntegrityScoreLabel = 0;
            matchMinQualityLabel = 0;
            titleFormat = 0;
            registerMinQualityLabel = 0;
            registerMinClarityScoreLabel = 0;
            matchMinGazeAngleScoreLabel = 0;
        }
        // Needed by both time fields: lastMatchTime, which feeds view 9, and lastSaveTime, which
        // feeds view 15.
        int msFormat;
        // 0x70080 is 0x40000 | 0x20000 | 0x10000 | 0x80. For example, if only lastSaveTime changed
        // (0x10000), msFormat is loaded and the lastSaveTime block below uses it.
        if ((dirtyFlags & 0x70080L) != 0L) {
            msFormat = R.string.ms_format;
        } else {
            msFormat = 0;
        }
        // Starts as null because the lastSaveTime block assigns it only when a model exists; with
        // no model it stays null and view 15 is cleared.
        String registerCaptureTimeoutText = null;
        String registerCaptureTimeoutTitle;
        String matchMinClarityScoreTitle;
        String registerTargetQualityTitle;
        String matchMinBrightnessScoreTitle;
        String registerMinGazeAngleScoreTitle;
        String matchMinIntegrityScoreTitle;
        String matchMinClarityScoreText;
        String matchTargetQualityTitle;
        String matchCaptureTimeoutTitle;
        String registerMinQualityTitle;
        String registerMinClarityScoreTitle;
        String authStatusText;
        String registerMinBrightnessScoreText;
        String registerMinIntegrityScoreText;
        String matchCaptureTimeoutText;
        String registerTargetQualityText;
        String matchMinBrightnessScoreText;
        String registerMinClarityScoreText;
        String matchMinGazeAngleScoreText;
        String matchMinGazeAngleScoreTitle;
        String matchMinQualityText;
        String registerMinQualityText;
        String registerMinGazeAngleScoreText;
        String matchTargetQualityText;
        String algorithmVersionText;
        String thresholdText;
        String matchMinIntegrityScoreText;
        String registerMinBrightnessScoreTitle;
        String registerMinIntegrityScoreTitle;
        String matchMinQualityTitle;
        // 0x7ffff covers bits 0 to 18. The else branch only nulls the locals, and every write
        // below tests a mask inside 0x7ffff, so no view is touched then.
        if ((dirtyFlags & 0x7ffffL) != 0L) {
            // Titles are formatted only for a new or refreshed, non-null model. Otherwise they
            // stay null, and because the title writes also require 0x60000, a null model clears
            // the even-numbered views 4 to 30.
            if (viewModelDirty != 0L && viewModel != null) {
                matchMinQualityTitle = viewModel.formatStrings(titleFormat, matchMinQualityLabel);
                matchMinGazeAngleScoreTitle = viewModel.formatStrings(titleFormat, matchMinGazeAngleScoreLabel);
                matchMinBrightnessScoreTitle = viewModel.formatStrings(titleFormat, matchMinBrightnessScoreLabel);
                registerCaptureTimeoutTitle = viewModel.formatStrings(titleFormat, registerCaptureTimeoutLabel);
                matchMinClarityScoreTitle = viewModel.formatStrings(titleFormat, matchMinClarityScoreLabel);
                matchTargetQualityTitle = viewModel.formatStrings(titleFormat, matchTargetQualityLabel);
                matchMinIntegrityScoreTitle = viewModel.formatStrings(titleFormat, matchMinIntegrityScoreLabel);
                matchCaptureTimeoutTitle = viewModel.formatStrings(titleFormat, matchCaptureTimeoutLabel);
                registerTargetQualityTitle = viewModel.formatStrings(titleFormat, registerTargetQualityLabel);
                registerMinIntegrityScoreTitle = viewModel.formatStrings(titleFormat, registerMinIntegrityScoreLabel);
                registerMinClarityScoreTitle = viewModel.formatStrings(titleFormat, registerMinClarityScoreLabel);
                registerMinBrightnessScoreTitle = viewModel.formatStrings(titleFormat, registerMinBrightnessScoreLabel);
                registerMinQualityTitle = viewModel.formatStrings(titleFormat, registerMinQualityLabel);
                registerMinGazeAngleScoreTitle = viewModel.formatStrings(titleFormat, registerMinGazeAngleScoreLabel);
            } else {
                matchMinQualityTitle = null;
                registerMinQualityTitle = null;
                matchMinGazeAngleScoreTitle = null;
                registerMinBrightnessScoreTitle = null;
                matchMinIntegrityScoreTitle = null;
                registerMinGazeAngleScoreTitle = null;
                matchMinBrightnessScoreTitle = null;
                matchTargetQualityTitle = null;
                registerTargetQualityTitle = null;
                matchCaptureTimeoutTitle = null;
                matchMinClarityScoreTitle = null;
                registerCaptureTimeoutTitle = null;
                registerMinIntegrityScoreTitle = null;
                registerMinClarityScoreTitle = null;
            }
            // Slot 0 (viewModel.leftIris) drives the yes/no text in view 2, under mask 0x60001.
            long statusDirty = dirtyFlags & 0x60001L;
            if (statusDirty != 0L) {
                MutableLiveData<Status> status;
                // With no model, status is null; the registration below then drops slot 0's old
                // observer, and the text falls back to "yes".
                if (viewModel != null) {
                    status = viewModel.leftIris;
                } else {
                    status = null;
                }
                int authorized = 0;
                // Ties slot 0 to this LiveData, so its changes come back through onFieldChange
                // with localFieldId 0. Passing null removes the slot's previous registration.
                // Running on every model change moves the observer to the new model's field.
                updateLiveDataRegistration(0, status);
                Status statusValue;
                if (status != null) {
                    statusValue = status.getValue();
                } else {
                    statusValue = null;
                }
                // A status code of 0 (or no status) is shown as "yes"
                if ((statusValue != null ? statusValue.getCode() : 0) == 0) {
                    // Set for code 0, a null status value or a missing model. A status with code
                    // 3, for example, leaves it 0 and view 2 shows "no".
                    authorized = 1;
                }
                if (statusDirty != 0L) {
                    dirtyFlags |= authorized != 0 ? 0x100000L : 0x80000L;
                }
                // Resolves the yes/no string through view 2's own Resources, so the text follows
                // that view's configuration.
                authStatusText = mboundView2.getResources().getString(authorized != 0 ? R.string.yes : R.string.no);
            } else {
                authStatusText = null;
            }
            // Slot 1 (gazeLevel, bit 0x2) feeds view 31. Every Integer or Float slot below follows
            // the same steps: pick the LiveData, register it in its slot, then turn its value into
            // text.
            if ((dirtyFlags & 0x60002L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.gazeLevel;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(1, data);
                // safeUnbox turns a null Integer into 0, so a missing model or an unset value
                // shows "0". A gazeLevel of 42 shows "42".
                registerMinBrightnessScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                registerMinBrightnessScoreText = null;
            }
            // Slot 2 (angle, bit 0x4) feeds view 29.
            if ((dirtyFlags & 0x60004L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.angle;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(2, data);
                registerMinIntegrityScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                registerMinIntegrityScoreText = null;
            }
            // Slot 3 (sharpness, bit 0x8) feeds view 13.
            if ((dirtyFlags & 0x60008L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.sharpness;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(3, data);
                registerTargetQualityText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                registerTargetQualityText = null;
            }
            // Slot 4 (livenessLevel, bit 0x10) feeds view 23.
            if ((dirtyFlags & 0x60010L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.livenessLevel;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(4, data);
                matchMinBrightnessScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                matchMinBrightnessScoreText = null;
            }
            // Slot 5 (quality, bit 0x20) feeds view 27.
            if ((dirtyFlags & 0x60020L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.quality;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(5, data);
                registerMinClarityScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                registerMinClarityScoreText = null;
            }
            // Slot 6 (matchCount, bit 0x40) feeds view 17.
            if ((dirtyFlags & 0x60040L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.matchCount;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(6, data);
                matchMinGazeAngleScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                matchMinGazeAngleScoreText = null;
            }
            // Slot 7 (lastMatchTime, bit 0x80) feeds view 9. Unlike the integer slots, its text
            // comes from the model's formatArgs rather than String.valueOf.
            if ((dirtyFlags & 0x60080L) != 0L) {
                MutableLiveData<Long> data;
                if (viewModel != null) {
                    data = viewModel.lastMatchTime;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(7, data);
                // The timeout may be null and is handed to formatArgs as is.
                Long timeout = data != null ? data.getValue() : null;
                if (viewModel != null) {
                    // msFormat is nonzero here, because mask 0x70080 contains 0x60080.
                    matchCaptureTimeoutText = viewModel.formatArgs(msFormat, timeout);
                } else {
                    matchCaptureTimeoutText = null;
                }
            } else {
                matchCaptureTimeoutText = null;
            }
            if ((dirtyFlags & 0x60100L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.exposure;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(8, data);
                matchMinQualityText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                matchMinQualityText = null;
            }
            // Slot 9 (contrast, bit 0x200) feeds view 11.
            if ((dirtyFlags & 0x60200L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.contrast;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(9, data);
                registerMinQualityText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                registerMinQualityText = null;
            }
            // Slot 10 (irisLevel, bit 0x400) feeds view 25.
            if ((dirtyFlags & 0x60400L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.irisLevel;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(10, data);
                registerMinGazeAngleScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                registerMinGazeAngleScoreText = null;
            }
            // Slot 11 (gain, bit 0x800) feeds view 7.
            if ((dirtyFlags & 0x60800L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.gain;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(11, data);
                matchTargetQualityText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                matchTargetQualityText = null;
            }
            // Slot 12 (matchName, bit 0x1000) feeds titleText.
            if ((dirtyFlags & 0x61000L) != 0L) {
                MutableLiveData<String> data;
                if (viewModel != null) {
                    data = viewModel.matchName;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(12, data);
                // The string is shown unchanged; a null value clears titleText.
                if (data != null) {
                    algorithmVersionText = data.getValue();
                } else {
                    algorithmVersionText = null;
                }
            } else {
                algorithmVersionText = null;
            }
            // Slot 13 (threshold, bit 0x2000) feeds view 3; safeUnbox turns a null Float into
            // 0.0f, which shows as "0.0".
            if ((dirtyFlags & 0x62000L) != 0L) {
                MutableLiveData<Float> data;
                if (viewModel != null) {
                    data = viewModel.threshold;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(13, data);
                thresholdText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                thresholdText = null;
            }
            // Slot 14 (rightPupil, bit 0x4000) feeds view 21.
            if ((dirtyFlags & 0x64000L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.rightPupil;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(14, data);
                matchMinIntegrityScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                matchMinIntegrityScoreText = null;
            }
            // Slot 15 (pupilDistance, bit 0x8000) feeds view 19.
            if ((dirtyFlags & 0x68000L) != 0L) {
                MutableLiveData<Integer> data;
                if (viewModel != null) {
                    data = viewModel.pupilDistance;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(15, data);
                matchMinClarityScoreText = String.valueOf(ViewDataBinding.safeUnbox(data != null ? data.getValue() : null));
            } else {
                matchMinClarityScoreText = null;
            }
            // Slot 16 (lastSaveTime, bit 0x10000) feeds view 15 through formatArgs.
            if ((dirtyFlags & 0x70000L) != 0L) {
                MutableLiveData<Long> data;
                if (viewModel != null) {
                    data = viewModel.lastSaveTime;
                } else {
                    data = null;
                }
                updateLiveDataRegistration(16, data);
                Long timeout = data != null ? data.getValue() : null;
                // There is no else, so without a model the text keeps its initial null.
                if (viewModel != null) {
                    registerCaptureTimeoutText = viewModel.formatArgs(msFormat, timeout);
                }
            }
        } else {
            algorithmVersionText = null;
            registerMinQualityTitle = null;
            matchMinGazeAngleScoreTitle = null;
            registerMinClarityScoreTitle = null;
            registerMinIntegrityScoreTitle = null;
            matchMinIntegrityScoreTitle = null;
            registerMinGazeAngleScoreTitle = null;
            matchMinBrightnessScoreTitle = null;
            registerMinBrightnessScoreTitle = null;
            registerTargetQualityTitle = null;
            matchMinQualityTitle = null;
            matchMinClarityScoreTitle = null;
            registerCaptureTimeoutTitle = null;
            matchTargetQualityTitle = null;
            matchCaptureTimeoutTitle = null;
            registerMinQualityText = null;
            registerTargetQualityText = null;
            registerCaptureTimeoutText = null;
            matchMinGazeAngleScoreText = null;
            matchMinClarityScoreText = null;
            authStatusText = null;
            matchMinIntegrityScoreText = null;
            matchMinBrightnessScoreText = null;
            registerMinGazeAngleScoreText = null;
            registerMinClarityScoreText = null;
            registerMinIntegrityScoreText = null;
            thresholdText = null;
            registerMinBrightnessScoreText = null;
            matchMinQualityText = null;
            matchTargetQualityText = null;
            matchCaptureTimeoutText = null;
        }
        // Written only when its value was recomputed; mask 0x61000 matches the one that computed
        // it.
        if ((dirtyFlags & 0x61000L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, algorithmVersionText);
        }
        // Titles are written only on a new model or invalidateAll, because LiveData changes cannot
        // alter them.
        if ((dirtyFlags & 0x60000L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView10, registerMinQualityTitle);
            TextViewBindingAdapter.setText(this.mboundView12, registerTargetQualityTitle);
            TextViewBindingAdapter.setText(this.mboundView14, registerCaptureTimeoutTitle);
            TextViewBindingAdapter.setText(this.mboundView16, matchMinGazeAngleScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView18, matchMinClarityScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView20, matchMinIntegrityScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView22, matchMinBrightnessScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView24, registerMinGazeAngleScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView26, registerMinClarityScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView28, registerMinIntegrityScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView30, registerMinBrightnessScoreTitle);
            TextViewBindingAdapter.setText(this.mboundView4, matchMinQualityTitle);
            TextViewBindingAdapter.setText(this.mboundView6, matchTargetQualityTitle);
            TextViewBindingAdapter.setText(this.mboundView8, matchCaptureTimeoutTitle);
        }
        // Each write tests the same mask that computed its local. Otherwise an untouched view
        // would be overwritten with the null placeholder and blanked.
        if ((dirtyFlags & 0x60200L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView11, registerMinQualityText);
        }
        if ((dirtyFlags & 0x60008L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView13, registerTargetQualityText);
        }
        if ((dirtyFlags & 0x70000L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView15, registerCaptureTimeoutText);
        }
        if ((dirtyFlags & 0x60040L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView17, matchMinGazeAngleScoreText);
        }
        if ((dirtyFlags & 0x68000L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView19, matchMinClarityScoreText);
        }
        // Slot 0's yes/no text.
        if ((dirtyFlags & 0x60001L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView2, authStatusText);
        }
        if ((dirtyFlags & 0x64000L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView21, matchMinIntegrityScoreText);
        }
        if ((dirtyFlags & 0x60010L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView23, matchMinBrightnessScoreText);
        }
        if ((dirtyFlags & 0x60400L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView25, registerMinGazeAngleScoreText);
        }
        if ((dirtyFlags & 0x60020L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView27, registerMinClarityScoreText);
        }
        if ((dirtyFlags & 0x60004L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView29, registerMinIntegrityScoreText);
        }
        if ((dirtyFlags & 0x62000L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView3, thresholdText);
        }
        if ((dirtyFlags & 0x60002L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView31, registerMinBrightnessScoreText);
        }
        if ((dirtyFlags & 0x60100L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView5, matchMinQualityText);
        }
        if ((dirtyFlags & 0x60800L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView7, matchTargetQualityText);
        }
        // Slot 7's formatted lastMatchTime text.
        if ((dirtyFlags & 0x60080L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView9, matchCaptureTimeoutText);
        }
    }

    /**
     * Called by the base class when a registered LiveData changes, with the slot number given at
     * registration. Case i sets bit 1 << i, so case 7 sets 0x80. Returning true makes the base
     * class request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each cast matches the LiveData type registered in that slot in executeBindings; slot 0
        // holds Status, slots 7 and 16 Long, slot 12 String, slot 13 Float, and the rest Integer.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelStatus((MutableLiveData<Status>) object, fieldId);
            case 1:
                return onChangeViewModelRegisterMinBrightnessScore((MutableLiveData<Integer>) object, fieldId);
            case 2:
                return onChangeViewModelRegisterMinIntegrityScore((MutableLiveData<Integer>) object, fieldId);
            case 3:
                return onChangeViewModelRegisterTargetQuality((MutableLiveData<Integer>) object, fieldId);
            case 4:
                return onChangeViewModelMatchMinBrightnessScore((MutableLiveData<Integer>) object, fieldId);
            case 5:
                return onChangeViewModelRegisterMinClarityScore((MutableLiveData<Integer>) object, fieldId);
            case 6:
                return onChangeViewModelMatchMinGazeAngleScore((MutableLiveData<Integer>) object, fieldId);
            case 7:
                return onChangeViewModelMatchCaptureTimeout((MutableLiveData<Long>) object, fieldId);
            case 8:
                return onChangeViewModelMatchMinQuality((MutableLiveData<Integer>) object, fieldId);
            case 9:
                return onChangeViewModelRegisterMinQuality((MutableLiveData<Integer>) object, fieldId);
            case 10:
                return onChangeViewModelRegisterMinGazeAngleScore((MutableLiveData<Integer>) object, fieldId);
            case 11:
                return onChangeViewModelMatchTargetQuality((MutableLiveData<Integer>) object, fieldId);
            case 12:
                return onChangeViewModelAlgorithmVersion((MutableLiveData<String>) object, fieldId);
            case 13:
                return onChangeViewModelIrisThreshold((MutableLiveData<Float>) object, fieldId);
            case 14:
                return onChangeViewModelMatchMinIntegrityScore((MutableLiveData<Integer>) object, fieldId);
            case 15:
                return onChangeViewModelMatchMinClarityScore((MutableLiveData<Integer>) object, fieldId);
            case 16:
                return onChangeViewModelRegisterCaptureTimeout((MutableLiveData<Long>) object, fieldId);
        }
        // An unknown slot sets no bit and requests no rebind.
        return false;
    }

    /**
     * Every slot handler works the same way: it sets its slot's bit only for BR._all, the field id
     * that LiveData changes arrive with, and returns false for any other id.
     */
    private boolean onChangeViewModelAlgorithmVersion(MutableLiveData<String> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 0's handler; bit 0x1 re-evaluates the yes/no status text.
     */
    private boolean onChangeViewModelStatus(MutableLiveData<Status> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7's handler; bit 0x80 also selects msFormat in the next pass.
     */
    private boolean onChangeViewModelMatchCaptureTimeout(MutableLiveData<Long> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMatchMinBrightnessScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMatchMinClarityScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMatchMinGazeAngleScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMatchMinIntegrityScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMatchMinQuality(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIrisThreshold(MutableLiveData<Float> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMatchTargetQuality(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 16's handler; bit 0x10000 also selects msFormat in the next pass.
     */
    private boolean onChangeViewModelRegisterCaptureTimeout(MutableLiveData<Long> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRegisterMinBrightnessScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRegisterMinClarityScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRegisterMinGazeAngleScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRegisterMinIntegrityScore(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRegisterMinQuality(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelRegisterTargetQuality(MutableLiveData<Integer> data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * True while any bit is pending, including the initial -1 until the constructor's
     * invalidateAll replaces it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forces a pass that recomputes and rewrites every view.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x40000 alone satisfies every mask in
            // executeBindings, so other bits would add nothing.
            mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    /**
     * Accepts only BR.viewModel. Any other id returns false, so the caller learns that this layout
     * has no such variable, and the value is ignored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((AppViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
