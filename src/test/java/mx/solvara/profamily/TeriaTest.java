package mx.solvara.profamily;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeriaTest extends AppTestSupport {

	@Test
	public void rightPasswordOpensHome() throws Exception {
		Home home = login();
		assertNotNull(App.currentMainTab);
		assertNotNull(home);
	}
}
