/*
 * Drives MainActivity's lamp list end to end against StandInLamp objects that advertise and record
 * the frames they receive. Each test grants location permission, makes some lamps advertise,
 * starts the screen and idles the main looper so scanning, connecting and the handshake run. It
 * then taps views in list rows or on the screen and compares each lamp's received frames, rendered
 * as hex by sent(). Rows are found by their visible text, so helpers such as groupOf and connected
 * read the list as a user sees it, and saved groups are read from PreferenceUtil under "bleData"
 * as Gson JSON.
 */
package com.solrivex.light.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivex.light.R;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.lamp.StandInLamp;
import com.solrivex.light.utils.PreferenceUtil;
import com.solrivex.light.view.ui.activity.ManageGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LampJobsTest {
    /**
     * Hex text, as sent() renders it, of the first frame each lamp receives after connecting; most
     * expected strings begin with it.
     */
    private static final String HANDSHAKE = "000000000000000000000000000000000000";
    /**
     * Two saved groups: "My devices" with id 0 and no lamps, and "Garden" with id 1 holding the
     * lamp at mac(0), whose myGroup points back to id 1.
     */
    private static final String GARDEN = "[{\"name\":\"My devices\",\"id\":0},{\"name\":\"Garden\",\"id\":1,"
            + "\"childList\":[{\"name\":\"Solar Lamp 0\",\"mac\":\"" + mac(0) + "\",\"myGroup\":1}]}]";
    /**
     * Every lamp made through lamp(), in creation order; the index in this list is also the last
     * byte of its address, so lamps.get(i) is the lamp at mac(i).
     */
    private final List<StandInLamp> lamps = new ArrayList<>();
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    /**
     * Permission is granted before the activity starts, and the lamps advertise before setup so
     * they are already present when the screen begins; the 2000 ms idle lets scan, connect and
     * handshake run on the main looper.
     */
    private void start(int n) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int i = 0; i < n; i++) lamp("Solar Lamp " + i).advertise();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        idle(2000);
    }

    private StandInLamp lamp(String name) {
        StandInLamp lamp = new StandInLamp(name, mac(lamps.size()));
        lamps.add(lamp);
        return lamp;
    }

    /**
     * Builds a distinct address from the index; for example mac(10) gives "C4:7C:8D:00:00:0A", as
     * %02X prints two upper-case hex digits.
     */
    private static String mac(int i) {
        return String.format("C4:7C:8D:00:00:%02X", i);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitASecond() throws InterruptedException {
        Thread.sleep(1100); // the app's tap filters read the real clock
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.left_expandablelistview);
    }

    /**
     * Looks only at rows currently attached to the list, trying the lamp-name view first and
     * falling back to the group header view; returns null when no visible row carries the name,
     * which tests use to assert a lamp is not listed.
     */
    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            TextView text = row.findViewById(R.id.chidren_item);
            if (text == null) text = row.findViewById(R.id.parent_textview_id);
            if (text.getText().toString().equals(name)) return row;
        }
        return null;
    }

    /**
     * Maps the lamp's row to its flat position, then to its packed group index, then to the flat
     * position of that group's header; subtracting getFirstVisiblePosition turns it into a child
     * index, since getChildAt counts only attached rows.
     */
    private String groupOf(String lamp) {
        ExpandableListView list = list();
        int g = ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getPositionForView(row(lamp))));
        View head = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)) - list.getFirstVisiblePosition());
        return ((TextView) head.findViewById(R.id.parent_textview_id)).getText().toString();
    }

    /**
     * The connect checkbox's selected state is what the screen shows for a live connection.
     */
    private boolean connected(String lamp) {
        return row(lamp).findViewById(R.id.checkbox_con).isSelected();
    }

    /**
     * The 300 ms idle lets work posted by the click, such as writes to the lamps, finish before
     * the assertions run.
     */
    private void tap(String row, int view) {
        row(row).findViewById(view).performClick();
        idle(300);
    }

    private void tap(int view) {
        activity.findViewById(view).performClick();
        idle(300);
    }

    /**
     * Joins every frame the lamp received, each as lower-case hex with two digits per byte,
     * separated by single spaces; a lamp that received nothing gives "".
     */
    private static String sent(StandInLamp lamp) {
        StringBuilder s = new StringBuilder();
        for (byte[] frame : lamp.frames()) {
            s.append(s.length() > 0 ? " " : "");
            for (byte b : frame) s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    @Test
    public void scanListsSavesAndConnectsSolarLampThenNotifyAndHandshake() {
        start(0);
        StandInLamp solar = lamp("Solar Lamp 0");
        solar.advertise();
        lamp("Desk Lamp 1").advertise();
        // Runs one main-looper task at a time, at most 30, until the row's pro_con view shows,
        // catching the moment after connecting starts and before it completes, which a longer idle
        // would skip.
        for (int i = 0; i < 30 && (row("Solar Lamp 0") == null
                || row("Solar Lamp 0").findViewById(R.id.pro_con).getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, row("Solar Lamp 0").findViewById(R.id.pro_con).getVisibility());
        assertFalse(connected("Solar Lamp 0"));
        idle(50);
        assertTrue(connected("Solar Lamp 0"));
        assertEquals(View.GONE, row("Solar Lamp 0").findViewById(R.id.pro_con).getVisibility());
        assertEquals("My devices", groupOf("Solar Lamp 0"));
        // The desk lamp advertised too but must not be listed, while the solar lamp is listed and
        // saved under the default group.
        assertNull(row("Desk Lamp 1"));
        List<MyGroup> saved = new Gson().fromJson((String) PreferenceUtil.get("bleData", ""), new TypeToken<List<MyGroup>>() {}.getType());
        assertEquals("My devices", saved.get(0).name);
        assertEquals(1, saved.get(0).childList.size());
        assertEquals(mac(0), saved.get(0).childList.get(0).mac);

        // Notifying is still off right after the connection shows, is on within the next 100 ms of
        // looper time, and the handshake frame arrives only within a further 250 ms.
        assertFalse(solar.notifying());
        idle(100);
        assertTrue(solar.notifying());
        assertEquals("", sent(solar));
        idle(250);
        assertEquals(HANDSHAKE, sent(solar));
    }

    @Test
    public void lampLightToggleSwitchesThatLampAndGroupToggleItsConnectedLamps() throws Exception {
        start(3);
        tap("Solar Lamp 0", R.id.checkbox_light);
        // Turning one lamp's light on sends one frame to that lamp alone; a second tap on the same
        // checkbox sends a different frame, and lamp 1 still has only its handshake.
        assertEquals(HANDSHAKE + " 28010029", sent(lamps.get(0)));
        assertEquals(activity.getColor(R.color.dev_text_check_color),
                ((TextView) row("Solar Lamp 0").findViewById(R.id.chidren_item)).getCurrentTextColor());
        waitASecond();
        tap("Solar Lamp 0", R.id.checkbox_light);
        assertEquals(HANDSHAKE + " 28010029 28020029", sent(lamps.get(0)));
        assertEquals(HANDSHAKE, sent(lamps.get(1)));

        // Disconnects lamp 2 first so the group toggle shows whom it reaches: lamps 0 and 1 each
        // get the frame, lamp 2 gets nothing.
        tap("Solar Lamp 2", R.id.checkbox_con);
        waitASecond();
        tap("My devices", R.id.checkbox_light);
        assertEquals(HANDSHAKE + " 28010029 28020029 28010029", sent(lamps.get(0)));
        assertEquals(HANDSHAKE + " 28010029", sent(lamps.get(1)));
        assertEquals(HANDSHAKE, sent(lamps.get(2)));
    }

    @Test
    public void buttonsSendOnlyToSelectedConnectedLampsOncePerSecond() throws Exception {
        start(2);
        tap("Solar Lamp 0", R.id.checkbox_light);
        List<Integer> switches = new ArrayList<>();
        // Each button is tapped more than a second after the last; the extra btn2 tap right after
        // btn1 falls inside the one-second window, and the expected frames show it sent nothing,
        // giving ten frames for ten spaced taps.
        for (int button : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.radiobutton1, R.id.radiobutton2,
                R.id.radiobutton3, R.id.plus, R.id.reduce, R.id.checkbox_switch, R.id.checkbox_switch}) {
            waitASecond();
            tap(button);
            if (button == R.id.btn1) tap(R.id.btn2);
            // Records which image the switch shows after each of its two taps, expected off and
            // then on.
            if (button == R.id.checkbox_switch) switches.add(shadowOf(((ImageView) activity.findViewById(button)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(List.of(R.mipmap.off, R.mipmap.on), switches);
        assertEquals(HANDSHAKE + " 28010029 28030029 28040029 28050029 28030029 28040029 28050029 28070029 28060029 28010029 28020029",
                sent(lamps.get(0)));
        // Lamp 1 is connected but its light checkbox was never selected, so no button reaches it.
        assertEquals(HANDSHAKE, sent(lamps.get(1)));
    }

    @Test
    public void connectToggleDisconnectsAndReconnects() throws Exception {
        start(1);
        // Tapping the connect checkbox of a connected lamp disconnects it; selecting its light and
        // pressing btn1 while disconnected must send nothing.
        tap("Solar Lamp 0", R.id.checkbox_con);
        assertFalse(connected("Solar Lamp 0"));
        assertFalse(BleManager.getInstance().isConnected(mac(0)));
        tap("Solar Lamp 0", R.id.checkbox_light);
        waitASecond();
        tap(R.id.btn1);
        assertEquals(HANDSHAKE, sent(lamps.get(0)));

        // Reconnecting repeats the handshake, so the record holds two of them; the light selection
        // made while disconnected still holds, so btn1 now reaches the lamp.
        tap("Solar Lamp 0", R.id.checkbox_con);
        assertTrue(connected("Solar Lamp 0"));
        waitASecond();
        tap(R.id.btn1);
        assertEquals(HANDSHAKE + " " + HANDSHAKE + " 28030029", sent(lamps.get(0)));
    }

    @Test
    public void ninthLampIsRefusedWithTheLimitToast() {
        // Seven lamps connect at start and an eighth connects afterwards, reaching the eight
        // connections the final assertions count.
        start(7);
        lamp("Solar Lamp 7").advertise();
        idle(1000);
        assertTrue(connected("Solar Lamp 7"));
        lamp("Solar Lamp 8").advertise();
        idle(1000);
        assertEquals(activity.getString(R.string.limit), ShadowToast.getTextOfLatestToast());
        // Cleared so the next check proves the limit toast is raised again by the manual connect
        // tap rather than left over from the scan.
        ShadowToast.reset();
        tap("Solar Lamp 8", R.id.checkbox_con);
        idle(1000);
        assertEquals(activity.getString(R.string.limit), ShadowToast.getTextOfLatestToast());
        assertFalse(connected("Solar Lamp 8"));
        assertFalse(BleManager.getInstance().isConnected(mac(8)));
        assertEquals(8, BleManager.getInstance().getAllConnectedDevice().size());
        assertEquals("", sent(lamps.get(8)));
    }

    @Test
    public void closingTheScreenDisconnectsEveryLamp() {
        start(2);
        List<BluetoothGatt> gatts = new ArrayList<>();
        for (BleDevice device : BleManager.getInstance().getAllConnectedDevice()) {
            gatts.add(BleManager.getInstance().getBluetoothGatt(device));
        }
        assertEquals(2, gatts.size());
        // Runs the screen's teardown; the gatt handles were collected beforehand, so their shadows
        // can still be checked once the manager lists no devices.
        screen.pause().stop().destroy();
        idle(1000);
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
        for (BluetoothGatt gatt : gatts) assertFalse(shadowOf(gatt).isConnected());
    }

    @Test
    public void backFromGroupManagementRegroupsKeptLampsAndDropsOthers() {
        start(2);
        // The title row opens group management for a result; the test then writes new groups to
        // the preferences itself and returns RESULT_OK in that screen's place.
        tap(R.id.re_title);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ManageGroupActivity.class.getName(), started.getComponent().getClassName());
        // GARDEN keeps only lamp 0, so lamp 1 must leave the list and be disconnected, while lamp
        // 0 moves under Garden and stays connected.
        PreferenceUtil.put("bleData", GARDEN);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        idle(1000);
        assertNull(row("Solar Lamp 1"));
        // Clicking the Garden header expands it, so lamp 0's row is attached and groupOf can find
        // it.
        list().performItemClick(row("Garden"), list().getPositionForView(row("Garden")), 0);
        idle(100);
        assertFalse(BleManager.getInstance().isConnected(mac(1)));
        assertEquals("Garden", groupOf("Solar Lamp 0"));
        assertTrue(connected("Solar Lamp 0"));
    }

    @Test
    public void savedLampIsListedUnderItsSavedGroupWhenFoundAgain() {
        // Stored before start so the screen knows lamp 0 belongs to Garden; lamp 0 advertises only
        // after lamp 1 has been found, so a lamp known from storage must return to its saved group
        // while the new lamp lands in My devices.
        PreferenceUtil.put("bleData", GARDEN);
        start(0);
        StandInLamp saved = lamp("Solar Lamp 0");
        lamp("Solar Lamp 1").advertise();
        idle(1000);
        saved.advertise();
        idle(1000);
        assertEquals("My devices", groupOf("Solar Lamp 1"));
        assertEquals("Garden", groupOf("Solar Lamp 0"));
        assertTrue(connected("Solar Lamp 0"));
        assertEquals(HANDSHAKE, sent(lamps.get(0)));
    }
}
