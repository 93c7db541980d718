/*
 * Checks Productos, the Internet-package screen. After login, and with PuntoDeVenta set up first,
 * the catalogue download fills four section layouts with one button per package. A section header
 * toggles its layout. A package click either alerts on a phone that is too short or starts
 * ConfirmaRecarga with the phone, product and amount. The second test shows that downloaded
 * catalogues land in the Products table by group and Internet code, and that later Productos and
 * TiempoAire screens read them back without creating a progress dialog.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductosTest extends AppTestSupport {

	@Test
	public void packagesAreShownBySectionAndOpenTheConfirmation() throws Exception {
		login();
		Robolectric.buildActivity(PuntoDeVenta.class).setup();
		Productos p = Robolectric.buildActivity(Productos.class).setup().get();
		// pgbRequest is the download's progress dialog; once it hides, the section buttons are
		// built.
		idleUntil(() -> !p.pgbRequest.isShowing());
		assertEquals("Internet Bajo 50MB- $20,Internet Bajo 100MB- $30,", buttons(p, R.id.llIntBajo));
		assertEquals("Internet Medio 500MB- $50,Internet Medio 1GB- $80,", buttons(p, R.id.llIntMedio));
		assertEquals("Internet Alto 2GB- $100,Internet Alto 3GB- $150,", buttons(p, R.id.llIntAlto));
		assertEquals("BlackBerry Semanal- $120,BlackBerry Mensual- $200,", buttons(p, R.id.llBlackBerry));
		View alto = p.findViewById(R.id.llIntAlto);
		// The header click hides its section, and a second click shows it again.
		clickText(p, "Internet Alto");
		assertEquals(View.GONE, alto.getVisibility());
		clickText(p, "Internet Alto");
		assertEquals(View.VISIBLE, alto.getVisibility());
		clickText(p, "Internet Medio 1GB- $80");
		// The phone field is still empty here, so the package click fails the length check.
		assertEquals("Longitud de tel\ufffdfono invalida", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(p, R.id.etvPhonenumberProductos, "5512345678");
		clickText(p, "Internet Medio 1GB- $80");
		ConfirmaRecarga cr = Robolectric.buildActivity(ConfirmaRecarga.class, nextStarted(p)).setup().get();
		assertEquals("5512345678 Internet Medio 1GB $80", text(cr, R.id.txvCVPhonenumber) + " "
				+ text(cr, R.id.txvCVProducto) + " " + text(cr, R.id.txvCVMonto));
	}

	@Test
	public void cataloguesAreStoredByGroupAndReadBackWithoutARequest() throws Exception {
		login();
		openAirtime();
		Productos p = Robolectric.buildActivity(Productos.class).setup().get();
		idleUntil(() -> !p.pgbRequest.isShowing()); // stored TAE rows are not the Internet catalogue
		App.sqlDB.openReadMode();
		// Counts rows per group and Internet code. Internet codes 10 to 13 hold two packages each
		// (e.g. "Internet:10x2" is the two Internet Bajo rows), and the eight airtime rows sit
		// under TAE with code 00.
		assertEquals("Internet:10x2,Internet:11x2,Internet:12x2,Internet:13x2,TAE:00x8", DatabaseUtils.stringForQuery(App.sqlDB.db,
				"SELECT group_concat(g) FROM (SELECT groupId || ':' || productInternetCode || 'x' || count(*) AS g "
						+ "FROM Products GROUP BY groupId, productInternetCode)", null));
		App.sqlDB.close();
		Productos again = Robolectric.buildActivity(Productos.class).setup().get();
		// A null pgbRequest means no progress dialog was made, so these buttons come from the
		// stored rows.
		assertEquals("null BlackBerry Semanal- $120,BlackBerry Mensual- $200,", again.pgbRequest + " " + buttons(again, R.id.llBlackBerry));
		TiempoAire taeAgain = Robolectric.buildActivity(TiempoAire.class).setup().get();
		// Airtime reads its stored rows the same way: eight products, the eighth being TAE500.
		assertEquals("null 8 TAE500", taeAgain.pgbRequest + " " + App.ArrayListProducts.size() + " " + App.ArrayListProducts.get(7).productId);
	}

	/**
	 * Joins the text of each child of a section, each followed by a comma, so two buttons give
	 * "A,B,". Every child is assumed to be a TextView.
	 */
	private static String buttons(Activity pActivity, int pSection) {
		ViewGroup section = (ViewGroup) pActivity.findViewById(pSection);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < section.getChildCount(); i++) {
			texts.append(((TextView) section.getChildAt(i)).getText()).append(',');
		}
		return texts.toString();
	}

}
