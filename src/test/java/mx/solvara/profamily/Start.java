/*
 * Plays the host for a manual run. It resolves the manifest's launcher activity and builds it. It
 * then builds each activity that screen starts from the started intent, until a screen starts
 * nothing. settle idles the main looper while a progress dialog shows, so the app's requests can
 * finish. print then walks the last screen's view tree, and the latest alert is printed if it is
 * still up.
 */
package mx.solvara.profamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: plays the host. It launches the manifest's launcher activity, starts each
 * activity the app asks for, waits for the app's own requests, and prints the screen it reaches.
 * It seeds nothing and checks nothing. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity matches MAIN/LAUNCHER within this package. A manifest without such an
		// activity leaves info null, and the next line throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = null;
		while (next != null) {
			// Passing the started intent to the builder gives the new activity its extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			next = settle(screen);
		}
		// screen is set here, because the loop runs at least once with the launcher intent.
		System.out.println("=== Screen: " + screen.getClass().getSimpleName() + " | title: " + screen.getTitle());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("=== Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
					+ shadowOf((AlertDialog) dialog).getMessage());
		}
	}

	/** Runs the main looper while a progress dialog is up (60 s at most) and returns the activity started. */
	private static Intent settle(Activity pScreen) throws InterruptedException {
		// The deadline ends the wait for a progress dialog that never closes.
		long end = System.currentTimeMillis() + 60000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets worker threads post their results before the next idle.
			Thread.sleep(100);
			Intent started = shadowOf(pScreen).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		} while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
				&& System.currentTimeMillis() < end);
		return null;
	}

	private static void print(View pView) {
		// A hidden view is skipped together with all its children.
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof TextView) {
			TextView text = (TextView) pView;
			// An empty field prints its hint in parentheses instead of a blank.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  " + pView.getClass().getSimpleName() + ": " + shown);
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i));
			}
		}
	}
}
