package com.solrivex.light;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrivex.light.lamp.StandInLamp;
import com.solrivex.light.view.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start: opens the real main screen in Robolectric as a person opens the app (location
 * allowed, GPS on) with two stand-in lamps nearby, lets the app's own scan find and connect them,
 * then prints what the screen shows. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new StandInLamp("Solar Lamp 1", "C4:7C:8D:00:00:01").advertise();
        new StandInLamp("Solar Lamp 2", "C4:7C:8D:00:00:02").advertise();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("[" + ((TextView) activity.findViewById(R.id.tv_title)).getText() + "]");
        ViewGroup drawer = activity.findViewById(R.id.left_expandablelistview);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            TextView group = row.findViewById(R.id.parent_textview_id);
            if (group != null) {
                System.out.println(group.getText());
                continue;
            }
            String state = row.findViewById(R.id.pro_con).getVisibility() == View.VISIBLE ? "connecting"
                    : row.findViewById(R.id.checkbox_con).isSelected() ? "connected" : "not connected";
            System.out.println("  " + ((TextView) row.findViewById(R.id.chidren_item)).getText() + ": " + state);
        }
        activity.finish();
    }
}
