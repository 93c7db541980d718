/*
 * Tests the balance screen. After login it shows the shop's figures with thousands commas. After a
 * $20 airtime sale, a press on Actualizar must show sales of 20.00 and the balance lowered from
 * 1,500.50 to 1,480.50.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckBalanceTest extends AppTestSupport {

	@Test
	public void historyThenBalanceAndRefreshAfterASale() throws Exception {
		login();
		CheckBalance cb = Robolectric.buildActivity(CheckBalance.class).setup().get();
		assertEquals("Tienda Centro|1,500.50|0.00|0.00|1,500.50|ACTIVO", answered(cb, null));
		sell("5512345678");
		// The first load's progress dialog is kept so answered can tell the refresh's new dialog
		// from it.
		ProgressDialog before = cb.pgbRequest;
		clickText(cb, "Actualizar");
		assertEquals("Tienda Centro|1,500.50|0.00|20.00|1,480.50|ACTIVO", answered(cb, before));
	}

	/** Waits for the answer to the balance request (second step, no message after it); returns the labels. */
	private static String answered(CheckBalance cb, ProgressDialog pBefore) throws InterruptedException {
		String step2 = cb.getString(R.string.MESSAGE_SALE_REQUEST_WORKING);
		// Three conditions together mark the end of the request: a new progress dialog is latest,
		// it has closed, and it still shows the second step's message. Closing alone could match
		// the first step.
		idleUntil(() -> cb.pgbRequest != pBefore && ShadowDialog.getLatestDialog() == cb.pgbRequest
				&& !cb.pgbRequest.isShowing() && step2.equals(shadowOf(cb.pgbRequest).getMessage().toString()));
		String s = "";
		for (int id : new int[] {R.id.txtNombre, R.id.txtSaldoInicial, R.id.txtComprasDia, R.id.txtVentasDia, R.id.txtSaldo, R.id.txtEstatus}) {
			s += (s.isEmpty() ? "" : "|") + ((TextView) cb.findViewById(id)).getText();
		}
		return s;
	}

}
