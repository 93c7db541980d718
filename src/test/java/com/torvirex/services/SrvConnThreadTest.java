/*
 * Checks that SrvConnThread, bound as a service would be, runs a login call and then wakes the
 * thread that waits through App.threaWait and App.isWaiting. Against port 8080 the reply holds a
 * ticket; against port 8081 the Response starts with Exception:. Either way the service must clear
 * App.isWaiting.
 */
package com.torvirex.services;

import static org.junit.Assert.*;

import android.content.Intent;

import com.torvirex.utils.StringUtils;

import java.util.Arrays;

import mx.solvara.profamily.App;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SrvConnThreadTest {

	@Test
	public void boundCallerIsWokenWithTheAnswer() throws Exception {
		assertTrue(call("http://ws.example:8080/WS/service?wsdl").contains("<ticket>"));
		assertTrue(call("http://ws.example:8081/WS/service?wsdl").startsWith("Exception:"));
	}

	/** Binds the service as a caller would, starts the login call and waits on this thread to be woken. */
	private static String call(String pHost) throws InterruptedException {
		SrvConnThread srv = ((SrvConnThread.ConnThreadBinder) Robolectric.buildService(SrvConnThread.class).create().get()
				.onBind(new Intent())).getService();
		srv.Host = pHost;
		srv.NameSpace = "http://webservices/";
		srv.Method = "login";
		srv.ParamsHttp = Arrays.asList(new BasicNameValuePair("company", "PROFAMILY"),
				new BasicNameValuePair("userId", "vendedor"), new BasicNameValuePair("password", StringUtils.md5("1234")));
		srv.TIME_OUT = 30;
		Thread me = Thread.currentThread();
		// Both values are set before startConnection, so even a very quick answer finds the
		// waiting thread and the flag ready.
		App.threaWait = me;
		App.isWaiting = true;
		srv.startConnection();
		synchronized (me) {
			// Waits in 1 s slices, up to 20 times, and checks the flag again after each one. A
			// notify sent before the wait began costs at most a second, and a service that never
			// answers fails the assert after about 20 s.
			for (int i = 0; App.isWaiting && i < 20; i++) {
				me.wait(1000);
			}
		}
		assertFalse(App.isWaiting);
		return srv.Response;
	}
}
