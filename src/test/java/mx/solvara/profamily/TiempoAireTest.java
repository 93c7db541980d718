package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiempoAireTest extends AppTestSupport {

	@Test
	public void airtimeSaleSlidesToThanks() throws Exception {
		login();
		Robolectric.buildActivity(PuntoDeVenta.class).setup();
		TiempoAire tae = Robolectric.buildActivity(TiempoAire.class).setup().get();
		idleUntil(() -> App.ArrayListProducts != null && App.ArrayListProducts.size() == 8);
		type(tae, R.id.etvPhonenumber, "5512345678");
		clickText(tae, "$20");
		Intent confirm = nextStarted(tae);
		ConfirmaRecarga cr = Robolectric.buildActivity(ConfirmaRecarga.class, confirm).setup().get();
		long t = SystemClock.uptimeMillis();
		cr.findViewById(R.id.sldSlideToConfirm).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		Intent thanks = nextStarted(cr);
		System.out.println("DBG " + thanks + " " + App.currentSaleRequest.codigoRespuestaTelcel);
		assertEquals(Thanks.class.getName(), thanks.getComponent().getClassName());
	}
}
