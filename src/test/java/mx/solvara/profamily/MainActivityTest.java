/*
 * Drives MainActivity under Robolectric through its start-up path. On the first launch it
 * downloads a list of licence service URLs, stores them in the LicencesWS table, starts
 * ActivationCode and finishes itself. A launch that finds stored rows skips the download, and an
 * empty download stops on a "Codigo Invalido" alert. Each control(...) call changes what is
 * served, so it has to come before the activity is built. licenceRows reads the table back through
 * App.sqlDB, opening the database before the query and closing it after.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	@Test
	public void firstStartStoresLicenceListAndOpensActivation() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = nextStarted(main);
		assertEquals(ActivationCode.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(List.of("F=http://licences.example/WSLicences/Licences.asmx?getLicence",
				"D=http://licences.example/WSLicencesDEV/Licences.asmx?getLicence"), licenceRows());
	}

	@Test
	public void storedListGoesStraightToActivation() throws Exception {
		nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
		// with the list switched off, a new download would end in "Codigo Invalido"
		control("licences=off");
		// This launch is built after the list is switched off, so reaching ActivationCode can only
		// come from the two rows stored by the first launch.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(second).getNextStartedActivity();
		assertEquals(ActivationCode.class.getName(), next.getComponent().getClassName());
		assertTrue(second.isFinishing());
		assertEquals(2, licenceRows().size());
	}

	@Test
	public void emptyLicenceListShowsCodigoInvalido() throws Exception {
		control("licences=off");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Codigo Invalido", alertMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		// A failed download leaves the table empty rather than storing a partial list.
		assertTrue(licenceRows().isEmpty());
	}

	/** The LicencesWS rows as prefix=url, in insertion order. */
	private static List<String> licenceRows() {
		List<String> rows = new ArrayList<>();
		App.sqlDB.openReadMode();
		// ORDER BY id keeps insertion order, so the F row comes before the D row, as the first
		// test expects.
		try (Cursor c = App.sqlDB.db.rawQuery("SELECT prefix, url FROM LicencesWS ORDER BY id", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "=" + c.getString(1));
			}
		}
		App.sqlDB.close();
		return rows;
	}

}
