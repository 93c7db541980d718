/*
 * Tests the activation screen as a first start opens it. MainActivity is built, stores the licence
 * list and starts ActivationCode, and that intent opens the screen under test. The tests cover how
 * codes are sent to licence services and refused, the form's validation messages, skipping the
 * form when preferences are stored, and Cancel. They rely on AppTestSupport's backend reset and on
 * App's static state, such as App.sqlDB and App.LABEL_VERSION.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest extends AppTestSupport {

	@Test
	public void codesAreSentToTheirLicenceServiceAndRefused() throws Exception {
		ActivationCode ac = open(firstStart());
		// Every code in this test is refused, so one expected message serves all three cases.
		String refused = ac.getString(R.string.MESSAGE_INVALID_LICENCE);
		// stored prefix F, looked up upper-cased; an empty phone is accepted
		type(ac, R.id.txtActivationCode, "f1234");
		clickText(ac, "Aceptar");
		assertEquals(refused, alertMessage());
		// no stored service has the prefix Z: refused at once, no request goes out
		type(ac, R.id.txtActivationCode, "Z4455");
		// The dialog on top is kept so the check proves a new alert appeared; alertMessage alone
		// would accept the earlier refusal, which is still latest.
		Dialog before = ShadowDialog.getLatestDialog();
		clickText(ac, "Aceptar");
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(before, shown);
		assertEquals(refused, shadowOf(shown).getMessage().toString());
		// a CODE* code goes to the fixed URL; a 10-digit phone is accepted
		type(ac, R.id.txtActivationCode, "CODEDEV");
		type(ac, R.id.txtPhoneNumber, "5512345678");
		clickText(ac, "Aceptar");
		assertEquals(refused, alertMessage());
		// No activity was started, so a refused code leaves the user on this screen.
		assertNull(shadowOf(ac).getNextStartedActivity());
	}

	@Test
	public void formMessages() throws Exception {
		ActivationCode ac = open(firstStart());
		clickText(ac, "Aceptar");
		assertEquals("Por favor introduzca su licencia", alertMessage());
		type(ac, R.id.txtActivationCode, "F1234");
		type(ac, R.id.txtPhoneNumber, "55123");
		clickText(ac, "Aceptar");
		assertEquals("Por favor introduzca su n\uFFFDmero de tel\uFFFDfono", alertMessage());
		assertNull(shadowOf(ac).getNextStartedActivity());
	}

	@Test
	public void storedPreferencesAreLoadedAndOpenTeria() throws Exception {
		Intent activation = firstStart();
		// as an earlier activation leaves them
		seedPreference("label_version", "PROFAMILY");
		seedPreference("name_space", "http://webservices/");
		seedPreference("url_ws_login", "http://ws.example:8080/WS/service?wsdl");
		// Cleared so the assertion below proves the screen read the value from the seeded rows,
		// not one left by an earlier test.
		App.LABEL_VERSION = null;
		// With these preferences present, opening the screen starts Teria right away and fills
		// App.LABEL_VERSION, App.NameSpace and App.UrlWebServiceSecurity from them.
		ActivationCode ac = open(activation);
		Intent next = shadowOf(ac).getNextStartedActivity();
		assertEquals(Teria.class.getName(), next.getComponent().getClassName());
		assertEquals("PROFAMILY", App.LABEL_VERSION);
		assertEquals("http://webservices/", App.NameSpace);
		assertEquals("http://ws.example:8080/WS/service?wsdl", App.UrlWebServiceSecurity);
	}

	@Test
	public void cancelClosesTheScreen() throws Exception {
		ActivationCode ac = open(firstStart());
		clickText(ac, "Cancelar");
		assertTrue(ac.isFinishing());
	}

	/** Runs MainActivity, which stores the licence list, and returns the ActivationCode intent it starts. */
	private static Intent firstStart() throws InterruptedException {
		return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static ActivationCode open(Intent pIntent) {
		return Robolectric.buildActivity(ActivationCode.class, pIntent).setup().get();
	}

	private static void seedPreference(String pCode, String pValue) {
		App.sqlDB.openWriteMode();
		// Every seeded row uses client 7 and NIP F1234; pref_desc repeats the code.
		App.sqlDB.db.execSQL("INSERT INTO Preferences(id_clte, nip, pref_code, pref_value, pref_desc) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 7, "F1234", pCode, pValue, pCode });
		App.sqlDB.close();
	}

}
