/*
 * Drives the two batch senders against the test backend: ConnAsyncTask for SOAP calls and
 * ConnHttpAsyncTask for form posts to the .asmx service. Each batch starts with sendArrayRequest;
 * the test then idles the main looper until the task hands a result marker to currentUpdateUI.
 * Only after that are the requests' Response fields read. The tests check three things: answers
 * land in their own requests in order, the progress dialog ends the same way for both senders, and
 * a failed request leaves every later one unsent.
 */
package com.torvirex.utils;

import static org.junit.Assert.*;

import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.solvara.profamily.AppTestSupport;
import mx.solvara.profamily.Teria;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnAsyncTaskTest extends AppTestSupport {
	/**
	 * WS is the SOAP endpoint and CAT the form endpoint; each test runs a batch against both.
	 */
	private static final String WS = "http://ws.example:8080/WS/service?wsdl", CAT = "http://app.example/WSLicencesDEV/Licences.asmx";
	/**
	 * A one-slot array, because the anonymous capture below can only write into a final reference;
	 * handedOver clears the slot and polls it.
	 */
	private final String[] handed = new String[1];
	private ProgressDialog progress;
	private final HttpRequestUI capture = new HttpRequestUI() {
		@Override
		public void updateValue(String pValue) {
			handed[0] = pValue;
		}
	};

	@Test
	public void batchesFillEachResponseInOrder() throws Exception {
		List<HttpRequest> soap = Arrays.asList(req(WS, "login", "company", "PROFAMILY", "userId", "vendedor",
				"password", StringUtils.md5("1234")), req(WS, "balance", "ticket", "none"));
		assertEquals("<xml><message>true</message></xml>", soap(soap));
		assertTrue(soap.get(0).Response.contains("<ticket>"));
		assertTrue(soap.get(1).Response.contains("<error>Servicio no inicializado</error>"));
		// For a two-request batch the dialog ends with max 2, the batch size, and progress 1; the
		// same reading holds for the form sender below.
		assertEquals("2/1", progress.getMax() + "/" + progress.getProgress());
		List<HttpRequest> forms = Arrays.asList(req(CAT, "getProducts", "Product", "TAE"), req(CAT, "getProducts", "Product", "Internet"));
		assertEquals("<xml><message>ok</message></xml>", forms(forms));
		assertTrue(forms.get(0).Response.contains("<productId>TAE500</productId>"));
		assertTrue(forms.get(1).Response.contains("<productId>INT08</productId>"));
		assertEquals("2/1", progress.getMax() + "/" + progress.getProgress());
	}

	@Test
	public void anErrorStopsTheBatch() throws Exception {
		List<HttpRequest> soap = Arrays.asList(req("http://ws.example:8081/WS/service?wsdl", "login"), req(WS, "login"));
		assertTrue(soap(soap).startsWith("Exception:"));
		// Port 8081 fails the first request, so the second one keeps its null Response.
		assertNull(soap.get(1).Response);
		List<HttpRequest> forms = Arrays.asList(req(CAT, "getNothing"), req(CAT, "getProducts", "Product", "TAE"));
		assertEquals("<xml><error>Exception:The resource cannot be found.</error></xml>", forms(forms));
		// The failed request keeps the code the sender set on it, while the marker carries the
		// service's error text.
		assertEquals(-4, forms.get(0).code);
		assertNull(forms.get(1).Response);
	}

	private String soap(List<HttpRequest> pBatch) throws Exception {
		ConnAsyncTask task = new ConnAsyncTask(pBatch, 30);
		// A real activity gives the task a context for its progress dialog. The progress field
		// keeps that dialog so it can be read after the send.
		task.CurrentActivity = Robolectric.buildActivity(Teria.class).setup().get();
		task.pgbRequest = progress = new ProgressDialog(task.CurrentActivity);
		task.currentUpdateUI = capture;
		return handedOver(task::sendArrayRequest);
	}

	private String forms(List<HttpRequest> pBatch) throws Exception {
		ConnHttpAsyncTask task = new ConnHttpAsyncTask(pBatch, 30);
		task.CurrentActivity = Robolectric.buildActivity(Teria.class).setup().get();
		task.pgbRequest = progress = new ProgressDialog(task.CurrentActivity);
		task.currentUpdateUI = capture;
		return handedOver(task::sendArrayRequest);
	}

	/** Sends the batch and waits for the marker it hands to currentUpdateUI. */
	private String handedOver(Runnable pSend) throws InterruptedException {
		// Cleared first; otherwise the previous batch's marker would end the wait at once.
		handed[0] = null;
		pSend.run();
		idleUntil(() -> handed[0] != null);
		return handed[0];
	}

	private static HttpRequest req(String pHost, String pMethod, String... pForm) {
		HttpRequest r = new HttpRequest();
		r.Host = pHost;
		r.NameSpace = "http://webservices/";
		r.Method = pMethod;
		r.TIME_OUT = 20;
		r.ParamsRequest = new ArrayList<>();
		// pForm alternates names and values; an odd length would throw at pForm[i + 1].
		for (int i = 0; i < pForm.length; i += 2) {
			r.ParamsRequest.add(new BasicNameValuePair(pForm[i], pForm[i + 1]));
		}
		return r;
	}
}
