/*
 * Shows the pending airtime sales kept in the local VentasProceso table and lets the user check
 * one of them against the web service. LoadVentasProceso fills the list from SQLite on every
 * resume. A tap on a real row stores it in currentVenta and asks for confirmation, and
 * sendSaleCheck then sends the login ticket and that row's ExternalId through a ConnAsyncTask
 * while a progress dialog is shown. The reply is handled in updateValue, which fills
 * App.currentSaleRequest from the XML, deletes the checked row, reloads the list and shows the
 * result. currentVenta must still hold the tapped row when the reply arrives, because
 * updateTransaction deletes by its ExternalId.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.torvirex.model.ListSaleCheckAdapter;
import com.torvirex.model.SaleRequestResponse;
import com.torvirex.model.VentaTiempoAire;
import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

/**
 * Class to maintain the Form SaleCheck.
 */

public class VentasSaleCheck extends TeriaBase {
	
//-------------------------------------------------------------------------------------------------
/// Member Variable Declarations 
	public static String TAG = VentasSaleCheck.class.getSimpleName();
	
	private VentasSaleCheck _this;
	
	/**
	 * Backing array for the list adapter, rebuilt on each load; after a load it holds at least one
	 * element, the "--" placeholder when nothing is pending.
	 */
	private VentaTiempoAire [] ArrayVenta;
	/**
	 * Row last tapped by the user; it is set in the click listener and read later by
	 * updateTransaction, so it outlives the request.
	 */
	private VentaTiempoAire currentVenta;
	
	private ListView lstSaleCheck;
	
	private String Type;
	
	private ConnAsyncTask connTeria;
	
	/**
	 * Request parameters built in sendSaleCheck and handed to connTeria.
	 */
	private List<NameValuePair> ParamsRequest;
//-------------------------------------------------------------------------------------------------	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ventas_sale_check);
		_this = this;
		App.CursorTAE = -1;
		
		App.currentActivity = this;
		
		Type = "";
		
		// The header is added before any adapter is set, so the header row occupies position 0 of
		// the list.
		lstSaleCheck = (ListView)findViewById(R.id.lstSaleCheck);
		View header = getLayoutInflater().inflate(R.layout.list_sale_check_header, null);
		lstSaleCheck.addHeaderView(header);
		
		lstSaleCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				// A tap on the header yields a null item here, which the null check below ignores;
				// data rows are mapped past the header by the wrapping adapter.
				currentVenta = (VentaTiempoAire)lstSaleCheck.getAdapter().getItem(position);

				// "--" marks the placeholder row shown when there are no pending sales
				if (currentVenta != null)
					if (!currentVenta.Phone.equals("--"))
						confirmSendSaleCheck(currentVenta);
			}
		});
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Reloading on every resume keeps the list in step with the table, including rows deleted
		// after a check.
		LoadVentasProceso();
	}	
	
	private void LoadVentasProceso() {
		
		String query = "";		
		Cursor cur;
		int row_count = 0;
		
		App.sqlDB.openReadMode();
		
		try
		{	
		    // Column 0 (id) is selected but not read; indexes 1 to 5 map to Phone, Fecha, Label,
		    // Amount and ExternalId below.
		    query = "SELECT id, \tPhone, \tFecha, \tLabel, \tAmount, \tExternalId FROM \tVentasProceso ORDER BY Fecha DESC;";
		    cur = App.sqlDB.db.rawQuery(query, null);
		    
		    if (cur != null) {
		    	
		    	int i = 0;
		    	
		    	row_count = cur.getCount();
		    	if (cur.moveToFirst()) {
		    		
		    		// The array is sized from getCount before the loop, so index i stays within
		    		// bounds for every row the cursor returns.
		    		ArrayVenta = new VentaTiempoAire[row_count];
		    		
			        do{
			        	VentaTiempoAire currentVenta = new VentaTiempoAire();
						// Consec is 1-based, so with three rows the values are 1, 2 and 3; the
						// placeholder below uses 0.
						currentVenta.Consec = i + 1;
						currentVenta.Phone =  cur.getString(1);
						currentVenta.Fecha =  cur.getString(2);
						currentVenta.Label = cur.getString(3);
						currentVenta.Amount = cur.getString(4);
						currentVenta.ExternalId = cur.getString(5);
						ArrayVenta[i] = currentVenta;
			        	i++;
			        } while(cur.moveToNext());
		    	}
		    }
		    
		    if(!cur.isClosed())
		       	cur.close();		        
		}catch(Exception ex){
	    	  Log.i(TAG, ex.toString(), ex);
		}

		// The database is closed after the try block, so it is closed even when the query throws.
		App.sqlDB.close();
		
		// row_count stays 0 both for an empty table and when the query throws before getCount, and
		// either way the single "--" row is shown instead.
		if( row_count <= 0)
		{
			ArrayVenta 		= new VentaTiempoAire[1];
			VentaTiempoAire currentVenta	= new VentaTiempoAire();
			currentVenta.Consec 	= 0;
			currentVenta.Phone		= "--";
			currentVenta.Fecha		= "--";
			currentVenta.Label		= "--";
			currentVenta.Amount		= "--";
			
			// The placeholder has no ExternalId; the click listener never sends it because its
			// Phone is "--".
			ArrayVenta[0] = currentVenta; 
		}
		
		ListSaleCheckAdapter adapter = new ListSaleCheckAdapter(this, R.layout.list_sale_check, ArrayVenta);
		lstSaleCheck.setAdapter(adapter);
	}
