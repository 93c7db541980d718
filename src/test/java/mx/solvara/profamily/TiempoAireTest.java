/*
 * Covers an airtime sale from TiempoAire through ConfirmaRecarga to Thanks. A phone and an amount
 * button open the confirmation. Sliding its switch to at least 75% sends one sale, and the reply
 * opens Thanks: green for code 00, yellow for a refusal. Other tests cover the Regresar and
 * Cancelar exits through App.FlagClearPhone, amounts missing from the catalogue, a reply that is
 * not XML, and how the external id is built. screen holds the controller of the TiempoAire opened
 * by open(), so a test can pause and resume that same activity.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TiempoAireTest extends AppTestSupport {

	/**
	 * Set only by open(); amountsTheCatalogueLacksSellNothing opens its screens without it.
	 */
	private ActivityController<TiempoAire> screen;

	@Test
	public void airtimeSaleSlidesToGreenThanks() throws Exception {
		TiempoAire tae = open();
		ConfirmaRecarga cr = confirm(tae, "5512345678", "$20");
		// The product label is "Tiempo Aire $20" and the amount field shows "$20" again.
		assertEquals("5512345678 Tiempo Aire $20 $20", text(cr, R.id.txvCVPhonenumber) + " "
				+ text(cr, R.id.txvCVProducto) + " " + text(cr, R.id.txvCVMonto));
		// 0.74 is just under the 75% threshold, so pgbRequest stays null; 0.75 is the first
		// position that sends.
		touch(cr, 0.74);
		assertNull(cr.pgbRequest); // short of 75 %: nothing sent
		touch(cr, 0.75);
		Object sent = cr.pgbRequest;
		touch(cr, 1);
		// Sliding again to the end keeps the same request dialog, so the sale was sent once.
		assertSame(sent, cr.pgbRequest); // one sale per screen
		Intent result = nextStarted(cr);
		// "false" marks a sale that got an answer; the unanswered case carries "check" instead.
		assertEquals("false", result.getStringExtra("check"));
		Thanks thanks = Robolectric.buildActivity(Thanks.class, result).setup().get();
		assertEquals(Color.rgb(0, 153, 51), background(thanks));
		assertEquals("00|Venta Exitosa", text(thanks, R.id.tvwEstatusTransaccion));
		// Handing the result back to ConfirmaRecarga clears the phone on TiempoAire and finishes
		// the confirmation.
		shadowOf(cr).receiveResult(result, Activity.RESULT_OK, null);
		assertEquals("", text(tae, R.id.etvPhonenumber));
		assertTrue(cr.isFinishing());
	}

	@Test
	public void shortPhoneIsStoppedAndARefusedSaleShowsYellow() throws Exception {
		TiempoAire tae = open();
		type(tae, R.id.etvPhonenumber, "551234567");
		// Nine digits fail the length check, so the alert shows and nothing starts.
		clickText(tae, "$50");
		assertEquals("Longitud de tel\ufffdfono invalida", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(tae).getNextStartedActivity());
		ConfirmaRecarga cr = confirm(tae, "55 1234 5678", "$50"); // long enough here, no phone number for the carrier
		touch(cr, 0.75);
		Thanks thanks = Robolectric.buildActivity(Thanks.class, nextStarted(cr)).setup().get();
		// Code 01, a refusal, turns Thanks yellow instead of green.
		assertEquals(Color.rgb(255, 204, 0), background(thanks));
		assertEquals("01|Telefono No Valido", text(thanks, R.id.tvwEstatusTransaccion));
	}

	@Test
	public void regresarKeepsThePhoneAndCancelarClearsIt() throws Exception {
		TiempoAire tae = open();
		for (String flag : new String[] {"false", "true"}) { // Regresar, then Cancelar
			ConfirmaRecarga cr = confirm(tae, "5512345678", "$30");
			if (flag.equals("false")) {
				clickText(cr, "Regresar");
			} else {
				click(cr, R.id.imbtnCancelar);
			}
			// Regresar stores "false" and Cancelar stores "true" in App.FlagClearPhone, and both
			// finish with RESULT_OK.
			assertEquals(flag, App.FlagClearPhone);
			assertEquals(Activity.RESULT_OK, shadowOf(cr).getResultCode());
			assertTrue(cr.isFinishing());
			// The phone field is checked only after a pause and resume of TiempoAire, where the
			// flag takes effect.
			screen.pause().resume();
			assertEquals(flag.equals("true") ? "" : "5512345678", text(tae, R.id.etvPhonenumber));
		}
	}

	@Test
	public void amountsTheCatalogueLacksSellNothing() throws Exception {
		control("products=off"); // the download brings an empty catalogue
		login();
		Robolectric.buildActivity(PuntoDeVenta.class).setup();
		TiempoAire empty = Robolectric.buildActivity(TiempoAire.class).setup().get();
		// Typing waits for the empty download to finish.
		idleUntil(() -> !empty.pgbRequest.isShowing());
		type(empty, R.id.etvPhonenumber, "5512345678");
		clickText(empty, "$20");
		// With no products at all, even $20 has no catalogue row and is refused.
		assertEquals("Monto no disponible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		App.sqlDB.openWriteMode(); // a stored catalogue of three amounts
		for (String amount : new String[] {"20", "30", "50"}) {
			// Rows go straight into Products with groupId TAE and empty Internet fields. The next
			// TiempoAire reads these stored rows instead of downloading.
			App.sqlDB.db.execSQL("INSERT INTO Products(productId, groupId, productDesc, productAmount, productInternetPrefix,"
					+ " productInternetCode) VALUES (?, 'TAE', ?, ?, '', '')", new Object[] {"TAE" + amount, "Tiempo Aire $" + amount, amount});
		}
		App.sqlDB.close();
		TiempoAire tae = openAirtime().get();
		type(tae, R.id.etvPhonenumber, "5512345678");
		Dialog before = ShadowDialog.getLatestDialog();
		clickText(tae, "$500");
		// A new dialog proves this click raised the refusal; the earlier $20 alert has the same
		// message.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertEquals("Monto no disponible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(tae).getNextStartedActivity());
	}

	@Test
	public void saleReplyThatIsNoXmlIsShown() throws Exception {
		ConfirmaRecarga cr = confirm(open(), "5512345678", "$20");
		touch(cr, 1);
		nextStarted(cr);
		Dialog before = ShadowDialog.getLatestDialog();
		cr.updateValue("Servicio en mantenimiento"); // handed over as the request task would
		// A reply that is not XML raises a new dialog and leaves the confirmation open.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertFalse(cr.isFinishing());
	}

	@Test
	public void externalIdIsMobDateAndAccountCutTo30() {
		ConfirmaRecarga cr = new ConfirmaRecarga();
		GregorianCalendar date = new GregorianCalendar(2024, 2, 5, 7, 8, 9);
		// The id is "MOB" + yyyyMMddHHmmss + account. GregorianCalendar months start at 0, so
		// month 2 is March, and 2024-03-05 07:08:09 gives 20240305070809.
		assertEquals("MOB202403050708095512345678", cr.getExternalId("5512345678", date.getTime()));
		// A 20-digit account is cut so the id is 30 characters: 3 + 14 + the first 13 digits,
		// "1234567890123".
		assertEquals("MOB202403050708091234567890123", cr.getExternalId("12345678901234567890", date.getTime()));
	}

	/** Logs in, opens Punto de venta and its airtime tab, and waits for the catalogue download. */
	private TiempoAire open() throws Exception {
		login();
		screen = openAirtime();
		return screen.get();
	}

	/**
	 * Reads the colour Thanks set on llBackground; this assumes a plain ColorDrawable.
	 */
	private static int background(Activity pActivity) {
		return ((ColorDrawable) pActivity.findViewById(R.id.llBackground).getBackground()).getColor();
	}

}
