/*
 * Inflates the app's layouts in a themed inflater in three ways. Binding layouts go through
 * DataBindingUtil, and reflection over each generated binding checks that every instance View
 * field is set. Plain layouts are inflated directly and checked for the ids listed with them. One
 * binding is wired to an AppViewModel and a hand-driven lifecycle owner, to show that LiveData
 * reaches the checkboxes only once that owner has started. setUp builds the shared inflater again
 * before every test.
 */
package com.dallatro.visualrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dallatro.visualrecognition.databinding.ActivityDataStorageBinding;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Every layout of the app inflates: the binding layouts through DataBindingUtil into their
 * generated bindings with every view found, the plain ones with the views their code looks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {
    /**
     * Uses the AppTheme through a ContextThemeWrapper, so layouts that resolve theme attributes
     * can inflate outside an activity.
     */
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    @Test
    public void bindingLayoutsBindEveryView() throws Exception {
        // This list is kept by hand: a binding layout is checked only once it is added here.
        int[] layouts = {R.layout.activity_data_storage, R.layout.activity_fun_select, R.layout.activity_gaze_tracking2,
                R.layout.activity_iris, R.layout.activity_iris_recognition, R.layout.activity_main, R.layout.activity_pd_calibrate,
                R.layout.activity_setting, R.layout.dialog_input, R.layout.dialog_register_input, R.layout.dialog_select_calibrate_data,
                R.layout.dialog_show_big_image, R.layout.dialog_tips, R.layout.iris_recognition_presentation_show,
                R.layout.presentation_gaze_calibration2, R.layout.presentation_gaze_predict2, R.layout.presentation_iris_recognition,
                R.layout.presentation_pos_calibration};
        for (int layout : layouts) {
            // The entry name is used as the assertion message, so a failure names the layout and,
            // below, the field.
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(layout);
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
            assertNotNull(name, binding);
            // Walks up from the runtime binding class and stops before ViewDataBinding, so view
            // fields declared at every generated level are checked while the library's own fields
            // are not.
            for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only instance fields typed as View or a subclass count; variables, listeners
                    // and static fields are left alone.
                    if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                        // Needed because generated fields need not be public.
                        f.setAccessible(true);
                        assertNotNull(name + "." + f.getName(), f.get(binding));
                    }
                }
            }
        }
    }

    @Test
    public void plainLayoutsHaveTheViewsTheirCodeFinds() {
        // Each row holds the layout first and then the ids its code looks up; a row with only a
        // layout, like activity_choose_function, only checks that it inflates.
        int[][] layouts = {
                {R.layout.dialog_loading, R.id.layout_loading, R.id.tv_loading_tip},
                {R.layout.item_calibrate_data_list, R.id.tv_item, R.id.iv_delete, R.id.iv_import},
                {R.layout.item_match_log, R.id.tv_log},
                {R.layout.activity_register_and_recognize_paddle, R.id.facestatus, R.id.single_camera_texture_preview,
                        R.id.single_camera_face_rect_view, R.id.single_camera_switch_liveness_detect},
                {R.layout.activity_choose_function}};
        for (int[] layout : layouts) {
            // Inflated with no parent and not attached, so each layout stands alone and only its
            // own tree is searched.
            View root = inflater.inflate(layout[0], null, false);
            for (int i = 1; i < layout.length; i++) {
                assertNotNull(root.findViewById(layout[i]));
            }
        }
    }

    @Test
    public void boundSwitchFollowsItsLiveDataOnceTheOwnerIsStarted() {
        // The value is set before binding, so the first bind has a true value to show once it is
        // allowed to run.
        AppViewModel viewModel = new AppViewModel(RuntimeEnvironment.getApplication());
        viewModel.torchEnabled.setValue(true);
        Owner owner = new Owner();
        ActivityDataStorageBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_data_storage, null, false);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(owner);
        // Even after idling, the checkbox stays unchecked: the owner is only CREATED, and the
        // binding holds its rebind until the owner reaches STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        // Not started yet: the binding waits.
        assertFalse(binding.checkboxTorch.isChecked());

        // Moving straight to RESUMED passes through STARTED, which releases the held rebind and
        // makes the LiveData observer active.
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binding.checkboxTorch.isChecked());
        assertFalse(binding.checkboxRepeat.isChecked());

        viewModel.torchEnabled.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Forces the pending rebind now instead of waiting for the next frame, so the assertion
        // after it sees the false value.
        binding.executePendingBindings();
        assertFalse(binding.checkboxTorch.isChecked());
        // The torch row stays visible when the torch value turns false; only the checkbox follows
        // it.
        assertEquals(View.VISIBLE, binding.rowTorch.getVisibility());
    }

    /**
     * A minimal LifecycleOwner whose state the test moves by hand, so the test controls when bound
     * LiveData is delivered.
     */
    private static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            // A new registry starts at INITIALIZED; CREATED is still below STARTED, so the binding
            // waits until the test moves it on.
            registry.setCurrentState(Lifecycle.State.CREATED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
