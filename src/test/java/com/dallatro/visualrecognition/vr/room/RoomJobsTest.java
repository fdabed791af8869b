/*
 * Exercises Room storage through IrisDbManager for people and through CalibrateDataDao for
 * calibration rows, plus the version check on AppRoomDatabase. The iris list loads asynchronously,
 * so waitForIrisCount polls getIrisList until it has the expected size.
 */
package com.dallatro.visualrecognition.vr.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.iris.IrisDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class RoomJobsTest {

    @Test
    public void personIsSavedListedFoundAndDeleted() throws Exception {
        IrisDbManager db = IrisDbManager.getInstance();
        // insertIrisInfo reports success as true, and a null person as false, as checked below.
        assertTrue(db.insertIrisInfo(new PersonInfo("ann", new byte[]{1, 2}, new byte[]{3})));
        db.loadIrisListAsync();
        waitForIrisCount(1);
        assertEquals("ann", db.getIrisList().get(0).getName());

        PersonInfo found = db.findIrisByName("ann");
        assertArrayEquals(new byte[]{1, 2}, found.getLeftIrisFeature());
        assertArrayEquals(new byte[]{3}, found.getRightIrisFeature());
        // Deleting takes the found record itself; deleting by name is then checked to return false
        // once the row is gone.
        assertTrue(db.deleteIrisInfo(found));
        assertNull(db.findIrisByName("ann"));

        // Nothing to delete, and no person without a name or record.
        assertFalse(db.deleteIrisByName("ann"));
        assertFalse(db.deleteIrisByName(""));
        assertFalse(db.insertIrisInfo(null));

        // A person built from a string feature with a null right feature still gives clearAllIris
        // a row to remove.
        db.insertIrisInfo(new PersonInfo("bob", "AQI=", null));
        assertTrue(db.clearAllIris());
        waitForIrisCount(0);
    }

    @Test
    public void calibrationDataIsSavedListedAndDeleted() {
        CalibrateDataDao dao = AppRoomDatabase.Companion.getDatabase().getCalibrateDataDao();
        CalibrateData data = new CalibrateData(null);
        data.setName("pd63");
        data.setCalibrateData(new byte[]{9, 8});
        data.setLeftEyeCalibrateData(new byte[]{7});
        // insert returns the new row id, which is positive once a row is stored.
        long id = dao.insert(data);
        assertTrue(id > 0);

        CalibrateData saved = dao.getCalibrateData("pd63");
        assertArrayEquals(new byte[]{9, 8}, saved.getCalibrateData());
        assertArrayEquals(new byte[]{7}, saved.getLeftEyeCalibrateData());
        assertNull(saved.getRightEyeCalibrateData());
        List<CalibrateData> all = dao.getAllCalibrateData();
        assertEquals(1, all.size());
        assertEquals(1, dao.getCalibrateDataCount());

        assertEquals(1, dao.deleteById(saved.getId()));
        // A second delete of the same id affects 0 rows instead of failing.
        assertEquals(0, dao.deleteById(saved.getId()));
        assertEquals(0, dao.getCalibrateDataCount());
    }

    @Test
    public void irisListVersionOnlyMovesForward() {
        AppRoomDatabase database = AppRoomDatabase.Companion.getDatabase();
        assertEquals(0, database.getVersion());
        // 5 counts as newer while the stored version is 0, and after the update it no longer does.
        assertTrue(database.isDatabaseUpToDate(5));
        database.updateDatabaseVersion(5);
        assertEquals(5, database.getVersion());
        // The same version again is not newer, so setIrisListInfo skips the list.
        assertFalse(database.isDatabaseUpToDate(5));
    }

    /**
     * The method polls up to 250 times at 20 ms, about 5 s, treating a null list as not loaded
     * yet, and fails with the expected count if the size never matches.
     */
    private static void waitForIrisCount(int count) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            List<PersonInfo> list = IrisDbManager.getInstance().getIrisList();
            if (list != null && list.size() == count) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("iris list never reached " + count);
    }
}
