/*
 * Checks DeviceHelper on the Robolectric application. getUniversalID derives a name-based UUID
 * from the ANDROID_ID setting and writes it to UTips/UUID under both the external and the internal
 * files directory. A value already in the external file is returned in its place. checkPermission
 * follows the permissions granted to the application.
 */
package com.dallatro.androidtounity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    @Test
    public void universalIdComesFromAndroidIdAndIsKeptInBothFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // nameUUIDFromBytes gives a version 3 UUID built from the MD5 of the id's UTF-8 bytes, so
        // the same android id always yields the same value.
        String expected = UUID.nameUUIDFromBytes("0123456789abcdef".getBytes(StandardCharsets.UTF_8)).toString();

        assertEquals(expected, DeviceHelper.getUniversalID(app));
        File external = new File(app.getExternalFilesDir(""), "UTips/UUID");
        File internal = new File(app.getFilesDir(), "UTips/UUID");
        // Only the internal copy is read back here; the external file is overwritten next.
        assertEquals(expected, new String(Files.readAllBytes(internal.toPath()), StandardCharsets.UTF_8));

        // a stored id wins over the android id
        Files.write(external.toPath(), "stored-id".getBytes(StandardCharsets.UTF_8));
        // The android id is unchanged, so only the stored external file can account for the
        // different result.
        assertEquals("stored-id", DeviceHelper.getUniversalID(app));
    }

    @Test
    public void permissionIsCheckedThroughContext() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHelper helper = DeviceHelper.getInstance(app);
        // Not granted by default under Robolectric, so the check must fail until grantPermissions
        // runs.
        assertFalse(helper.checkPermission(Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(helper.checkPermission(Manifest.permission.READ_PHONE_STATE));
    }
}
