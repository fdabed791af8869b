/*
 * Exercises the object pools of IrisImage and IrisCoord. A recycled image comes back from the next
 * obtain reset to empty values, and its coord goes back to the coord pool. The image pool keeps at
 * most ten images, and recycling one image twice does not store it twice. Both pools are emptied
 * before each test, so the results do not depend on test order.
 */
package com.zalsario.data.irisimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalsario.data.iriscoord.IrisCoord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IrisImagePoolTest {

    @Before
    public void emptyPools() {
        IrisImage.clearObjectPools();
        IrisCoord.clearObjectPools();
    }

    @Test
    public void recycledImageComesBackResetAndHandsItsCoordBack() {
        IrisCoord coord = IrisCoord.obtain();
        IrisImage image = IrisImage.obtain(1, 0, new byte[]{1, 2, 3}, 640, 480, coord);
        image.recycle();

        IrisImage again = IrisImage.obtain();
        assertSame(image, again);
        assertNull(again.getImageData());
        assertNull(again.getIrisCoord());
        assertEquals(0, again.getWidth());
        assertEquals(-1, again.getEyeType());
        assertEquals(-1, again.getImageDataTimeStamp());
        assertSame(coord, IrisCoord.obtain());
    }

    @Test
    public void poolKeepsNoMoreThanItsSizeAndEachImageOnce() {
        List<IrisImage> images = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            images.add(IrisImage.obtain());
        }
        // The first image is recycled twice here. Since eleven images are recycled and ten
        // distinct ones come back, it was pooled only once.
        images.get(0).recycle();
        for (IrisImage image : images) {
            image.recycle();
        }

        Set<IrisImage> reused = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < 10; i++) {
            reused.add(IrisImage.obtain());
        }
        assertEquals(10, reused.size());
        assertTrue(images.containsAll(reused));
        // An eleventh obtain must build a new image, because the pool kept only ten.
        IrisImage fresh = IrisImage.obtain();
        for (IrisImage image : images) {
            assertFalse(image == fresh);
        }
    }
}
