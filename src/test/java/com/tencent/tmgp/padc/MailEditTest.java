/*
 * Drives the mail editor overlay through the activity's static calls. The order is cMAILEDIT_init,
 * then cMAILEDIT_setMailTo, then cMAILEDIT_flipIn to show it, and a button click closes it. The
 * getters' flags then tell whether the user sent, cancelled or is still editing. The typed text
 * stays readable after the overlay hides.
 */
package com.tencent.tmgp.padc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailEditTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * View id 1, the send button, sits two levels below the overlay layout; in that layout, child
	 * 1 shows the address, child 2 the hint, and child 3 is the text field.
	 */
	private LinearLayout overlay() {
		return (LinearLayout) activity.findViewById(1).getParent().getParent();
	}

	@Test
	public void sendHidesOverlayAndKeepsTypedText() {
		AppActivity.cMAILEDIT_init();
		AppActivity.cMAILEDIT_setMailTo("to@example.com", "Title", "Write here", "Not allowed");
		AppActivity.cMAILEDIT_flipIn();

		LinearLayout overlay = overlay();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("to@example.com", ((TextView) overlay.getChildAt(1)).getText().toString());
		assertEquals("Write here", ((TextView) overlay.getChildAt(2)).getHint().toString());
		EditText input = (EditText) overlay.getChildAt(3);
		assertEquals("", input.getText().toString());
		assertTrue(AppActivity.cMAILEDIT_getbInEdit());

		// 300 characters are typed, but only the first 256 come back after sending.
		input.setText("x".repeat(300));
		// Id 1 is the send button; the cancel test clicks id 2.
		activity.findViewById(1).performClick();

		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(AppActivity.cMAILEDIT_getbSend());
		assertFalse(AppActivity.cMAILEDIT_getbCancel());
		assertFalse(AppActivity.cMAILEDIT_getbInEdit());
		assertEquals("x".repeat(256), AppActivity.cMAILEDIT_getInputText());
	}

	@Test
	public void cancelSetsItsFlagAndReleaseClearsIt() {
		AppActivity.cMAILEDIT_init();
		AppActivity.cMAILEDIT_setMailTo("to@example.com", "Title", "Write here", "Not allowed");
		AppActivity.cMAILEDIT_flipIn();
		activity.findViewById(2).performClick();

		assertEquals(View.GONE, overlay().getVisibility());
		assertTrue(AppActivity.cMAILEDIT_getbCancel());
		assertFalse(AppActivity.cMAILEDIT_getbSend());

		// Release clears the cancel and edit flags and leaves the overlay hidden.
		AppActivity.cMAILEDIT_release();
		assertFalse(AppActivity.cMAILEDIT_getbCancel());
		assertFalse(AppActivity.cMAILEDIT_getbInEdit());
		assertEquals(View.GONE, overlay().getVisibility());
	}

	@Test
	public void setMailToWithNullIsCaughtAndEditorStaysUsable() {
		AppActivity.cMAILEDIT_init();
		// A null address must not throw out of setMailTo; the second call then fills the editor
		// normally.
		AppActivity.cMAILEDIT_setMailTo(null, "Title", "Write here", "Not allowed");
		AppActivity.cMAILEDIT_setMailTo("to@example.com", "Title", "Write here", "Not allowed");
		AppActivity.cMAILEDIT_flipIn();

		assertEquals(View.VISIBLE, overlay().getVisibility());
		assertEquals("to@example.com", ((TextView) overlay().getChildAt(1)).getText().toString());
	}
}
