/*
 * Checks what screens do once the server stops accepting the logged-in ticket. CheckBalance shows
 * the time-out message and starts Teria only after its positive button is pressed. ChangePassword
 * shows the same message and starts Teria at once. Both start Teria with FLAG_ACTIVITY_CLEAR_TOP.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class SessionExpiryTest extends AppTestSupport {

	@Test
	public void expiredTicketShowsMessageAndReturnsToLogin() throws Exception {
		login();
		control("reset=1"); // logs every ticket out
		CheckBalance balance = Robolectric.buildActivity(CheckBalance.class).setup().get();
		String expired = balance.getString(R.string.MESSAGE_TIME_OUT_SESSION);
		assertEquals(expired, alertMessage());
		// Nothing starts while the alert waits to be acknowledged.
		assertNull(shadowOf(balance).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click queued before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTeriaOnTop(shadowOf(balance).getNextStartedActivity());

		// ChangePassword's own variant shows the message and restarts Teria at once
		Robolectric.buildActivity(Configuration.class).setup();
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		type(change, R.id.txtOldPassword, "1234");
		type(change, R.id.txtNewPassword, "5678");
		type(change, R.id.txtNewPasswordConfirm, "5678");
		clickText(change, "Cambiar contrasena");
		assertEquals(expired, alertMessage());
		assertTeriaOnTop(nextStarted(change));
	}

	private static void assertTeriaOnTop(Intent pIntent) {
		assertEquals(Teria.class.getName(), pIntent.getComponent().getClassName());
		// With CLEAR_TOP, a Teria already in the task is brought forward and the screens above it
		// are closed, instead of a new copy being stacked.
		assertTrue((pIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

}
