/*
 * A bound Android service that sends one SOAP 1.1 request, built from its public fields, and
 * stores the reply text or an "Exception:" string in Response. startConnection puts a
 * ConnThreadTask on a Timer that first runs after 1 s and then every 60 s. The first run starts a
 * worker thread for the request, and every run counts one step toward TIME_OUT. The call finishing
 * or the count reaching TIME_OUT cancels the timer and runs updateSended, which clears
 * App.isWaiting and notifies the thread in App.threaWait. Callers set the fields before
 * startConnection.
 */
package com.torvirex.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mx.solvara.profamily.App;

import org.apache.http.NameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SrvConnThread extends Service {

	public static String TAG								= SrvConnThread.class.getSimpleName();
	/**
	 * Sent as SOAP properties in list order; null entries are skipped and names and values are
	 * trimmed.
	 */
	public List<NameValuePair> ParamsHttp;
	public String Host, SoapAction, NameSpace, Method;	
	public String Response;
	/**
	 * Counts timer runs, not seconds: with TIME_OUT 3, runs at 1 s, 61 s and 121 s count 1 to 3,
	 * and the run at 181 s times out.
	 */
	public int TIME_OUT;
	public boolean flagFinishSended				= false;
	public Activity CurrentActivity;
	public boolean isRunSrv						= false;
	/**
	 * Bound clients reach this instance through ConnThreadBinder.getService to set fields and call
	 * startConnection.
	 */
	private final IBinder binder   				= new ConnThreadBinder();
	private Timer tm;
	private ConnThreadTask tmTask;
	
	@Override
	public void onCreate() {
		Log.i(TAG, "Service Running...ok"); 
	}
	
	public void startTracking(){
		isRunSrv = true;
	}
	
	public void stopTracking(){
		isRunSrv = false;
	}
	
	public boolean isRunningService(){
		return isRunSrv;
	}

	@Override
	public void onDestroy() {		
		Log.i(TAG, "Service Stopped...ok");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}	
	
	/**
	 * A new Timer is made on each call, and TIME_OUT is copied into the task now, so later changes
	 * to the field do not affect a running task.
	 */
	public void startConnection(){
		tm = new Timer();
		tmTask = new ConnThreadTask(TIME_OUT, App.threaWait);
	    tm.schedule(tmTask, 1000, 60000);
	}
	
	private class ConnThreadTask extends TimerTask{ 
		private int current_value_progress, TIME_OUT;
		private Thread connThread;
		private Thread caller; 
		/**
		 * -1 while the request is pending, -2 once the run count reaches TIME_OUT.
		 */
		public int code;
		private boolean flagSended;

		public ConnThreadTask(int pTimeOut, Thread pcaller){
			this.TIME_OUT = pTimeOut;
			this.caller = pcaller;
			current_value_progress	= 0;
			flagSended = false;
			code = -1;
		}
		
		@Override
		public void run() {
			if( current_value_progress >= TIME_OUT){
				try{					
					code = -2;
					updateSended();
					// Both the task and its Timer are cancelled so that no further runs fire after
					// the timeout is reported.
					cancel();
					tm.cancel();		
				}catch(Exception ex)
				{
					System.out.println( ex.toString() );
				}
			}else
			{
				// The request goes out on the first run only, on its own thread, so later runs of
				// the timer's thread keep counting toward TIME_OUT while it waits.
				if( flagSended == false )
				{
					try {
						flagSended = true;
						System.out.println( "work" );
						connThread = new Thread() {
							@Override
							public void run() {
								PostHTTPFromServer();
							}
						};
						connThread.start();
					} catch (Exception e) {
						e.printStackTrace();					
					}
				}				
				current_value_progress++;
				System.out.println("waiting..." + current_value_progress );
			}
		}
		
		// Stops the worker thread, if any, and wakes up the waiting caller
		private void updateSended(){
			if( connThread != null && connThread.isAlive() )
				connThread.interrupt();
			
			System.out.println("Thread finished");
			// notify needs the caller's monitor, and clearing App.isWaiting inside the same lock
			// means a thread that checks the flag under that lock sees it already cleared when
			// woken.
			synchronized(caller){
				App.isWaiting = false;
				caller.notify();
				System.out.println("Nofify...ok");
			}
		}
		
		public synchronized void PostHTTPFromServer(){		
			code = -1;
		    try{	    	
		    	// Runs on the worker thread; being synchronized on the task, it holds the task's
		    	// lock for the whole blocking call.
		    	SoapObject request = new SoapObject( NameSpace, Method );
				
				for( int i = 0; i < ParamsHttp.size(); i ++ ){
					NameValuePair currentValuePair = ParamsHttp.get(i);
					if(currentValuePair != null ){
						String name = currentValuePair.getName().trim();
						String value = currentValuePair.getValue().trim();
						request.addProperty(name, value);
					}
				}
		    	
		    	SoapSerializationEnvelope soapSerEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			    soapSerEnv.dotNet=false;
			    soapSerEnv.setOutputSoapObject(request);   
			    HttpTransportSE androidHttpTransport = new HttpTransportSE( Host );
	
	            androidHttpTransport.call( NameSpace + Method , soapSerEnv);
	            // A reply that is not a primitive fails this cast and ends in the catch, so
	            // Response then holds an "Exception:" string.
	            final SoapPrimitive soapRes = (SoapPrimitive)soapSerEnv.getResponse();   
	            Response = soapRes.toString();
	           
		    }catch(Exception e){
		    	Response = "Exception:" + e.toString();
		    }	
		    // The timer is stopped before the caller is woken, so no timeout run can follow a
		    // completed call.
		    cancel();
			tm.cancel();
			updateSended();
 		}
	}
	
	public class ConnThreadBinder extends Binder{
		public SrvConnThread getService(){			
			return SrvConnThread.this;
		}
	}
	
 
}
