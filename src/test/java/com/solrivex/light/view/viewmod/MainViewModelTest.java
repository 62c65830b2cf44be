/*
 * Checks MainViewModel's fast-tap counting: three isFastClick1 calls 200 ms apart must produce a
 * single toast whose text contains the count 3.
 */
package com.solrivex.light.view.viewmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {

    @Test
    public void tapsWithinASecondAreCountedInOneToast() throws InterruptedException {
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            model.isFastClick1();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The real sleep lets the one-second window pass on the wall clock, and the following idle
        // runs the tasks pending on the main looper, so the toast is counted only after both.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3"));
    }
}
