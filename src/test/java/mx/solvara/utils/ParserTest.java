/*
 * Checks the tag parser on a product list got by posting a getProducts request. A single tag gives
 * its first value. Several tags joined by "|" give one "|"-joined string of values per tag. A
 * missing tag gives "XX|Tag no localizado" in the first element, whichever tag it is.
 */
package mx.solvara.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torvirex.utils.ConnHttpAsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class ParserTest {

	@Test
	public void tagsOfTheServedProductList() {
		String xml = ConnHttpAsyncTask.PostHttpConnectionClient("http://app.example/WSLicencesDEV/Licences.asmx",
				"getProducts", List.<NameValuePair>of(new BasicNameValuePair("Product", "TAE")));
		// Only the first of the eight productId values is returned.
		assertEquals("TAE020", parser.getUniqueTag("productId", xml));
		assertArrayEquals(new String[] {"TAE020|TAE030|TAE050|TAE100|TAE150|TAE200|TAE300|TAE500", "20|30|50|100|150|200|300|500"},
				parser.getMultipleTags("productId|productAmount", xml));
		assertEquals("XX|Tag no localizado", parser.getUniqueTag("ticket", xml));
		assertEquals("XX|Tag no localizado", parser.getMultipleTags("ticket|productId", xml)[0]);
		// The missing tag is second here, and the error still lands in element 0.
		assertEquals("XX|Tag no localizado", parser.getMultipleTags("productId|ticket", xml)[0]);
	}
}
