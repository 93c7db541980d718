/*
 * Plain unit checks, run without Robolectric, of two lookups the sale screens use: a TELCEL reply
 * code to its description, and a package description to its Internet group code and prefix.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;

import com.torvirex.model.ProductosInternet;
import com.torvirex.utils.Constants;

import org.junit.Test;

/** Plain rules the sale screens rest on. */
public class SaleRulesTest {

	@Test
	public void saleCodesAndInternetGroups() {
		assertEquals("Sin Saldo", Constants.getDescriptionTablaCodigosTELCEL("05"));
		assertEquals("", Constants.getDescriptionTablaCodigosTELCEL("42")); // unknown: the raw code is shown
		// Matching ignores case: lower-case and upper-case descriptions reach the same groups.
		assertEquals("10 Internet Bajo", group("internet bajo 50MB"));
		assertEquals("11 Internet Medio", group("Paquete Internet Medio"));
		assertEquals("12 Internet Alto", group("INTERNET ALTO 3GB"));
		assertEquals("13 Amigo B", group("Amigo B Plus"));
		assertEquals("13 BlackBerry", group("BlackBerry Mensual"));
		assertEquals("14 Otros paquetes", group("Redes sociales"));
	}

	/**
	 * Groups a bare product holding only a description and returns "code prefix", e.g. "BlackBerry
	 * Mensual" gives "13 BlackBerry".
	 */
	private static String group(String pDesc) {
		ProductosInternet product = new ProductosInternet();
		product.productDesc = pDesc;
		ProductosInternet.setGroupProcutInternet(product);
		return product.productInternetCode + " " + product.productInternetPrefix;
	}
}
