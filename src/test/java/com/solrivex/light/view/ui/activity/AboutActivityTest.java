/*
 * Opens AboutActivity the way a user does, from the about row on MainActivity, then checks its
 * title, version text and update mark. The mark and the update link depend on versionCode held by
 * MyApplication: left alone no mark shows and tapping the update row starts nothing, while set to
 * 2 the mark shows and the row opens a view intent.
 */
package com.solrivex.light.view.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrivex.light.MyApplication;
import com.solrivex.light.R;
import com.solrivex.light.view.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * The screen is built from the intent MainActivity actually started, so each test also proves
     * that the about row launches AboutActivity.
     */
    private AboutActivity openFromMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.re_about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleVersionAndNoUpdateMarkForTheInstalledVersion() {
        AboutActivity about = openFromMainScreen();
        assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Version 1.0", about.getVersion());
        assertEquals(View.GONE, about.findViewById(R.id.tv_dian).getVisibility());
        about.findViewById(R.id.rel_updata).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.img_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void newerKnownVersionShowsTheMarkAndOpensTheUpdateLink() {
        ((MyApplication) RuntimeEnvironment.getApplication()).versionCode = 2;
        // versionCode was raised to 2 before the screen opens, so AboutActivity sees a newer
        // version when it builds its view.
        AboutActivity about = openFromMainScreen();
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_dian).getVisibility());
        about.findViewById(R.id.rel_updata).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
    }
}
