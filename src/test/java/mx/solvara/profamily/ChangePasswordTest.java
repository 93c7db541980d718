/*
 * Tests the change-password screen, reached after login with Configuration set up. Form messages
 * are read right after the click, while server answers are awaited as new dialogs. A successful
 * change is then proved at the login screen: the new password reaches Home and the old one is
 * refused. Each test starts from the reset backend, where the shop user's password is 1234, the
 * one login uses.
 */
package mx.solvara.profamily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppTestSupport {

	@Test
	public void newPasswordWorksAtLoginAndOldOneFails() throws Exception {
		ChangePassword cp = screen();
		submit(cp, "9999", "5678", "5678");
		// A wrong current password is refused by the server, so this message arrives as a new
		// dialog after the request; submit's immediate read would not see it.
		assertEquals("Password actual incorrecto", nextDialogMessage());
		submit(cp, "1234", "5678", "5678");
		assertTrue(nextDialogMessage().contains("Respuesta:Password actualizado"));
		assertEquals(Home.class.getName(), nextStarted(enter("5678")).getComponent().getClassName());
		// The old password must now fail; the refusal comes as a new alert once the login request
		// answers.
		enter("1234");
		assertEquals("Usuario o password incorrecto", nextDialogMessage());
	}

	@Test
	public void formRules() throws Exception {
		ChangePassword cp = screen();
		assertEquals("Por favor introduzca su contrase\u00F1a actual", submit(cp, "", "", ""));
		assertEquals("Por favor introduzca su nueva contrase\u00F1a", submit(cp, "1234", "", ""));
		// A confirmation that is a single space counts as missing, not as a mismatch.
		assertEquals("Por favor introduzca la confirmaci\u00F3n de contrase\u00F1a", submit(cp, "1234", "5678", " "));
		assertEquals("La contrase\u00F1a nueva y su confirmaci\u00F3n no coinciden", submit(cp, "1234", "5678", "5679"));
	}

	private static ChangePassword screen() throws Exception {
		login();
		Robolectric.buildActivity(Configuration.class).setup();
		return Robolectric.buildActivity(ChangePassword.class).setup().get();
	}

	/** Fills the form, presses the button and returns the message of the dialog it shows at once. */
	private static String submit(ChangePassword cp, String pOld, String pNew, String pConfirm) {
		type(cp, R.id.txtOldPassword, pOld);
		type(cp, R.id.txtNewPassword, pNew);
		type(cp, R.id.txtNewPasswordConfirm, pConfirm);
		clickText(cp, "Cambiar contrasena");
		// Reads whatever dialog is latest right after the click, without idling, so it only suits
		// messages the screen shows synchronously.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static Teria enter(String pPassword) {
		Teria teria = Robolectric.buildActivity(Teria.class).setup().get();
		type(teria, R.id.txtUserId, "vendedor");
		type(teria, R.id.txtPassword, pPassword);
		click(teria, R.id.btnEnter);
		return teria;
	}
}
