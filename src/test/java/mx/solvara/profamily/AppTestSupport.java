/*
 * Base class for the app's Robolectric tests. Each test first posts reset=1 to the backend's
 * /control endpoint. The helpers then drive screens as a user would: type, click and clickText act
 * on views, and idleUntil runs the main looper so that results posted by background requests get
 * handled. The waiting helpers (nextStarted, nextDialogMessage, alertMessage) all build on
 * idleUntil and share its 20 s limit. The flow helpers chain these: login opens Home, and
 * openAirtime, confirm, touch and sell lead from the airtime tab to a finished sale.
 */
package mx.solvara.profamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the app's tests: the backend stand-in of stubs/ is reset before each test, and
 * the main looper is run while background requests finish, as the device would.
 */
public abstract class AppTestSupport {

	@Before
	public void resetBackend() throws Exception {
		control("reset=1");
	}

	/** A test's own call to the stand-in's /control endpoint. */
	protected static void control(String pForm) throws Exception {
		// Any answer other than 200 throws, so a test never goes on against a backend that was not
		// reset.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://ws.example:8080/control").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(pForm.getBytes(StandardCharsets.UTF_8));
		}
		if (conn.getResponseCode() != 200) {
			throw new IllegalStateException("control " + pForm + ": " + conn.getResponseCode());
		}
		conn.disconnect();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void idleUntil(BooleanSupplier pCondition) throws InterruptedException {
		// The limit uses the wall clock, not looper time. Requests run on real threads, so the
		// loop sleeps 20 ms between idles to let them progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// idle runs every task queued on the main looper, so results posted by background work
			// are handled before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached in 20 s");
	}

	/** Waits for the next second: a sale's externalId holds the time to the second. */
	protected static void nextSecond() throws InterruptedException {
		long second = System.currentTimeMillis() / 1000;
		// If called at 12.700 s, second is 12 and the wait ends once the clock reads 13.000 s.
		// Sales made before and after the call therefore get different externalIds.
		idleUntil(() -> System.currentTimeMillis() / 1000 != second);
	}

	/** Waits for the next activity the given one starts and returns its intent. */
	protected static Intent nextStarted(Activity pActivity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The intent is stored inside the condition because getNextStartedActivity removes it from
		// the shadow's queue; a second call would return a later intent or null.
		idleUntil(() -> (next[0] = shadowOf(pActivity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a new alert dialog and returns its message. */
	protected static String nextDialogMessage() throws InterruptedException {
		// Taken before waiting, so an alert already on top is never returned again. A
		// ProgressDialog is also an AlertDialog and does satisfy this wait.
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Waits until the latest dialog is an alert that is not a request's progress dialog and returns
	 * its message; also finds an alert already showing, such as a form message shown during a click.
	 */
	protected static String alertMessage() throws InterruptedException {
		// ProgressDialog extends AlertDialog, hence the exclusion. There is no before snapshot
		// here, so an alert that is already latest is returned at once.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Focuses the field, as a tap on it would, and types the text. */
	protected static void type(Activity pActivity, int pId, String pText) {
		EditText field = (EditText) pActivity.findViewById(pId);
		field.requestFocus();
		// The shadow is told the focus as well, so code that asks the activity for its focused
		// view sees this field.
		shadowOf(pActivity).setCurrentFocus(field);
		field.setText(pText);
	}

	/**
	 * Clicks the view. Robolectric's activity reports as current focus only what it is told, so
	 * the focused view of the window is told first, as the device would report it.
	 */
	protected static void click(Activity pActivity, int pId) {
		shadowOf(pActivity).setCurrentFocus(pActivity.getWindow().getDecorView().findFocus());
		pActivity.findViewById(pId).performClick();
	}

	protected static String text(Activity pActivity, int pId) {
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	/** Clicks the shown view whose text is pText, as click does. */
	protected static void clickText(Activity pActivity, String pText) {
		shadowOf(pActivity).setCurrentFocus(pActivity.getWindow().getDecorView().findFocus());
		// When no view has the text, withText returns null and performClick throws a
		// NullPointerException, which fails the test.
		withText(pActivity.getWindow().getDecorView(), pText).performClick();
	}

	private static View withText(View pView, String pText) {
		// Depth-first, in child order: the first matching TextView wins. A Button is a TextView
		// subclass, so it matches by its label.
		if (pView instanceof TextView && pText.equals(((TextView) pView).getText().toString())) {
			return pView;
		}
		for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
			View found = withText(((ViewGroup) pView).getChildAt(i), pText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens Punto de venta and its airtime tab, as the TabHost would, once the tab shows its catalogue. */
	protected static ActivityController<TiempoAire> openAirtime() throws InterruptedException {
		// The parent screen is set up first, as the TabHost would hold it; its controller is not
		// kept.
		Robolectric.buildActivity(PuntoDeVenta.class).setup();
		ActivityController<TiempoAire> tab = Robolectric.buildActivity(TiempoAire.class).setup();
		// The wait ends only when App.txtPhone is this tab's own phone field, not one left behind
		// by an earlier tab.
		idleUntil(() -> App.txtPhone == tab.get().findViewById(R.id.etvPhonenumber));
		return tab;
	}

	/** Types the phone, taps the amount and opens the confirmation the airtime tab asks for. */
	protected static ConfirmaRecarga confirm(TiempoAire pTae, String pPhone, String pAmount) throws InterruptedException {
		type(pTae, R.id.etvPhonenumber, pPhone);
		clickText(pTae, pAmount);
		// The amount tap makes the tab start ConfirmaRecarga; that intent is used to build the
		// confirmation screen.
		return Robolectric.buildActivity(ConfirmaRecarga.class, nextStarted(pTae)).setup().get();
	}

	/** Touches the switch at pShare of its reach: half the switch plus half the screen. */
	protected static void touch(ConfirmaRecarga pCr, double pShare) {
		View sw = pCr.findViewById(R.id.sldSlideToConfirm);
		// For a 200 px switch on a 1080 px screen, pShare 1 gives x = 100 + 540 = 640 px, and 0.5
		// gives 320 px. y is fixed at 10 px.
		float x = (float) (pShare * (sw.getWidth() / 2 + pCr.getResources().getDisplayMetrics().widthPixels / 2f));
		long t = SystemClock.uptimeMillis();
		// Only a single ACTION_DOWN is dispatched, with no move or up event.
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
	}

	/** A $20 airtime sale to the phone through the app's screens; returns the result screen's intent. */
	protected static Intent sell(String pPhone) throws InterruptedException {
		ConfirmaRecarga cr = confirm(openAirtime().get(), pPhone, "$20");
		// Share 1 touches at the far end of the reach.
		touch(cr, 1);
		return nextStarted(cr);
	}

	/** Logs in at Teria with the stand-in's shop user and opens Home, which the tab screens need. */
	protected static Home login() throws InterruptedException {
		Teria teria = Robolectric.buildActivity(Teria.class).setup().get();
		type(teria, R.id.txtUserId, "vendedor");
		type(teria, R.id.txtPassword, "1234");
		// The enter button is found by id, so click is used rather than clickText.
		click(teria, R.id.btnEnter);
		Intent home = nextStarted(teria);
		return Robolectric.buildActivity(Home.class, home).setup().get();
	}
}
