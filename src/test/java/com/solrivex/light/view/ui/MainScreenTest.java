/*
 * Checks MainActivity's opening screen: the default group header, the title-bar margin, the two
 * drawers, the GPS and permission dialogs, the back-key toast, the start of group management and
 * the mode buttons. Each test goes through start(), which grants location permission only when
 * asked to and then idles the main looper for two seconds so work posted during setup runs.
 */
package com.solrivex.light.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solrivex.light.R;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.utils.UIUtils;
import com.solrivex.light.view.ui.activity.ManageGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * With granted false the activity must deal with missing permission itself, which the dialog
     * test relies on.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensWithTheDefaultGroupAndBothDrawers() {
        MainActivity activity = start(true);
        TextView group = activity.findViewById(R.id.parent_textview_id);
        assertEquals(activity.getString(R.string.my_dev), group.getText().toString());
        // The title bar is pushed below the status bar once, as on the other screens.
        int panel = ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.panelcontent).getLayoutParams()).topMargin;
        int bar = ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.main_top_bar).getLayoutParams()).topMargin;
        assertTrue(panel > 0);
        // For example a 24 px status bar and a 10 px bar margin must give a panel margin of 34;
        // pushing twice would add the status bar height again.
        assertEquals(panel, UIUtils.getStatusBarHeight() + bar);

        DrawerLayout drawers = activity.findViewById(R.id.drawerlayout);
        // img_back opens the start drawer and img_menu the end drawer; the 500 ms idle lets the
        // opening steps posted to the looper run.
        activity.findViewById(R.id.img_back).performClick();
        idle(500);
        drawers.computeScroll(); // a drawing pass moves the drawer; Robolectric draws none
        assertTrue(drawers.isDrawerVisible(Gravity.START));
        activity.findViewById(R.id.img_menu).performClick();
        idle(500);
        drawers.computeScroll();
        assertTrue(drawers.isDrawerVisible(Gravity.END));
    }

    @Test
    public void gpsOffOrPermissionRefusedShowsTheDialog() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With GPS off and no permission granted, the first dialog shown is the GPS one.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.open_gps_msg), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.gotoset), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button leads to the location settings screen, seen here as the action of
        // the next started activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.permission_close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button closes the app, so the activity ends up finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());

        // With GPS on but permission still missing, the activity requests it; the test answers
        // with two denial results and expects the permission dialog instead.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = start(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_msg), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void firstBackShowsTheExitToast() {
        MainActivity activity = start(true);
        // Returning true means the key was consumed; a single back press only shows the exit toast
        // and leaves the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.outapp), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void groupManagementOpensWithTheShownGroups() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.re_title).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageGroupActivity.class.getName(), intent.getComponent().getClassName());
        // The groups travel as a serializable extra under "listdata", and the first entry is the
        // default group.
        List<MyGroup> groups = (List<MyGroup>) intent.getSerializableExtra("listdata");
        assertEquals(activity.getString(R.string.my_dev), groups.get(0).name);
    }

    @Test
    public void modeButtonsMarkTheirRadio() throws InterruptedException {
        MainActivity activity = start(true);
        // A mode button checks its matching radio; the later direct click on radio 3 must uncheck
        // radio 2, as in a radio group.
        activity.findViewById(R.id.btn2).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton2)).isChecked());
        Thread.sleep(1000); // the app drops taps within a second of wall-clock time
        RadioButton third = activity.findViewById(R.id.radiobutton3);
        third.performClick();
        assertTrue(third.isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radiobutton2)).isChecked());
    }
}
