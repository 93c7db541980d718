/*
 * Checks VentasSaleCheck, the list of sales left unanswered. storePendingSale sells $20 while the
 * carrier holds sales and stores the sale from Thanks. The list then shows each stored sale under
 * a header row, and tapping one and answering "Si" checks it again. A failed check keeps the sale
 * and a successful one removes it. The second test makes sure the sale removed is the one tapped,
 * even when the list reloads between the tap and the answer.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.torvirex.model.VentaTiempoAire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VentasSaleCheckTest extends AppTestSupport {

	@Test
	public void saleKeptAtThanksIsListedUntilTheCarrierAnswers() throws Exception {
		storePendingSale();
		Robolectric.buildActivity(Consultations.class).setup();
		VentasSaleCheck screen = Robolectric.buildActivity(VentasSaleCheck.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lstSaleCheck);
		VentaTiempoAire s = sale(list);
		// The row must match the sale just made, whose id and date App.currentTAE and
		// App.currentSaleRequest still hold.
		assertEquals(App.currentTAE.ExternalId + " 5512345678 Tiempo Aire $20 20 " + App.currentSaleRequest.trndate,
				s.ExternalId + " " + s.Phone + " " + s.Label + " " + s.Amount + " " + s.Fecha);
		assertEquals(2, list.getCount()); // header and the sale
		// The carrier still holds sales, so this check fails and the sale stays listed.
		recheck(list, screen.getString(R.string.MESSAGE_SALE_CHECK_FAILED));
		assertEquals("2 5512345678", list.getCount() + " " + sale(list).Phone);
		control("carrier=normal");
		recheck(list, screen.getString(R.string.MESSAGE_SALE_CHECK_SUCCESFULL));
		assertEquals("2 --", list.getCount() + " " + sale(list).Phone); // header and the empty-list row
	}

	@Test
	public void theSaleTappedIsTheOneRemovedAfterAResume() throws Exception {
		storePendingSale();
		// The external id holds the time to the second, so a new second gives the second sale its
		// own id.
		nextSecond();
		storePendingSale();
		control("carrier=normal");
		Robolectric.buildActivity(Consultations.class).setup();
		ActivityController<VentasSaleCheck> screen = Robolectric.buildActivity(VentasSaleCheck.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.lstSaleCheck);
		// Position 0 is the header, and 1 and 2 are the two sales; the id of the untapped one is
		// kept to see which sale survives.
		String other = ((VentaTiempoAire) list.getAdapter().getItem(2)).ExternalId;
		list.performItemClick(null, 1, 0);
		screen.pause().resume(); // the user leaves and comes back while the question shows: the list reloads
		yes();
		outcome(screen.get().getString(R.string.MESSAGE_SALE_CHECK_SUCCESFULL));
		// Only the sale that was not tapped remains.
		assertEquals("2 " + other, list.getCount() + " " + sale(list).ExternalId);
	}

	private static VentaTiempoAire sale(ListView pList) {
		// Position 1 is the first sale, just under the header.
		return (VentaTiempoAire) pList.getAdapter().getItem(1);
	}

	/** Taps the sale under the header, answers "Si" and waits for the outcome message. */
	private static void recheck(ListView pList, String pMessage) throws Exception {
		pList.performItemClick(null, 1, 0);
		yes();
		outcome(pMessage);
	}

	/** Waits for the check's outcome message. */
	private static void outcome(String pMessage) throws Exception {
		// The outcome arrives later, so the looper is idled until an alert with exactly this text
		// is up. String.valueOf keeps a null message from throwing.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& pMessage.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 6: sells $20 while the carrier holds sales; at Thanks (check) Cancelar, Si stores it and closes. */
	private static void storePendingSale() throws Exception {
		// carrier=pending leaves the sale unanswered, so Thanks opens in check mode with the
		// Cancelar choice.
		control("carrier=pending");
		login();
		Thanks thanks = Robolectric.buildActivity(Thanks.class, sell("5512345678")).setup().get();
		clickText(thanks, "Cancelar");
		yes();
		assertEquals("-1 true", shadowOf(thanks).getResultCode() + " " + thanks.isFinishing()); // RESULT_OK
	}
}
