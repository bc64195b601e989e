/*
 * Checks DialogAlert shown over a plain Robolectric activity. show and showError set the title and
 * message texts and colour the header through a ColorDrawable background. The ok button dismisses
 * the dialog. showError also hides the remaining line. Once the activity is finishing, showError
 * shows nothing.
 */
package com.ellarex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ellarex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogAlertTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showShowsTitleAndMessageOnGreenAndOkDismisses() {
        new DialogAlert(activity).show("عنوان", "پیام");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("عنوان", text(dialog, R.id.tv_dialog_alert_title));
        assertEquals("پیام", text(dialog, R.id.tv_dialog_alert_msg));
        // The header colour is compared as an ARGB int read from the header's ColorDrawable.
        assertEquals(0xFF18934D, header(dialog));
        dialog.findViewById(R.id.btn_dialog_alert_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showErrorShowsRedAndHidesTheRemainingLine() {
        new DialogAlert(activity).showError("خطا", "پیام");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("خطا", text(dialog, R.id.tv_dialog_alert_title));
        assertEquals(0xFFF8283C, header(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_alert_remaining).getVisibility());
    }

    @Test
    public void showErrorIsSkippedWhileTheActivityIsFinishing() {
        DialogAlert alert = new DialogAlert(activity);
        // finish marks the activity as finishing without destroying it, which is the state
        // showError checks before showing.
        activity.finish();

        alert.showError("خطا", "پیام");

        // Robolectric clears its recorded dialogs between tests, so null means this test created
        // no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int header(Dialog dialog) {
        // Throws ClassCastException if the header's background is anything but a ColorDrawable.
        return ((ColorDrawable) dialog.findViewById(R.id.ll_dialog_alert_color).getBackground()).getColor();
    }
}
