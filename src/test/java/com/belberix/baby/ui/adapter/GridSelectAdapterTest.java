/*
 * Checks that GridSelectAdapter gives one slot per album page, from a page count passed as a
 * string, and places each photo on the slot its serialNumber names.
 */
package com.belberix.baby.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GridSelectAdapterTest {

    /** Every page of the album is a slot, and a stored photo sits on its serialNumber's page. */
    @Test
    public void photosSitOnTheirSerialNumbersPages() {
        AlbumCalogPhotoBean third = bean("2");
        AlbumCalogPhotoBean first = bean("0");
        GridSelectAdapter adapter = new GridSelectAdapter(RuntimeEnvironment.getApplication(), R.layout.item_grid_select,
                Arrays.asList(third, first), "5");
        assertEquals(5, adapter.getCount());
        assertSame(first, adapter.getItem(0));
        // A page without a photo is a null item.
        assertNull(adapter.getItem(1));
        assertSame(third, adapter.getItem(2));
        // The last slot, 4, is empty because no photo has serialNumber 4.
        assertNull(adapter.getItem(4));
    }

    private static AlbumCalogPhotoBean bean(String serial) {
        AlbumCalogPhotoBean b = new AlbumCalogPhotoBean();
        b.setSerialNumber(serial);
        return b;
    }
}
