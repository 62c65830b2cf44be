/*
 * Checks two dialogs the app builds: the loading dialog from CustomProgress.show and the confirm
 * dialog raised through showPopDialog on an activity. Each test finds the dialog's views by id and
 * asserts their text, their visibility and whether the dialog is still showing after a button
 * click.
 */
package com.solrivex.light.view.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.solrivex.light.R;
import com.solrivex.light.view.ui.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * setup() drives the activity through create, start and resume, so the dialogs get a live
     * window to attach to; JUnit makes a fresh test instance for each test, so each test has its
     * own activity.
     */
    private final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

    @Test
    public void loadingDialogShowsSpinnerAndMessageOnlyWhenGiven() {
        // An empty message is passed so the test can check that the message line starts hidden and
        // appears only once setMessage supplies text.
        CustomProgress progress = CustomProgress.show(activity, "", false, null);
        assertTrue(progress.isShowing());
        assertTrue(progress.findViewById(R.id.spinnerImageView).getBackground() instanceof AnimationDrawable);
        TextView message = progress.findViewById(R.id.message);
        assertEquals(View.GONE, message.getVisibility());
        progress.setMessage("Connecting");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Connecting", message.getText().toString());
    }

    @Test
    public void confirmDialogCallsOnlyOnConfirmAndDropsCancelWhenEmpty() {
        AtomicInteger confirmed = new AtomicInteger();
        // The counter records calls of the confirm callback; the cancel click that follows must
        // leave it at 0 and still close the dialog.
        activity.showPopDialog("Delete the lamp?", "No", "Yes", "Tip", confirmed::incrementAndGet);
        // getLatestDialog returns the dialog shown most recently, which is why it is read again
        // after the second showPopDialog call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tip", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Delete the lamp?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        TextView cancel = dialog.findViewById(R.id.btn_cancle);
        assertEquals("No", cancel.getText().toString());
        cancel.performClick();
        assertEquals(0, confirmed.get());
        assertFalse(dialog.isShowing());

        // An empty cancel text must hide both the cancel button and the divider view, leaving only
        // confirm. The counter carries over from the first dialog, so 1 after the click means
        // exactly one confirm call in the whole test.
        activity.showPopDialog("Saved", "", "OK", "", confirmed::incrementAndGet);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.view).getVisibility());
        TextView ok = dialog.findViewById(R.id.btn_confirm);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertEquals(1, confirmed.get());
        assertFalse(dialog.isShowing());
    }
}
