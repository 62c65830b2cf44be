/*
 * Checks the mapper with Robolectric. Inflating two layouts through DataBindingUtil must give
 * their binding classes, and the mapper must turn layout tags into layout ids, return null for a
 * layout it does not bind, and refuse a root whose tag does not fit the requested layout.
 */
package com.solrivex.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.solrivex.light.databinding.ActivityAboutBindingImpl;
import com.solrivex.light.databinding.ActivityManageGroupBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void bindingsAreResolvedFromTheRootTag() {
        // DataBindingUtil reaches these classes through the mapper, which reads the root view's
        // tag.
        assertTrue(DataBindingUtil.inflate(inflater, R.layout.activity_about, null, false) instanceof ActivityAboutBindingImpl);
        assertTrue(DataBindingUtil.inflate(inflater, R.layout.activity_manage_group, null, false) instanceof ActivityManageGroupBindingImpl);

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // A tag for a layout the mapper does not know yields 0.
        assertEquals(R.layout.activity_main, mapper.getLayoutId("layout/activity_main_0"));
        assertEquals(0, mapper.getLayoutId("layout/other_0"));
        View root = inflater.inflate(R.layout.activity_about, null, false);
        // A layout id the mapper does not cover gives null rather than an exception.
        assertNull(mapper.getDataBinder(null, root, R.layout.group_item));
        root.setTag("layout/activity_about_1");
        try {
            // The root now carries a tag that is not the one this layout's root expects, so
            // getDataBinder must throw IllegalArgumentException.
            mapper.getDataBinder(null, root, R.layout.activity_about);
            fail("a wrong tag must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