//-------------------------------------------------------------------------------------------------
	
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.activity_sale_check, menu);
		return true;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
	
	public void onChangeAttempted(boolean isChecked) {	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		super.onActivityResult(requestCode, resultCode, data);
	}	
//-------------------------------------------------------------------------------------------------
	// Auxiliary Methods
	private void confirmSendSaleCheck(VentaTiempoAire pCurrentVenta) {
		
		AlertDialog.Builder dlgConfirm = new AlertDialog.Builder(App.currentMainTab);
		dlgConfirm.setIcon(android.R.drawable.ic_dialog_alert);
		dlgConfirm.setTitle(getString(R.string.TITLE_CONFIRM));
		dlgConfirm.setMessage(R.string.MESSAGE_UPDATE_ACTIVATION_CODE);
			
		dlgConfirm.setPositiveButton("Si", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        
	        	// Only "Si" starts the request; "No" just closes the dialog and leaves
	        	// currentVenta as it is.
	        	sendSaleCheck(pCurrentVenta);
		        return;			  
	        }
	    })
		
		.setNegativeButton("No",  new DialogInterface.OnClickListener(){
		 
		public void onClick(DialogInterface dialog, int which) {
				/// User has selected NO
			}
		})
		
		.show();
	}
	
	private void sendSaleCheck(VentaTiempoAire pCurrentVenta) {
		
		connTeria = null;
		
		// The phase is set to SALE_CHECK before the request goes out.
		App.FaseTAE = Constants.StatusTAE.SALE_CHECK.ordinal();
		
		ParamsRequest = new ArrayList<NameValuePair>();
		// The ticket comes from the current login, and externalId identifies the pending sale on
		// the server.
		ParamsRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsRequest.add(new BasicNameValuePair("externalId", pCurrentVenta.ExternalId));
		
		connTeria = new ConnAsyncTask();
		
		connTeria.CurrentActivity 	= _this;
		connTeria.ParamsRequest		= ParamsRequest;
		connTeria.NameSpace 		= App.NameSpace;
		connTeria.Host 				= App.UrlWebService;
		connTeria.Method 			= getString(R.string.WEB_METHOD_SALE_CHECK);
		connTeria.TIME_OUT			= Constants.TIME_SALE_CHECK;
		connTeria._CancelButton		= true;
		
		// pgbRequest is an inherited field; it is handed to the task below and dismissed in
		// updateValue when the reply comes back.
		pgbRequest 					= new ProgressDialog(App.currentMainTab);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_NOTIFICACION_FALLA_VENTA));		
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_SALE_CHECK_WORKING));
		pgbRequest.setCancelable(true);
		
		connTeria.pgbRequest = pgbRequest;

		// The dialog is shown before sendRequest so that it is already visible while the request
		// runs.
		pgbRequest.show();	
		connTeria.sendRequest();
	}
	
	@Override
	public void updateValue(String pValue) {
	
		// The progress dialog is dismissed first, whatever the outcome of the reply.
		_this.pgbRequest.dismiss();
		
		// Errors arrive as text prefixed with "Exception:", which is ten characters long, so
		// "Exception:Timeout" is shown as "Timeout".
		if (pValue.startsWith("Exception:")) {
			
			String s = pValue.substring(10);
			
			_this.ShowMessage(s);
			
		} else {
			
			try {
				
				XMLParser parser = new XMLParser();
				// Every value below is read from the first element named "xml" in the reply.
				Element client 	 = (Element)parser.getDomElement(pValue).getElementsByTagName("xml").item(0);
			
				Message = parser.getValue(client, "error").toString();
	
				// A non-blank error element sends the flow to validateTimeOutSession, and no
				// result dialog is shown on this path.
				if (Message != null && Message.trim().length() != 0) {
			
					validateTimeOutSession();
					
				} else {

					App.FaseTAE											= Constants.StatusTAE.SALE_CHECK.ordinal();
					// A new object replaces any earlier sale result held in
					// App.currentSaleRequest.
					App.currentSaleRequest								= new SaleRequestResponse();
					
					App.currentSaleRequest.companyId                	= parser.getValue(client, "companyId");
					App.currentSaleRequest.storeId                		= parser.getValue(client, "storeId").toString();
					App.currentSaleRequest.terminalId                 	= parser.getValue(client, "terminalId");
					App.currentSaleRequest.accountNo                  	= parser.getValue(client, "accountNo");
					App.currentSaleRequest.externalId                  	= parser.getValue(client, "externalId");
					App.currentSaleRequest.productId                  	= parser.getValue(client, "productId");
					App.currentSaleRequest.region                     	= parser.getValue(client, "region");
					App.currentSaleRequest.phone                     	= parser.getValue(client, "phone");
					App.currentSaleRequest.amount                     	= parser.getValue(client, "amount");
					App.currentSaleRequest.trnresponse                	= parser.getValue(client, "trnresponse");
					App.currentSaleRequest.trntelcel                  	= parser.getValue(client, "trntelcel");
					App.currentSaleRequest.trndate                    	= parser.getValue(client, "trndate");
					App.currentSaleRequest.trntime                    	= parser.getValue(client, "trntime");
					App.currentSaleRequest.trnno                      	= parser.getValue(client, "trnno");
					App.currentSaleRequest.seller                     	= parser.getValue(client, "seller");
										
					// A trnresponse of "--" is treated as a failed check: the code is set to
					// RESPUESTA_INVALIDA and the pending row is kept.
					if (App.currentSaleRequest.trnresponse.equals("--")) {
						
						App.currentSaleRequest.codigoRespuestaTelcel 	= Constants.RESPUESTA_INVALIDA;
						Message = getString(R.string.MESSAGE_SALE_CHECK_FAILED);
					
					} else {
						
						App.currentSaleRequest.codigoRespuestaTelcel  = Constants.getDescriptionTablaCodigosTELCEL(App.currentSaleRequest.trnresponse);
	
						// An empty description keeps only the raw code; otherwise the code and its
						// description are joined, so a code "05" becomes "05|" followed by its
						// description.
						if (App.currentSaleRequest.codigoRespuestaTelcel.trim().length()  <= 0){
							App.currentSaleRequest.codigoRespuestaTelcel = parser.getValue(client, "trnresponse");
						}else{
							App.currentSaleRequest.codigoRespuestaTelcel = App.currentSaleRequest.trnresponse + "|" + App.currentSaleRequest.codigoRespuestaTelcel;
						}	
						
						// The row is deleted before LoadVentasProceso runs, so the reloaded list
						// no longer shows the checked sale.
						updateTransaction();						
						LoadVentasProceso();

						Message = getString(R.string.MESSAGE_SALE_CHECK_SUCCESFULL);
					}
					
	        		// Shows either the failure or the success message chosen above.
	        		MsgBox(Message);
				}
			
			} catch(Exception ex) {
				
				// Any exception while parsing or storing the reply is shown to the user as its
				// text.
				ShowMessage(ex.toString());
			}
		}
	}
	
	private void updateTransaction()
	{
		// The ExternalId is bound as a parameter rather than concatenated into the SQL.
		String query = "DELETE FROM VentasProceso WHERE ExternalId=? ;";
		
		App.sqlDB.openWriteMode();
		// Deletes every pending row with this ExternalId. currentVenta is the row set on click;
		// LoadVentasProceso keeps its rows in its own variable.
		App.sqlDB.db.execSQL(query, new Object[] { _this.currentVenta.ExternalId });
		App.sqlDB.close();
	}
	
	/**
	 * Shows a plain alert with one OK button that only closes it; any exception while building it
	 * is printed to standard output.
	 */
	private void MsgBox(String pMessage) {
	    
		AlertDialog.Builder Msg = new AlertDialog.Builder(App.currentMainTab);
		
	    try {
	        
	        Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
	        Msg.setMessage(pMessage);
	 
	        Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK), new DialogInterface.OnClickListener() {
	 
	            public void onClick(DialogInterface dialog, int which) {
	 
	            }
	        });
	 
	        Msg.create();
	        Msg.show();
	        
	    } catch(Exception ex){
	        
	        System.out.println(ex.toString());
	    }
	}
}
