/*
 * Opens the data storage screen the way a user would: it clicks the second settings row and builds
 * whatever activity that click started, with the intent it was given. Each of the three saving
 * flags is toggled through its row, and after every click the test checks both the value kept in
 * AppSettings and the row's check box. The register flag is also checked end to end through the
 * view model's saveFeatures, which writes files only while that flag is on. Finally the shown
 * texts must contain the root folder path and the formatted titles of the iris, match and register
 * folders.
 */
package com.dallatro.visualrecognition.vr.activity;

import static com.dallatro.visualrecognition.TestSupport.find;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static com.dallatro.visualrecognition.TestSupport.text;
import static com.dallatro.visualrecognition.TestSupport.texts;
import static com.dallatro.visualrecognition.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.units.AppSettings;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * The data storage settings, opened from the settings screen: each row toggles one saving flag,
 * kept in AppSettings and shown by the row's check box, and the folders are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class DataStorageSettingsTest {

    @Test
    public void rowsToggleTheSavingFlagsAndTheFoldersAreShown() throws Exception {
        AppViewModel viewModel = AppContext.viewModel;
        // The shared view model fills in its folders asynchronously, so the test waits until
        // irisDir is set before anything reads them.
        waitFor(() -> viewModel.irisDir != null);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_item2).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        // The started activity class is resolved from the intent's component name, so the test
        // follows whichever screen the settings row opens.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        View root = screen.getWindow().getDecorView();

        // Each flag is read before its click, so the checks hold whichever value earlier runs left
        // stored.
        boolean saveIris = AppSettings.getInstance().isSaveIris();
        View row = rowOf(root, screen.getString(R.string.save_iris_data));
        assertEquals(saveIris, checkBox(row).isChecked());
        row.performClick();
        idle();
        assertEquals(!saveIris, AppSettings.getInstance().isSaveIris());
        assertEquals(!saveIris, checkBox(row).isChecked());

        boolean saveMatch = AppSettings.getInstance().isSaveMatchData();
        row = rowOf(root, screen.getString(R.string.save_match_data));
        row.performClick();
        idle();
        assertEquals(!saveMatch, AppSettings.getInstance().isSaveMatchData());
        assertEquals(!saveMatch, checkBox(row).isChecked());

        boolean saveRegister = AppSettings.getInstance().isSaveRegisterData();
        row = rowOf(root, screen.getString(R.string.save_register_data));
        row.performClick();
        idle();
        assertEquals(!saveRegister, AppSettings.getInstance().isSaveRegisterData());
        assertEquals(!saveRegister, checkBox(row).isChecked());
        // switched off, a registration's features are not written under Register; switched on, they are
        assertTrue(saveRegister);
        viewModel.saveFeatures(new byte[]{1}, new byte[]{2}, "dana");
        assertFalse(new File(viewModel.registerDir, "dana").exists());
        row.performClick();
        idle();
        // With the flag back on, the same call writes feature_left.bin under the register folder,
        // in a subfolder named after the registration.
        viewModel.saveFeatures(new byte[]{1}, new byte[]{2}, "dana");
        assertTrue(new File(viewModel.registerDir, "dana/feature_left.bin").exists());

        List<String> texts = texts(root);
        // The root folder is shown as its raw absolute path, while the three subfolders are shown
        // through formatDirectoryTitle.
        assertTrue(texts.toString(), texts.contains(viewModel.rootDir.getAbsolutePath()));
        assertTrue(texts.contains(viewModel.formatDirectoryTitle(viewModel.irisDir.getAbsolutePath())));
        assertTrue(texts.contains(viewModel.formatDirectoryTitle(viewModel.matchDir.getAbsolutePath())));
        assertTrue(texts.contains(viewModel.formatDirectoryTitle(viewModel.registerDir.getAbsolutePath())));
    }

    /** The clickable row that holds the given title. */
    private static View rowOf(View root, String title) {
        // Takes the first plain TextView whose text equals the title exactly; check boxes are
        // excluded because they are TextViews too.
        View view = find(root, v -> v instanceof TextView && !(v instanceof CompoundButton) && title.equals(text(v)));
        assertNotNull(title, view);
        // Climbs the parents until it reaches one with a click listener; if none has one, the walk
        // runs out of Views and fails with an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static CompoundButton checkBox(View view) {
        // Takes the first CompoundButton found under the row.
        return (CompoundButton) find(view, v -> v instanceof CompoundButton);
    }
}
