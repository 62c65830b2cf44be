/*
 * Exercises ManageGroupActivity, which shows groups and their lamps as one flat DragListView and
 * writes every edit back to the "bleData" preference. start() builds the groups, optionally passes
 * them in the intent as "listdata", optionally stores them, then opens the screen. rows() reads
 * the names on screen and saved() renders the stored JSON as "id:name[lamp@myGroup ...]", so each
 * test compares both views of the same state. Adding and renaming go through an EditTextDialog,
 * deleting through a delete view shown on long press, and moving a lamp through a simulated drag.
 */
package com.solrivex.light.view.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivex.light.R;
import com.solrivex.light.bean.MyChild;
import com.solrivex.light.bean.MyGroup;
import com.solrivex.light.utils.PreferenceUtil;
import com.solrivex.light.view.dialogs.EditTextDialog;
import com.solrivex.light.view.ui.view.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageGroupActivityTest {

    private ManageGroupActivity activity;
    private DragListView list;

    /**
     * Each lamp gets the mac "mac-" plus its name and a myGroup equal to the group's id, the link
     * the screen must keep correct through edits.
     */
    private static MyGroup group(int id, String name, String... lamps) {
        MyGroup g = new MyGroup();
        g.id = id;
        g.name = name;
        for (String lamp : lamps) {
            MyChild c = new MyChild();
            c.name = lamp;
            c.mac = "mac-" + lamp;
            c.myGroup = id;
            g.childList.add(c);
        }
        return g;
    }

    private void start(MyGroup... groups) {
        start(true, true, groups);
    }

    private void start(boolean passed, boolean stored, MyGroup... groups) {
        ArrayList<MyGroup> shown = new ArrayList<>(List.of(groups));
        // Clears the "config" preferences first so nothing stored by an earlier start in the same
        // test carries over; with stored false the screen finds no saved groups.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().clear().commit();
        if (stored) PreferenceUtil.put("bleData", new Gson().toJson(shown));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageGroupActivity.class);
        if (passed) intent.putExtra("listdata", shown);
        activity = Robolectric.buildActivity(ManageGroupActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.other_drag_list);
    }

    /**
     * Converts an adapter position into a child index, since getChildAt counts only attached rows.
     */
    private View row(int pos) {
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private String rows() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText());
        }
        return sb.toString();
    }

    private String saved() {
        List<MyGroup> groups = new Gson().fromJson(String.valueOf(PreferenceUtil.get("bleData", "")),
                new TypeToken<List<MyGroup>>() {}.getType());
        StringBuilder sb = new StringBuilder();
        for (MyGroup g : groups) {
            sb.append(sb.length() == 0 ? "" : " ").append(g.id).append(':').append(g.name).append('[');
            // Lamps are separated by a space, with nothing after the last one, found by identity
            // with the list's final element; a group without lamps prints as "[]".
            for (MyChild c : g.childList) sb.append(c.name).append('@').append(c.myGroup).append(c == g.childList.get(g.childList.size() - 1) ? "" : " ");
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Opens the dialog through the given view, types the text and confirms; the idle runs work the
     * confirm posts to the looper before the caller asserts.
     */
    private void enter(View opener, String text) {
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditTextDialog);
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(int pos) {
        // Calls the listener directly, passing pos as both position and id, instead of simulating
        // a long touch.
        list.getOnItemLongClickListener().onItemLongClick(list, row(pos), pos, pos);
    }

    /**
     * Sends down at the middle of the from row, then move and up at the middle of the to row, all
     * at the list's horizontal centre; the rows must already be laid out, as the y values come
     * from their top and height.
     */
    private void drag(int from, int to) {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float[] ys = {row(from).getTop() + row(from).getHeight() / 2f, row(to).getTop() + row(to).getHeight() / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x, ys[i == 0 ? 0 : 1], 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsGroupsWithLampsAndAddsGroupsFromTheMenu() {
        start(group(0, "Home", "a"), group(1, "Yard", "b"));
        // Rows list each group header followed by its lamps, in order.
        assertEquals("Home,a,Yard,b", rows());
        View menu = activity.findViewById(R.id.img_menu);

        enter(menu, "Porch");
        assertEquals("Home,a,Yard,b,Porch", rows());
        assertEquals("0:Home[a@0] 1:Yard[b@1] 2:Porch[]", saved());

        // An empty name adds nothing; the default group's name, an existing group name and an
        // existing lamp name are each refused with the error1 toast.
        enter(menu, "");
        String error = activity.getString(R.string.error1);
        for (String refused : new String[]{activity.getString(R.string.my_dev), "Yard", "b"}) {
            ShadowToast.reset();
            enter(menu, refused);
            assertEquals(refused, error, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Home,a,Yard,b,Porch", rows());
        assertEquals("0:Home[a@0] 1:Yard[b@1] 2:Porch[]", saved());
    }

    @Test
    public void longPressShowsDeleteOnlyOutsideGroupZero() {
        start(group(0, "Home", "a"), group(1, "Yard", "b"));
        // Positions 0 and 1 are group 0's header and lamp, so no delete shows; positions 2 and 3
        // belong to group 1.
        int[] expected = {View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int pos = 0; pos < expected.length; pos++) {
            longPress(pos);
            assertEquals("row " + pos, expected[pos], row(pos).findViewById(R.id.tx_delete).getVisibility());
        }
    }

    @Test
    public void deleteRemovesLampOrMovesGroupLampsToGroupZeroAndRenumbersGroups() {
        start(group(0, "Home", "a"), group(1, "Yard", "b"), group(2, "Porch", "c"), group(3, "Shed", "d"));
        // Position 5 is lamp c under Porch: deleting a lamp removes only that lamp and leaves
        // Porch empty.
        longPress(5);
        row(5).findViewById(R.id.tx_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home,a,Yard,b,Porch,Shed,d", rows());
        assertEquals("0:Home[a@0] 1:Yard[b@1] 2:Porch[] 3:Shed[d@3]", saved());

        // Position 2 is the Yard header: its lamp b moves to group 0, Yard is removed and later
        // groups are renumbered, Porch from 2 to 1 and Shed from 3 to 2, with d's myGroup
        // following.
        longPress(2);
        row(2).findViewById(R.id.tx_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home,a,b,Porch,Shed,d", rows());
        // The main screen places d under the group whose id equals d's saved myGroup.
        assertEquals("0:Home[a@0 b@0] 1:Porch[] 2:Shed[d@2]", saved());
    }

    @Test
    public void renamesGroupOrLampFromItsNameAndRefusesTakenNames() {
        start(group(0, "Home", "a"), group(1, "Yard", "b"));
        // Clicking a name opens the rename dialog; row 2 is the Yard header and row 3 is lamp b.
        enter(row(2).findViewById(R.id.tv_name), "Garden");
        enter(row(3).findViewById(R.id.tv_name), "Lamp B");
        assertEquals("Home,a,Garden,Lamp B", rows());
        assertEquals("0:Home[a@0] 1:Garden[Lamp B@1]", saved());

        // Row 1 is lamp a; the empty name and each taken name must leave both the list and the
        // saved data unchanged.
        enter(row(1).findViewById(R.id.tv_name), "");
        String error = activity.getString(R.string.error1);
        for (String refused : new String[]{activity.getString(R.string.my_dev), "Garden", "a"}) {
            ShadowToast.reset();
            enter(row(1).findViewById(R.id.tv_name), refused);
            assertEquals(refused, error, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Home,a,Garden,Lamp B", rows());
        assertEquals("0:Home[a@0] 1:Garden[Lamp B@1]", saved());
    }

    @Test
    public void dragMovesLampOnlyIntoAnotherGroupAndNeverDragsGroupRows() {
        start(group(0, "Home", "a", "a2"), group(1, "Yard", "b"));
        // Position 2 is a2 in the same group, so moving a onto it changes nothing, and position 3
        // is a group header, which is never dragged.
        drag(1, 2);
        drag(3, 1);
        assertEquals("Home,a,a2,Yard,b", rows());
        assertEquals("0:Home[a@0 a2@0] 1:Yard[b@1]", saved());

        // Dropping a on b's row appends it to Yard and sets its myGroup to 1.
        drag(1, 4);
        assertEquals("Home,a2,Yard,b,a", rows());
        assertEquals("0:Home[a2@0] 1:Yard[b@1 a@1]", saved());
    }

    @Test
    public void editsWorkWhenTheGroupsAreOnlyPassedOrOnlyStored() {
        // Runs once with the groups only in preferences and once only in the intent; both paths
        // must show and save the same result after dragging a onto Yard's header at position 2.
        for (boolean passed : new boolean[]{false, true}) {
            start(passed, !passed, group(0, "Home", "a"), group(1, "Yard", "b"));
            drag(1, 2);
            assertEquals("Home,Yard,b,a", rows());
            assertEquals("0:Home[] 1:Yard[b@1 a@1]", saved());
        }

        // With nothing passed or stored, the screen shows only the default group named by my_dev;
        // renaming it saves group 0 under the new name.
        start(false, false);
        assertEquals(activity.getString(R.string.my_dev), rows());
        enter(row(0).findViewById(R.id.tv_name), "Home");
        assertEquals("Home", rows());
        assertEquals("0:Home[]", saved());
    }
}
