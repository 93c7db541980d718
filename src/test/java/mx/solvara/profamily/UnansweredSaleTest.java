/*
 * Follows a sale the carrier does not answer in time. With the carrier answering late, the test
 * waits until the sale request is reading its reply. It then advances the main looper past the
 * time-out, so ConfirmaRecarga starts Thanks in "check" mode with the invalid-reply status. Once
 * the carrier is set back to normal, Verificar turns the sale into a green 00 sale. The clock is
 * advanced on the looper instead of waiting in real time.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.torvirex.utils.Constants;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UnansweredSaleTest extends AppTestSupport {

	@Test
	public void timedOutSaleIsCheckedThenVerifiedLater() throws Exception {
		// A held request keeps its task's thread (on a device until the 58 s read time-out):
		// tasks run side by side so the check goes out while the sale is held.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		control("carrier=late");
		control("delay=10");
		ConfirmaRecarga cr = slide();
		// The wait ends when some thread is inside getResponseCode, which means the sale request
		// is out and awaiting its answer.
		idleUntil(() -> Thread.getAllStackTraces().values().stream() // the sale is sent, its answer awaited
				.anyMatch(s -> Arrays.stream(s).anyMatch(f -> f.getMethodName().equals("getResponseCode"))));
		// Advancing 59 s of looper time passes the 58 s limit, so ConfirmaRecarga stops waiting
		// and starts Thanks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		Intent result = nextStarted(cr);
		assertEquals("check", result.getStringExtra("check"));
		Thanks thanks = Robolectric.buildActivity(Thanks.class, result).setup().get();
		assertEquals(Constants.RESPUESTA_INVALIDA, status(thanks));
		// The carrier answers normally again, so the verification finds the sale.
		control("carrier=normal");
		clickText(thanks, "Verificar");
		// The wait ends when btnRegresar exists, which the test takes as the end of the
		// verification.
		idleUntil(() -> thanks.findViewById(R.id.btnRegresar) != null);
		assertEquals("00|Venta Exitosa", status(thanks));
		assertEquals(Color.rgb(0, 153, 51), ((ColorDrawable) thanks.findViewById(R.id.llBackground).getBackground()).getColor());
	}

	/** Opens the airtime tab, sells $20 to a 10-digit phone and slides the switch to its end. */
	private static ConfirmaRecarga slide() throws Exception {
		login();
		ConfirmaRecarga cr = confirm(openAirtime().get(), "5512345678", "$20");
		touch(cr, 1);
		return cr;
	}

	/**
	 * Returns the "code|text" status line shown on Thanks.
	 */
	private static String status(Thanks pThanks) {
		return ((TextView) pThanks.findViewById(R.id.tvwEstatusTransaccion)).getText().toString();
	}
}
