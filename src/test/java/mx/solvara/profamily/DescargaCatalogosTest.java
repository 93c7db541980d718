/*
 * Tests the catalogue download screen, reached after login and Configuration. Each Actualizar
 * button asks for confirmation, and confirm answers Si and waits past the progress dialog for the
 * result alert. Downloading TAE twice still leaves 8 rows, so a refresh replaces a group's rows
 * instead of adding to them; the Internet download leaves the TAE rows in place. A new activation
 * code empties four tables and restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package mx.solvara.profamily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DescargaCatalogosTest extends AppTestSupport {

	@Test
	public void refreshReplacesTheGroupsRows() throws Exception {
		DescargaCatalogos dc = screen();
		String done = dc.getString(R.string.MESSAGE_DOWNLOAD_CATALOGS_SUCCESFULL);
		assertEquals(done, confirm(dc, "Actualizar TAE"));
		assertEquals(done, confirm(dc, "Actualizar TAE"));
		assertEquals(done, confirm(dc, "Actualizar Internet"));
		assertEquals("8|8", count("Products WHERE groupId='TAE'") + "|" + count("Products WHERE groupId='Internet'"));
	}

	@Test
	public void newActivationCodeClearsTheDatabaseAndRestarts() throws Exception {
		DescargaCatalogos dc = screen();
		confirm(dc, "Actualizar TAE");
		App.sqlDB.openWriteMode();   // rows an activation and an unanswered sale would have left
		App.sqlDB.db.execSQL("INSERT INTO Preferences VALUES (1, 1, 1, 1, 1, 1)");
		App.sqlDB.db.execSQL("INSERT INTO VentasProceso VALUES (1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)");
		App.sqlDB.db.execSQL("INSERT INTO LicencesWS VALUES (1, 'F', 'x')");
		App.sqlDB.close();
		clickText(dc, "Actualizar codigo de activacion");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent main = nextStarted(dc);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(dc.isFinishing());
		// Counts cannot be negative, so a sum of 0 means each of the four tables is empty.
		assertEquals(0, count("Products") + count("Preferences") + count("VentasProceso") + count("LicencesWS"));
	}

	private static DescargaCatalogos screen() throws Exception {
		login();
		Robolectric.buildActivity(Configuration.class).setup();
		return Robolectric.buildActivity(DescargaCatalogos.class).setup().get();
	}

	/** Presses the button, answers "Si" and returns the message shown when the download ends. */
	private static String confirm(DescargaCatalogos dc, String pButton) throws InterruptedException {
		clickText(dc, pButton);
		// Kept so the wait below can skip past the confirmation.
		Dialog ask = ShadowDialog.getLatestDialog();
		((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation is excluded by identity and the request's progress dialog by type, so
		// the loop stops at the result alert.
		idleUntil(() -> ShadowDialog.getLatestDialog() != ask && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static int count(String pFrom) {
		App.sqlDB.openReadMode();
		// pFrom is pasted after FROM, so it can carry a WHERE clause, as the first test does.
		Cursor c = App.sqlDB.db.rawQuery("SELECT COUNT(*) FROM " + pFrom, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		App.sqlDB.close();
		return n;
	}
}
