/*
 * Checks the login screen Teria and the Home it opens. A right password reaches Home with five
 * tabs, each tied to one screen class and announced by a toast on change. A device with Wi-Fi
 * alone can still log in. An empty user, an empty password and a wrong password each show their
 * own alert, and nothing starts.
 */
package mx.solvara.profamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeriaTest extends AppTestSupport {

	@Test
	public void rightPasswordOpensHome() throws Exception {
		Home home = login();
		assertNotNull(App.currentMainTab);
		assertNotNull(home);
		// the five tabs, by the tag and screen of each spec (their titles are empty)
		String[] tags = { "PuntoDeVenta", "Consultar Saldo", "Consultas", "Configuracion", "Salir" };
		Class<?>[] screens = { PuntoDeVenta.class, CheckBalance.class, Consultations.class, Configuration.class, Exit.class };
		TabHost tabs = home.getTabHost();
		for (int i = 0; i < tags.length; i++) {
			tabs.setCurrentTab(i);
			assertEquals(tags[i], tabs.getCurrentTabTag());
			// Tab 0 is current from the start, so setting it is no change and raises no toast.
			if (i > 0) {
				assertEquals(tags[i], ShadowToast.getTextOfLatestToast()); // Home tells each tab change
			}
			// Each tab's content is an intent, and its component names the screen class for that
			// tab.
			assertEquals(screens[i].getName(),
					shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void wifiOnlyDeviceLogsIn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile entry leaves Wi-Fi as the only network, so the login must not
		// require a mobile connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertNotNull(login());
	}

	@Test
	public void refusedLoginsShowTheirMessage() throws Exception {
		Teria teria = Robolectric.buildActivity(Teria.class).setup().get();
		EditText company = (EditText) teria.findViewById(R.id.txtCompany);
		// The company comes filled in and disabled, so only the user and password are typed.
		assertEquals("PROFAMILY", company.getText().toString());
		assertFalse(company.isEnabled());
		// The user is checked before the password: each click alerts on the first empty field.
		click(teria, R.id.btnEnter);
		assertEquals("Por favor introduzca su usuario", alertMessage());
		type(teria, R.id.txtUserId, "vendedor");
		click(teria, R.id.btnEnter);
		assertEquals("Por favor introduzca su contrase\u00F1a", alertMessage());
		// With both fields filled, the third click gets past local checks to the refused login.
		type(teria, R.id.txtPassword, "4321");
		click(teria, R.id.btnEnter);
		assertEquals("Usuario o password incorrecto", alertMessage());
		assertNull(shadowOf(teria).getNextStartedActivity());
	}

}
