/*
 * Shows codigoRespuestaTelcel of App.currentSaleRequest in an alert that has only an OK button,
 * and clears the static flag that marks a message as pending.
 */
package mx.solvara.utils;

import android.app.Activity;
import android.app.AlertDialog;

import mx.solvara.profamily.App;
import mx.solvara.profamily.R;

/**
 * The result of the last sale, shown once by the next sale screen that opens while
 * showReturnedMessage is set.
 */
public class mensajes {

	public static boolean showReturnedMessage = false;

	public static void showMessageAfterTransaction(Activity pActivity) {
		// Cleared before the dialog is built, so a screen that checks the flag again while this
		// alert is up does not show it a second time.
		showReturnedMessage = false;
		// The OK button has a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(pActivity)
				.setTitle(pActivity.getString(R.string.LABEL_TITLE_ALERT))
				.setMessage(App.currentSaleRequest.codigoRespuestaTelcel)
				.setPositiveButton(pActivity.getString(R.string.LABEL_BUTTON_OK), null)
				.show();
	}
}
