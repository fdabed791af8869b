/*
 * Checks LocalStorage's item rules on the Robolectric application: InsertItem keeps an existing
 * value for its key, setItem overwrites it, and getItem returns null after removeItem or clear.
 */
package com.dallatro.androidtounity.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void itemsAreStoredReplacedAndRemoved() {
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication());
        storage.InsertItem("level", "1");
        // A second InsertItem for the same key leaves the first value, unlike setItem below.
        storage.InsertItem("level", "2");
        assertEquals("1", storage.getItem("level"));
        storage.setItem("level", "3");
        storage.setItem("name", "unity");
        assertEquals("3", storage.getItem("level"));
        storage.removeItem("level");
        assertNull(storage.getItem("level"));
        // clear removes every item, including name, which removeItem never touched.
        storage.clear();
        assertNull(storage.getItem("name"));
    }
}
