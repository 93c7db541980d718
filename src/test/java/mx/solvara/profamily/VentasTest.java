/*
 * Checks the daily sales report. Ventas builds a query from a date, a phone and an "only code 00"
 * box, and SaleCheck loads the resulting HTML table into a WebView, which html() captures. The
 * first test makes three sales and compares the filtered table with the full one. The second picks
 * a day with no sales across a recreate, then tries a phone that is too short. report keeps the
 * last SaleCheck opened, so its header texts can be read.
 */
package mx.solvara.profamily;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VentasTest extends AppTestSupport {
	/**
	 * Set by html() each time a query is opened.
	 */
	private SaleCheck report;

	@Test
	public void daysSalesAndSuccessfulTotal() throws Exception {
		login();
		sellInItsOwnSecond("5512345678");
		sellInItsOwnSecond("551234567X");   // not all digits: the carrier answers 01
		sellInItsOwnSecond("5512345678");
		Ventas v = screen().get();
		// Ticking chkCode00 limits the table to code 00 sales and adds a Total row.
		click(v, R.id.chkCode00);
		clickText(v, "Consultar ventas");
		String html = html(nextStarted(v));
		// split yields one piece more than there are matches, hence the -1: two 00 rows for the
		// valid phone.
		assertEquals(2, html.split("<td>5512345678</td><td>20.00</td><td>00\\|").length - 1);
		// The total counts only the successful sales, 2 × 20 = 40.0, and the refused phone is
		// absent.
		assertTrue(html.contains("Total</td><td>40.0</td>") && !html.contains("551234567X"));
		click(v, R.id.chkCode00);
		clickText(v, "Consultar ventas");
		html = html(nextStarted(v));
		// Unticked, all three sales are listed, each row starting with "<tr bgcolor", and there is
		// no total.
		assertEquals(3, html.split("<tr bgcolor").length - 1);
		assertTrue(html.contains("<td>551234567X</td><td>20.00</td><td>01|"));
		assertFalse(html.contains("Total"));
	}

	@Test
	public void pickedDayWithNoSalesAndShortPhone() throws Exception {
		login();
		ActivityController<Ventas> screen = screen();
		click(screen.get(), R.id.btnFecha);
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		Dialog first = ShadowDialog.getLatestDialog();
		screen.recreate(); // the device turns while the picker shows: the day is picked on the new one
		Ventas v = screen.get();
		// Waits for the picker that the recreated activity shows, a different dialog from the
		// first.
		idleUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 0 is January, shown as 2024-01-05.
		picker.updateDate(2024, 0, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-01-05", ((TextView) v.findViewById(R.id.btnFecha)).getText().toString());
		clickText(v, "Consultar ventas");
		// A day without sales gives a single row of six "---" cells that closes the table.
		assertTrue(html(nextStarted(v)).contains("<td>---</td>".repeat(6) + "</tr></table>"));
		// The name and sale type in the header also fall back to "---".
		assertEquals("---|---", ((TextView) report.findViewById(R.id.txtNombre)).getText() + "|"
				+ ((TextView) report.findViewById(R.id.txtTipoVenta)).getText());
		// Five digits fail the same length check as the sale screens.
		type(v, R.id.txtTelefono, "55123");
		clickText(v, "Consultar ventas");
		assertEquals("Longitud de tel\ufffdfono invalida", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	private static ActivityController<Ventas> screen() {
		// Consultations, the tab Ventas is opened from, is set up first.
		Robolectric.buildActivity(Consultations.class).setup();
		return Robolectric.buildActivity(Ventas.class).setup();
	}

	/** Opens SaleCheck with the query and returns the HTML it loads into its WebView. */
	private String html(Intent pQuery) throws InterruptedException {
		report = Robolectric.buildActivity(SaleCheck.class, pQuery).setup().get();
		WebView web = (WebView) report.findViewById(R.id.webVentas);
		// SaleCheck fills the WebView later, so the wait lasts until a page has been loaded.
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A $20 sale, then a wait for the next second, so the next sale has its own externalId. */
	private static void sellInItsOwnSecond(String pPhone) throws Exception {
		sell(pPhone);
		nextSecond();
	}
}
