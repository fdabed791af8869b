/*
 * Checks that settings written through the app's view model reach the AppSettings singleton and
 * come back through its LiveData after a refresh. It runs under Robolectric with the app's own
 * application class. The main looper is idled after init and again after refreshAll, so that
 * posted value updates land before any LiveData value is read.
 */
package com.dallatro.visualrecognition.vr.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.units.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class AppViewModelSettingsTest {

    @Test
    public void settingsWrittenThroughViewModelAreReadBack() {
        assertEquals(RuntimeEnvironment.getApplication(), AppContext.getApplication());
        // A view model of an earlier test in this JVM can hold a post that its looper dropped.
        AppContext.viewModel = null;
        AppContext.init(RuntimeEnvironment.getApplication());
        AppViewModel vm = AppContext.viewModel;
        shadowOf(Looper.getMainLooper()).idle();
        // 65 is the threshold the fresh view model reports before this test writes anything.
        assertEquals(65f, vm.threshold.getValue(), 0f);

        assertTrue(vm.setThreshold(72.5f));
        assertTrue(vm.setLastMatchTime(1500L));
        assertTrue(vm.setTorchEnabled(false));
        assertEquals(72.5f, AppSettings.getInstance().getIrisMatchPassThreshold(), 0f);
        // The torch state is read back through isSaveRegisterData, so this test expects the two to
        // share one stored setting.
        assertFalse(AppSettings.getInstance().isSaveRegisterData());

        vm.refreshAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(72.5f, vm.threshold.getValue(), 0f);
        assertEquals(Long.valueOf(1500L), vm.lastMatchTime.getValue());
        assertEquals(Boolean.FALSE, vm.torchEnabled.getValue());
    }
}
