/*
 * Reports connectivity as a string: "true:mobile" or "true:wifi" when a network is connected,
 * otherwise "false:" plus the localized ERROR_CONN_INTERNET text, or an exception's text. Mobile
 * is checked first, and wifi only when mobile gave no "true" result.
 */
package com.torvirex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mx.solvara.profamily.App;
import mx.solvara.profamily.R;

public class NetworkUtils {

	public static String isNetworkAvailable(Context pCurrentActivity) {
		String _InterntConnection = "false:"
				+ pCurrentActivity.getString(R.string.ERROR_CONN_INTERNET);
		String Status = "";

		ConnectivityManager connMgr = (ConnectivityManager) pCurrentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		try {
			if (mobile != null && mobile.isAvailable()) {

				NetworkInfo.State stateMobile = mobile.getState();
				Status = stateMobile.name();

				if (Status.equals(NetworkInfo.State.UNKNOWN.name())
						|| Status.equals(NetworkInfo.State.DISCONNECTED.name())) {
					NetworkInfo.DetailedState detailStateMobile = mobile
							.getDetailedState();
					Status = detailStateMobile.name();
				} else if (Status.equals("CONNECTED")) {
					_InterntConnection = "true:mobile";
				}
			}

		} catch (Exception ex) {
			// The exception text replaces the message; because it does not start with "true", wifi
			// is still checked.
			_InterntConnection = ex.toString();
		}

		if (!_InterntConnection.startsWith("true") && wifi != null) {
			NetworkInfo.State stateWifi = wifi.getState();
			Status = stateWifi.name();

			if (Status.equals(NetworkInfo.State.UNKNOWN.name())
					|| Status.equals(NetworkInfo.State.DISCONNECTED.name())) {
				NetworkInfo.DetailedState detailStateWifi = wifi
						.getDetailedState();
				Status = detailStateWifi.name();
			} else if (Status.equals("CONNECTED")) {
				// Each connected-wifi check raises the shared App.CountIntentsConnectInternet, and
				// "true:wifi" is returned only while that count is at most 3. From the fourth such
				// call on, a connected wifi gives the false message unless the counter has been
				// lowered.
				App.CountIntentsConnectInternet++;
				if (App.CountIntentsConnectInternet <= 3) {
					_InterntConnection = "true:wifi";
				}
			}
		}
		return _InterntConnection;
	}

}
