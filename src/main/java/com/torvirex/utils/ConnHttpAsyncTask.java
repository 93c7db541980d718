/*
 * Sends form-encoded HTTP POST requests on a background thread and hands the resulting text to the
 * UI. It handles either one request, built from the public Host, Method and ParamsRequest fields,
 * or a list of HttpRequest objects sent one after another. The caller fills the public fields
 * (CurrentActivity, pgbRequest, TIME_OUT and the request data) and then calls sendRequest or
 * sendArrayRequest. Each of these checks connectivity, starts a CountDownTimer as the time-out and
 * launches a TimeHttpAsyncTask. The task and the timer share the outer Response, code and
 * flagFinishSended fields, and each ends by calling updateContent. updateContent passes Response
 * to currentUpdateUI or, when that is null, to the activity.
 */
package com.torvirex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.List;

import mx.solvara.profamily.R;
import mx.solvara.profamily.TeriaBase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnHttpAsyncTask {
	
	/**
	 * Used for string resources and the connectivity check. When currentUpdateUI is null it is
	 * also cast to TeriaBase, so in that case it must be a TeriaBase.
	 */
	public Context CurrentActivity;
	public String NameSpace;
	public String Host;
	public String Method;
	public String Title;
	public String SoapAction;
	public String MessagePostExecute;
	public String MessageOnPreExecute;
	public String MessageOnProgressExecute;
	public List<NameValuePair> ParamsRequest;
	/**
	 * onPreExecute configures this dialog without checking it, so it must be assigned before
	 * either send method runs.
	 */
	public ProgressDialog pgbRequest;
	public int StyleProgress;
	public boolean _CancelButton = false;
	public boolean isRunning = false;
	/**
	 * Text delivered to the UI. Failures either start with "Exception:" or are wrapped in an xml
	 * error element.
	 */
	public String Response = "";
	/**
	 * Time-out in seconds: the send methods multiply it by 1000, so 30 gives a 30000 ms countdown.
	 */
	public long TIME_OUT;
	/**
	 * Status of the last run: 0 success, -1 failure while starting, -2 time-out, -3 exception in
	 * the task, -4 an error response. Each timer's constructor resets it to 0.
	 */
	public int code;
	public boolean flagFinishSended;
	private TimeHttpAsyncTask currentHttpRequest;
	private TimeHttpAsyncTask currentArrayHttpRequest;
	public TimerCnn timerCnn;
	public TimerArrayCnn timerArrayCnn;
	/**
	 * Counts timer ticks and is used only in log output.
	 */
	private int current_value_progress;
	public HttpRequestUI currentUpdateUI;
	
	private final String TAG = ConnHttpAsyncTask.class.getSimpleName();
	
	/**
	 * When non-null, the task runs in list mode and the dialog shows determinate progress. Each
	 * entry gets its own Response and code written back in place.
	 */
	public List<HttpRequest> ArrayHttpRequest;
	
	public ConnHttpAsyncTask()
	{
	}
	
	/**
	 * Sets up list mode; CurrentActivity and pgbRequest still have to be set before
	 * sendArrayRequest is called.
	 */
	public ConnHttpAsyncTask(List<HttpRequest> pArrayRequest, long pTimeOut)
	{
		this.ArrayHttpRequest = pArrayRequest;
		this.TIME_OUT = pTimeOut;		
	}
	
	/**
	 * An AsyncTask instance can execute only once, so every call builds a fresh task from the
	 * current field values.
	 */
	public void startConn(){
        
        currentHttpRequest = new TimeHttpAsyncTask();
        currentHttpRequest.NameSpace = NameSpace;
        currentHttpRequest.HostServer = Host;
        currentHttpRequest.WebMethod = Method;
        currentHttpRequest.SoapAction = SoapAction;        
        currentHttpRequest.ParamsHttpRequest = ParamsRequest;      
        currentHttpRequest.execute();
            
    }
	
	public void startArrayConn(){
        
		// Type 1 marks list mode; the task reads ArrayHttpRequest straight from the outer object,
		// so no request fields are copied.
		currentArrayHttpRequest = new TimeHttpAsyncTask(1);
		currentArrayHttpRequest.execute();
            
    }
	
	public void sendArrayRequest() {
	    	String isInternet = NetworkUtils.isNetworkAvailable(CurrentActivity);
	    	if(isInternet.startsWith("true"))
	    	{
	    		try
	    		{
	    			// The timer starts before the task, so the time-out also covers the time the
	    			// task waits to begin; it ticks once per second.
	    			timerArrayCnn = new TimerArrayCnn(TIME_OUT * 1000, 1000);
	    			timerArrayCnn.start();	    			
	    			startArrayConn();
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();	    			
	    			Log.e(TAG, "Exception:" + e.toString(), e);
					Response = "Exception:" + e.toString();
					// On this path updateContent is not called, so Response and code are left for
					// the caller to read.
					code = -1;
	    		}	    		
	    	}
	    	else{
	    		// A result containing "false:" becomes the localized no-connection message; any
	    		// other non-"true" text is passed to the UI unchanged.
	    		int indexSocketEx = isInternet.indexOf("false:");
	    		if(indexSocketEx >= 0){
	    			Response = "Exception:" + CurrentActivity.getString(R.string.MESSAGE_CONN_INTERNET);
	    		}
	    		else{
	    			Response = isInternet;
	    		}
				updateContent();
	    	}
		}
		
		/**
		 * Same flow as sendArrayRequest, but for the single request and guarded by TimerCnn.
		 */
		public void sendRequest() {
	    	String isInternet = NetworkUtils.isNetworkAvailable(CurrentActivity);
	    	if(isInternet.startsWith("true"))
	    	{
	    		try
	    		{
	    			timerCnn = new TimerCnn(TIME_OUT * 1000, 1000);
	    			timerCnn.start();	    			
	    			startConn();
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();	    			
	    			Log.e(TAG, "Exception:" + e.toString(), e);
					Response = "Exception:" + e.toString();
					code = -1;
	    		}	    		
	    	}
	    	else{
	    		int indexSocketEx = isInternet.indexOf("false:");
	    		if(indexSocketEx >= 0){
	    			Response = "Exception:" + CurrentActivity.getString(R.string.MESSAGE_CONN_INTERNET);
	    		}
	    		else{
	    			Response = isInternet;
	    		}
				updateContent();
	    	}
		}
		
		/**
		 * Runs the POSTs in doInBackground and reports on the UI thread, writing the outer
		 * Response and code directly.
		 */
		private class TimeHttpAsyncTask extends AsyncTask<Void, Integer, Void>
		{
			public String NameSpace;
			public String HostServer;
			public String WebMethod;
			public String SoapAction;
			public List<NameValuePair> ParamsHttpRequest;
			public String MessagePostExecute;
			public String MessageOnPreExecute;
			public String MessageOnProgressExecute;
			public String Title;
			public int StyleProgress;
			public int type;
			private int progress_status;
			
			public TimeHttpAsyncTask()
			{				
				type = -1;
				progress_status = 0;
			}
			
			public TimeHttpAsyncTask(int pType)
			{
				type = pType;				
				progress_status = 0;
			}
			

			@Override
			public void onPreExecute() {				
				// Done on the UI thread because dialog calls cannot be made from doInBackground.
				isRunning = false;				
				// the dialog is set up here, on the UI thread, not in doInBackground
				if(ArrayHttpRequest != null)
				{
					pgbRequest.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The maximum equals the number of requests, so each published index moves the
					// bar one step.
					pgbRequest.setMax(ArrayHttpRequest.size());
					pgbRequest.setProgress(progress_status);						
					pgbRequest.setIndeterminate(false);
				}
				else
				{
					pgbRequest.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pgbRequest.setIndeterminate(true);
				}
			}

			@Override
			public Void doInBackground(Void... params) {
								
				String Error = "";
				HttpRequest currentRequest = null;
				
				if(ArrayHttpRequest != null)
				{					
					try
					{
						progress_status = 0;
						
						// send the requests one by one, stopping at the first error
						while (progress_status < ArrayHttpRequest.size()) {
							
							currentRequest = ArrayHttpRequest.get(progress_status);							
							
							// Null entries are skipped with no progress update but still advance
							// the index.
							if(currentRequest != null)
							{								
								 currentRequest.Response = PostHttpConnectionClient(currentRequest.Host,
										 currentRequest.Method, currentRequest.ParamsRequest);
								 
								 currentRequest.Response = validateHttpResponse(currentRequest.Response);
								 
								 ArrayHttpRequest.set(progress_status, currentRequest);
								 
								 // The test ignores case. For example, with three requests where
								 // the second answers "exception:...", code becomes -4 and the
								 // third is never sent.
								 if(currentRequest.Response.toUpperCase().startsWith("EXCEPTION"))
								 {
									 currentRequest.code = -4;
									 Error += currentRequest.Response;
								 }
								 else
								 {									 
									 currentRequest.code = 0;
								 }
								 
								 if(!Error.isEmpty())
								 {
									 break;
								 }
			                 // Published only for successful requests. The index is zero-based,
			                 // and onProgressUpdate shows it plus one.
			                 publishProgress(progress_status);						
							}
							
							progress_status += 1;
			            } 
						
						// Error holds only the first failed response, because the loop stops right
						// after it.
						if(Error.isEmpty())
						{
							Response = "<xml><message>ok</message></xml>";
							code = 0;
						}
						else
						{
							Response = "<xml><error>"+Error+"</error></xml>";
							code = -4;
						}
					}					
					catch (Exception ex) {						
						Response = "<xml><error>"+ex.toString()+"</error></xml>";
						code = -3;
					}
					
					flagFinishSended = true;
				}
				else
				{
					try
					{						
						// Uses the outer Host and Method, together with this task's
						// ParamsHttpRequest as copied by startConn.
						Response = PostHttpConnectionClient(Host, Method, this.ParamsHttpRequest);
						
						if(Response.trim().length() <= 0)
						{
							Response = "Exception:Sin respuesta del servidor";
						}
						
						Response = validateHttpResponse(Response);
						
						if(Response.toUpperCase().startsWith("EXCEPTION"))
		                {
		                	code = -4;
		                	Error += Response;
		                }
		                else
		                {
		                	code = 0;	                	
		                }
						
		                flagFinishSended = true;
					}					
					catch (Exception ex) {						
						Response = "<xml><error>"+ex.toString()+"</error></xml>";
						code = -3;
						flagFinishSended = true;
					}
				}										
				return null;
			}
			
			@Override
			public void onProgressUpdate(Integer... values)
			{
				super.onProgressUpdate(values);
				if(ArrayHttpRequest != null)
				{
					pgbRequest.setProgress(values[0]);
					// For example, index 0 shows the sending message followed by "...1".
					pgbRequest.setMessage(CurrentActivity.getString(R.string.MESSAGE_SENDING_PACKAGE_WORKING)+"..."+
							(values[0] + 1));
				}								
			}
			
			@Override
			public void onPostExecute(Void result) {				
					// code keeps what doInBackground set: 0, or -3/-4 for a failed request
					flagFinishSended = true;
					
					// Cancelling the timer keeps its onFinish from reporting a time-out after this
					// result.
					if(ArrayHttpRequest != null)
					{
						timerArrayCnn.cancel();
					}
					else
					{
						timerCnn.cancel();
					}										
					updateContent();						
			}
			
			/**
			 * Gives two kinds of response the "Exception:" prefix that callers test for. A blank
			 * body becomes a fixed no-response message, and a body containing the localized
			 * resource-not-found text is prefixed.
			 */
			private String validateHttpResponse(String pResponse)
			{				
				if(pResponse.trim().length() <= 0)
				{
					pResponse = "Exception:Sin respuesta del servidor";
				}
				else if(pResponse.contains(CurrentActivity.getString(R.string.MESSAGE_CONN_RESOURCE_CANNOT_BE_FOUND)))
				{
					pResponse = "Exception:" + pResponse;
				}
				return pResponse;
			}
			
		}
		
		/**
		 * Time-out guard for the single request. If it expires first, it cancels the task, sets
		 * code -2 and reports to the UI.
		 */
		private class TimerCnn extends CountDownTimer
		{

			public TimerCnn(long pTimeOut, long pTimeRepeat) {
				super(pTimeOut, pTimeRepeat);		        		
		        // Because this resets the shared code, the timer must be built before the task
		        // starts writing results.
		        current_value_progress = 0;
		        code = 0;		
			}

			@Override
			public void onFinish() {							
				code = -2;
				try
				{
					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a
					// still-running task will not report a second time.
					currentHttpRequest.cancel(true);
				}
				catch(Exception ex)
				{
					Log.i(TAG, ex.toString(), ex);
				}
						
				flagFinishSended = true;					
				updateContent();
				Log.i(TAG, "Thread finished:TimeOut");
			}

			@Override
			public void onTick(long millisUntilFinished) {
				current_value_progress += 1;
				Log.i(TAG, "waiting..." + current_value_progress);					
			}		
		}
		
		/**
		 * Same time-out guard as TimerCnn, but for the list task started by startArrayConn.
		 */
		private class TimerArrayCnn extends CountDownTimer
		{

			public TimerArrayCnn(long pTimeOut, long pTimeRepeat) {
				super(pTimeOut, pTimeRepeat);		        		
		        current_value_progress = 0;
		        code = 0;		
			}

			@Override
			public void onFinish() {							
				code = -2;
				try
				{
					currentArrayHttpRequest.cancel(true);
				}
				catch(Exception ex)
				{
					Log.i(TAG, ex.toString(), ex);
				}
						
				flagFinishSended = true;					
				updateContent();
				Log.i(TAG, "Thread finished:TimeOut");
			}

			@Override
			public void onTick(long millisUntilFinished) {
				current_value_progress += 1;
				Log.i(TAG, "waiting..." + current_value_progress);					
			}		
		}
		
		/**
		 * Delivers Response unchanged, except that code -2 replaces it with the fixed time-out
		 * message.
		 */
		private void updateContent()
		{
			if(code== -2)
			{					
				Response = "Exception:Tiempo de espera agotado para la petici\ufffdn";
			}
			if(currentUpdateUI != null)
			{
				currentUpdateUI.updateValue(Response);
			}
			else
			{
				TeriaBase currentBase = (TeriaBase)CurrentActivity;			
				currentBase.updateValue(Response);
			}			
		}
		
		public static String PostHttpConnectionClient(String pHost, String pMethod,
			   List<NameValuePair> params)
		{
			String Url = "";
			String response = "";
            try {
            	Url = pHost + "/" + pMethod;
                   // A new client is created for every call, so no connection state is kept
                   // between requests.
                   HttpClient httpClient = new DefaultHttpClient();                   
                   
                   HttpPost post = new HttpPost(Url);

                   UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
                   post.setEntity(ent);

                   HttpResponse responsePOST = httpClient.execute(post);
                   HttpEntity resEntity = responsePOST.getEntity();

                   if (resEntity != null) {

                     response  = EntityUtils.toString(resEntity);
                     if(response.startsWith("Exception:java.net.SocketException:"))
                     {
                    	 response =  "MESSAGE_WORK_WICH_OUT_INTERNET_CONECCTION";
                     }
                 }
            } catch (Exception e) {
                  e.printStackTrace();
                  Log.d("RESPONSE", e.toString());
                  response = "Exception:" + e.toString();
            }
            
            return response;
    	}
}
