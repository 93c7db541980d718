/*
 * Plain holder with public fields for one request's host, namespace, method, parameters, timeout,
 * result code and response text.
 */
package com.torvirex.utils;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest {
	public int code;
	public String Response;

	public String Host;
	public String NameSpace;
	public String Method;
	public long TIME_OUT;
	public List<NameValuePair> ParamsRequest;

	public boolean _CancelButton;
}
