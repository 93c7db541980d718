/*
 * Tests the exit screen's confirmation, which is already showing right after setup. Si starts
 * Teria with FLAG_ACTIVITY_CLEAR_TOP and finishes the screen; No starts Home. press idles the main
 * looper after each click, so any work the click posts has run before the checks.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends AppTestSupport {

	@Test
	public void siGoesBackToLoginAndNoBackHome() throws Exception {
		login();
		Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
		assertEquals("Desea salir de la aplicacion?", confirmationMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent teria = shadowOf(exit).getNextStartedActivity();
		assertEquals(Teria.class.getName(), teria.getComponent().getClassName());
		assertTrue((teria.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(exit.isFinishing());

		// A fresh Exit screen, because the first one has finished; the same confirmation must
		// appear again.
		Exit again = Robolectric.buildActivity(Exit.class).setup().get();
		assertEquals("Desea salir de la aplicacion?", confirmationMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private static String confirmationMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checked without idling, so the dialog must already be open once setup returns.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private static void press(int pButton) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pButton).performClick();
		// Runs anything the button's handler posted to the main looper, so the started activity is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
