/*
 * Sends SOAP 1.1 requests on an AsyncTask, either one request described by this object's fields or
 * a list of HttpRequest objects in order, and hands the final text to a callback. sendRequest and
 * sendArrayRequest first check connectivity. When a network is up they start a CountDownTimer of
 * TIME_OUT seconds that ticks each second, then start the task; otherwise they report the error
 * text at once. The task's onPostExecute cancels the timer, while the timer's onFinish sets code
 * -2 and cancels the task; both end in updateContent. Failures come back as Response strings
 * starting "Exception:", and CurrentActivity and pgbRequest must be set before sending.
 */
package com.torvirex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.List;

import mx.solvara.profamily.R;
import mx.solvara.profamily.TeriaBase;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConnAsyncTask{
	private final String TAG				= ConnAsyncTask.class.getSimpleName();
	public List<NameValuePair> ParamsRequest;
	public String Method, Host, SoapAction, NameSpace, Response;	
	/**
	 * Seconds; multiplied by 1000 for both the countdown and the single request's transport
	 * timeout.
	 */
	public long TIME_OUT;
	/**
	 * 0 after success or a started timer, -1 if starting fails, -2 on timeout, -3 when the SOAP
	 * call throws.
	 */
	public int code;
	public boolean flagFinishSended, isRunning;
	public TeriaBase CurrentActivity;
	public String MessageOnPreExecute, MessagePostExecute,
	Title, MessageOnProgressExecute;
	public int StyleProgress;
	/**
	 * Kept so the timers' onFinish can cancel the running task.
	 */
	private TimeAsyncTask currentSoap, currentArraySoap;
	public TimerCnn timerCnn;
	public TimerArrayCnn timerArrayCnn;
	private int current_value_progress;
	/**
	 * A non-null list puts TimeAsyncTask in list mode, whichever start method was used.
	 */
	public List<HttpRequest> ArrayHttpRequest;	
	public boolean _CancelButton;
	private int progress_status;
	private boolean _isData;
	/**
	 * When set, it receives the result instead of CurrentActivity.
	 */
	public HttpRequestUI currentUpdateUI;
	public ProgressDialog pgbRequest;
		
	public ConnAsyncTask(){
		_CancelButton	= false;
		isRunning		= false;
		Response		= "";
	}
	
	/**
	 * For list mode; TIME_OUT here bounds the whole list, while each HttpRequest carries its own
	 * per-call timeout.
	 */
	public ConnAsyncTask( List<HttpRequest> pArrayRequest, long pTimeOut){		
		ArrayHttpRequest	= pArrayRequest;
		_CancelButton		= false;
		isRunning			= false;
		Response			= "";
		TIME_OUT			= pTimeOut;		
	}
	
	/**
	 * The task reads NameSpace and ParamsSoapRequest from these copies, but reads Method, Host and
	 * TIME_OUT from this object when the request runs.
	 */
	public void startConn(){		
		currentSoap = new TimeAsyncTask();
		currentSoap.NameSpace			= this.NameSpace;
		currentSoap.HostServer			= this.Host;
		currentSoap.WebMethod			= this.Method;
		currentSoap.SoapAction			= this.SoapAction;
		currentSoap.ParamsSoapRequest	= this.ParamsRequest;		
		currentSoap.execute();
	}
	
	public void startArrayConn(){
		currentArraySoap  = new TimeAsyncTask(1);
		currentArraySoap.execute();
	}
	
	public void sendArrayRequest(){
		String isInternet	= isNetworkAvailable(CurrentActivity);
		if( isInternet.startsWith("true")){		
			try {
				// With TIME_OUT 30 the countdown lasts 30000 ms and ticks every 1000 ms.
				timerArrayCnn = new TimerArrayCnn( TIME_OUT * 1000, 1000 );
				timerArrayCnn.start();
				startArrayConn();
			}catch( Exception e )
			{
				e.printStackTrace();
				Log.e(TAG, "Exception:" + e.toString(), e);
				Response	= "Exception:" + e.toString();
				this.code	= -1;
			}
		}else{
			// A "false:" result is replaced by the generic no-connection message; updateContent
			// then reports it on the calling thread, and no task is started.
			int indexSocketEx = isInternet.indexOf("false:");		
			if( indexSocketEx >= 0 ){				
				Response = "Exception:" + CurrentActivity.getString(R.string.MESSAGE_CONN_INTERNET );
			}else{
				Response = isInternet;
			}	
			updateContent();
		}		
	}
	
	public void sendRequest(){
		String isInternet	= isNetworkAvailable(CurrentActivity);
		if( isInternet.startsWith("true")){		
			try {
				// The timer starts before the task, so time spent in the task's setup counts
				// toward the timeout.
				timerCnn = new TimerCnn( TIME_OUT * 1000, 1000 );
				timerCnn.start();
				startConn();
			}catch( Exception e )
			{
				e.printStackTrace();
				Log.e(TAG, "Exception:" + e.toString(), e);
				Response	= "Exception:" + e.toString();
				this.code		= -1;
			}
		}else{
			int indexSocketEx = isInternet.indexOf("false:");		
			if( indexSocketEx >= 0 ){				
				Response = "Exception:" + CurrentActivity.getString(R.string.MESSAGE_CONN_INTERNET );
			}else{
				Response = isInternet;
			}	
			updateContent();
		}		
	}
	
	/**
	 * Returns "true:mobile", "true:wifi" or "false:" plus the error text. Mobile is checked first
	 * and only if available; Wi-Fi is checked only when mobile did not yield true. Only the
	 * CONNECTED state changes the result: mobile DISCONNECTED with Wi-Fi CONNECTED gives
	 * "true:wifi".
	 */
	public static String isNetworkAvailable( Activity pCurrentActivity ) {
		String _InterntConnection	= "false:" + pCurrentActivity.getString( R.string.ERROR_CONN_INTERNET );
		 NetworkInfo.State stateWifi, stateMobile;
		 NetworkInfo.DetailedState detailStateWifi, detailStateMobile;
		 String Status;
		 ConnectivityManager connMgr 	= (ConnectivityManager)pCurrentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo wifi				= connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 NetworkInfo mobile				= connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 
		 if (mobile != null && mobile.isAvailable()) { 
			 	stateMobile			= mobile.getState();
			 	Status				= stateMobile.name();
			 	if( Status.equals(NetworkInfo.State.UNKNOWN.name()) || Status.equals(NetworkInfo.State.DISCONNECTED.name())){			 		
			 		detailStateMobile	= mobile.getDetailedState();
			 		Status				= detailStateMobile.name();
			 	} else if(Status.equals("CONNECTED")){			 		
			 		_InterntConnection	= "true:mobile";
			 	}		
		 }
		 
		 if( !_InterntConnection.startsWith("true") && wifi != null ){
			 stateWifi			= wifi.getState();
			 Status				= stateWifi.name();
			 if( Status.equals(NetworkInfo.State.UNKNOWN.name()) || Status.equals(NetworkInfo.State.DISCONNECTED.name())){			 		
			 		detailStateWifi	= wifi.getDetailedState();
			 		Status				= detailStateWifi.name();
			 }else if(Status.equals("CONNECTED")){			 		
			 		_InterntConnection	= "true:wifi";
			 }
		 }
		 
		 return _InterntConnection;
	}
	
	private class TimeAsyncTask extends AsyncTask<Void, Integer, Void>{
		public String NameSpace, HostServer, WebMethod, SoapAction
		, MessageOnPreExecute, MessagePostExecute,
		Title, MessageOnProgressExecute;
		public List<NameValuePair> ParamsSoapRequest;
		public int StyleProgress;
		private int progress_status;
		public int type;
				
		public TimeAsyncTask(){
			type			= -1;
			progress_status	= 0;
		}
		
		public TimeAsyncTask( int pType ){
			type			= pType;
			progress_status	= 0;
		}

	    @Override
	    public void onPreExecute() {
	    	//Inicializa el progreso:
	    	progress_status		= 0;	    	
	    	isRunning			= false;
	    	// pgbRequest must already exist before execute(), in both modes. It is set up here,
	    	// on the UI thread, not in doInBackground.
	    	if( ArrayHttpRequest != null ){
	    		pgbRequest.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
	    		pgbRequest.setMax( ArrayHttpRequest.size() );
	    		pgbRequest.setProgress( progress_status );
	    		pgbRequest.setIndeterminate( false );
	    	}else{
	    		pgbRequest.setProgressStyle( ProgressDialog.STYLE_SPINNER );
	    		pgbRequest.setIndeterminate( true );
	    	}
	    }
	 
	    @Override
	    public Void doInBackground(Void... params) {
	    	SoapPrimitive soapRes = null;
	    	NameValuePair currentValuePair;
	    	String name, value;
	    	if( ArrayHttpRequest != null ){
		    	 try {
		    		 progress_status = 0;
		    		 // Indexed loop: null entries are skipped but still advance progress_status,
		    		 // so the bar's positions match list indexes.
		    		 while ( progress_status	< ArrayHttpRequest.size() ) {	       	      
		        	      HttpRequest currentRequest = ArrayHttpRequest.get( progress_status );
		        	      if( currentRequest != null ){
		        	    	SoapObject request = new SoapObject( currentRequest.NameSpace, currentRequest.Method );
		        				
		      				for( int i = 0; i <  currentRequest.ParamsRequest.size(); i ++ ){
		      					currentValuePair = currentRequest.ParamsRequest.get(i);
		      					if(currentValuePair != null ){
		      						name = currentValuePair.getName().trim();
		      						value = currentValuePair.getValue().trim();
		      						request.addProperty(name, value);
		      					}
		      				}
		        	    	
		        	    	SoapSerializationEnvelope soapSerEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		      			    soapSerEnv.dotNet=false;
		      			    soapSerEnv.setOutputSoapObject(request);   
		      			    // Per-request timeout in milliseconds: TIME_OUT 20 gives 20000,
		      			    // computed as a long before the int cast.
		      			    HttpTransportSE androidHttpTransport = new HttpTransportSE(  currentRequest.Host, (int)(currentRequest.TIME_OUT * 1000L) );
		      	
		      	            androidHttpTransport.call( currentRequest.NameSpace + currentRequest.Method , soapSerEnv);
		      	            soapRes = (SoapPrimitive)soapSerEnv.getResponse();   
		      	            currentRequest.Response = soapRes.toString();
		      	            if (currentRequest.Response.trim().length() <= 0) {
		      	            	currentRequest.Response = "Exception:Sin respuesta del servidor";
		      	            }	
		      	            System.out.println(currentRequest.Response);
		      	            currentRequest.code = 0;
		      	            ArrayHttpRequest.set( progress_status, currentRequest );
		      	            // onProgressUpdate shows this index plus one, so the first request
		      	            // reads as package 1.
		      	            publishProgress( progress_status );
		        	      }
		        	      progress_status++;		        	      
		    		 }	    		 
		    		 // Reached only if no call threw. Any exception leaves the remaining requests
		    		 // unsent with code -3, while earlier ones keep their Response and code 0.
		    		 Response = "<xml><message>true</message></xml>";
		    		 code			= 0;
		    		 flagFinishSended	= true;
		    	 }catch( Exception e ){
		    		Response			= "Exception:" + e.toString();
		    		code				= -3;
		    		flagFinishSended	= true;
		    	 }
	    	}else
	    	{
	    		 try {		    				    	 
		      		 SoapObject request = new SoapObject( NameSpace, Method );			
		      		 for( int i = 0; i < ParamsSoapRequest.size(); i ++ ){
		      			 currentValuePair = ParamsSoapRequest.get(i);
		      			 if(currentValuePair != null ){
		      				 name = currentValuePair.getName().trim();
		      				 value = currentValuePair.getValue().trim();
		      				 request.addProperty(name, value);
		      			 }
		      		 }
		      		 
		      		 SoapSerializationEnvelope soapSerEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		      		 soapSerEnv.dotNet=false;
		      		 soapSerEnv.setOutputSoapObject(request);   
		      		 HttpTransportSE androidHttpTransport = new HttpTransportSE( Host, (int)(TIME_OUT * 1000) );
		      		 androidHttpTransport.call( NameSpace + Method , soapSerEnv);
		      		 
		      		 // If the reply is not a primitive, it is read as a SoapObject whose text must
		      		 // parse as JSON; if it does not, the outer catch sets code -3.
		      		 try {
		      			 soapRes = (SoapPrimitive)soapSerEnv.getResponse();
		      			 Response = soapRes.toString();
		      		 } catch (Exception e) {
		      				SoapObject response = (SoapObject)soapSerEnv.getResponse();
		      				new JSONObject(response.toString());
		      				Response = response.toString();
		      		 }
			      		
			      		if (Response.trim().length() <= 0) {
			      			Response = "Exception:Sin respuesta del servidor";
			      		}	
			      		// An empty reply was already turned into an exception message before this
			      		// check, which prefixes replies that contain the resource-not-found text.
			      		Response = validateHttpResponse( Response );
			      		System.out.println(Response);
			      		code	= 0;
			      		flagFinishSended	= true;
	    		 }catch( Exception e ){
	    			 Response	= "Exception:" + e.toString();
	    			 code		= -3;
	    			 flagFinishSended	= true;
	    		 }
	    	}
	    	 return null;
	    }
	    
	    /**
	     * Only prefixes "Exception:"; any other reply is returned unchanged.
	     */
	    private String validateHttpResponse( String pResponse ){
	    	String _resultValidate = pResponse;
	    	
	    	if( _resultValidate.contains(CurrentActivity.getString(R.string.MESSAGE_CONN_RESOURCE_CANNOT_BE_FOUND) )){
	    		_resultValidate = "Exception:" + pResponse;
	    	}	    	
	    														
	    	return _resultValidate;
	    }
	   
	    @Override
	    public void onProgressUpdate(Integer... values) {
	    	// Does nothing in single mode, because the spinner has no position.
	    	if( ArrayHttpRequest != null ){
		    	 pgbRequest.setProgress( values[0] );
		    	 pgbRequest.setMessage( CurrentActivity.getString( R.string.MESSAGE_SENDING_PACKAGE_WORKING ) + "..." +  (values[0] + 1) );
		    	 
		    }
	    }
	    
	    @Override
	    public void onPostExecute(Void result) {
	    	// Runs only when the task was not cancelled, so it does not report a second time after
	    	// the timer's onFinish has cancelled the task; cancelling the timer here likewise
	    	// stops a later timeout report.
	    	flagFinishSended		= true;
	    	code				= 0;
	    	if( ArrayHttpRequest != null ){
	    		timerArrayCnn.cancel();
			}else{
				timerCnn.cancel();
			}
	    	updateContent();
	    }
	}
	
	/**
	 * Constructing it resets the tick count and code to 0, so results left from an earlier send
	 * are cleared.
	 */
	private class TimerArrayCnn extends CountDownTimer{
		public TimerArrayCnn(long pTimeOut, long pTimeRepeat){
			super(pTimeOut, pTimeRepeat);
			current_value_progress	= 0;
			code					= 0;
		}

		@Override
		public void onFinish() {
			// -2 makes updateContent replace Response with the timeout message; cancel(true)
			// interrupts the background thread and keeps onPostExecute from running.
			code	= -2;
			try{			
				currentArraySoap.cancel(true);			
			}catch(Exception ex)
			{
				System.out.println( ex.toString() );
			}
			flagFinishSended	= true;
			updateContent();
			System.out.println("Thread finished:TimeOut");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			current_value_progress++;
			System.out.println("waiting..." + current_value_progress );
		}
	}
	
	/**
	 * The single-request twin of TimerArrayCnn; its onFinish cancels currentSoap instead.
	 */
	private class TimerCnn extends CountDownTimer{
		public TimerCnn(long pTimeOut, long pTimeRepeat){
			super(pTimeOut, pTimeRepeat);
			current_value_progress	= 0;
			code					= 0;
		}

		@Override
		public void onFinish() {
			code	= -2;
			try{			
				currentSoap.cancel(true);			
			}catch(Exception ex)
			{
				System.out.println( ex.toString() );
			}
			flagFinishSended		= true;
			updateContent();
			System.out.println("Thread finished:TimeOut");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			current_value_progress++;
			System.out.println("waiting..." + current_value_progress );
		}
	}
	
	/**
	 * Every send ends here. code -2 overrides any Response with the timeout text, and the result
	 * goes to currentUpdateUI when set, otherwise to CurrentActivity.
	 */
	private void updateContent()
	{
		if( this.code == -2 )
		{
			Response = "Exception:Tiempo de espera agotado para la petici\ufffdn";
		}
		if( currentUpdateUI != null )
		{
			currentUpdateUI.updateValue( Response );
		}else
		{
			CurrentActivity.updateValue( Response );
		}			
	}
}
