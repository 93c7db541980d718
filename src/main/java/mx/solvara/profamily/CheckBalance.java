/*
 * Shows the store's balance summary using two chained SOAP calls. onCreate binds six labels and
 * calls sendCheckBalance, which posts the login's ticket, company, store and account to the query
 * host and shows a blocking progress dialog. The activity's updateValue parses the first row of
 * the reply into the labels, then calls sendBalanceRequest. That second call targets the main
 * web-service host with only ticket, company and store, and sets CheckBalanceRequestUI as its
 * update target; that class's updateValue overwrites the balance label. Both handlers share the
 * pgbRequest and Message fields, and the refresh button reruns the whole chain.
 */
package mx.solvara.profamily;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirex.model.LoginRequest;
import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.HttpRequestUI;
import com.torvirex.utils.StringUtils;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckBalance extends TeriaBase {

	public static String TAG = CheckBalance.class.getSimpleName(); 
	
	/***************************************************************/
	/*						Variables globales					   */	
	private CheckBalance activity;
	private ConnAsyncTask connTeria;
	private LoginRequest balanceLogin;
	private List<NameValuePair> ParamsSoapRequest;
	private CheckBalanceRequestUI currentBalance;
	LinearLayout llProgressBarCheckBalance;
	private WebView webSaldo;
	/**
	 * Starts as the empty template set in onCreate and is refilled from the TEMPLATE_WEB_SALDO
	 * resource with the four formatted amounts.
	 */
	private String Html;
	String respuestaWs;
	String fecha, hora, saldo, message;
			
	/***************************************************************/
	
	private TextView txtNombre;  
	private TextView txtSaldoInicial;
	private TextView txtComprasDia;
	private TextView txtVentasDia;
	private TextView txtSaldo;
	private TextView txtEstatus;
	
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_balance);
		
		txtNombre = (TextView) findViewById(R.id.txtNombre);
		txtSaldoInicial = (TextView) findViewById(R.id.txtSaldoInicial);
		txtComprasDia = (TextView) findViewById(R.id.txtComprasDia);
		txtVentasDia = (TextView) findViewById(R.id.txtVentasDia);
		txtSaldo  = (TextView) findViewById(R.id.txtSaldo);
		txtEstatus =  (TextView) findViewById(R.id.txtEstatus);
				
		Html = getString(R.string.TEMPLATE_WEB_SALDO_EMPTY);
		activity = this;
           
		// The query starts as soon as the screen is created, so the labels keep their layout text
		// until a reply is parsed.
		sendCheckBalance();
		
	}

	@Override
    public void onBackPressed() {
        // La tecla de regreso se ignora en esta pantalla
            
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_check_balance, menu);
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared on every resume, so a sale type set by an earlier screen does not carry over
		// here.
		App.SaleType = "";
	}

	/**
	 * Public with a single View parameter, the shape Android expects for an onClick handler named
	 * in a layout; it reruns both requests from the start.
	 */
	public void btnActualizar_click(View view)
    {
		activity.Vibrar(100L);
    	sendCheckBalance();
    }
	
    public void sendCheckBalance()
    {

		
    	// A fresh list on every call keeps repeated refreshes from piling duplicate parameters
    	// onto the previous request.
    	ParamsSoapRequest = new ArrayList<NameValuePair>();
		
		ParamsSoapRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsSoapRequest.add(new BasicNameValuePair("companyId", App.currentLogin.CompanyId));
		ParamsSoapRequest.add(new BasicNameValuePair("storeId", App.currentLogin.StoreId));
		ParamsSoapRequest.add(new BasicNameValuePair("acount", App.currentLogin.AccountNo));
		ParamsSoapRequest.add(new BasicNameValuePair("userId", ""));
		ParamsSoapRequest.add(new BasicNameValuePair("region", "0"));
		ParamsSoapRequest.add(new BasicNameValuePair("phone", ""));
		ParamsSoapRequest.add(new BasicNameValuePair("estatus", ""));
		
		ParamsSoapRequest.add(new BasicNameValuePair("dateStart", ""));
		ParamsSoapRequest.add(new BasicNameValuePair("dateEnd", ""));
		
		ParamsSoapRequest.add(new BasicNameValuePair("counter", "false"));
		ParamsSoapRequest.add(new BasicNameValuePair("from", "0"));
		ParamsSoapRequest.add(new BasicNameValuePair("size", "0"));
		ParamsSoapRequest.add(new BasicNameValuePair("order", "0"));
		
		
		connTeria = new ConnAsyncTask();
		connTeria.CurrentActivity = activity;
		connTeria.ParamsRequest = ParamsSoapRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebServiceQuery;  
		connTeria.Method = getString(R.string.WEB_METHOD_HISTORY_BALANCE);
		// This first query uses the store-balance timeout constant, while the follow-up balance
		// request uses a fixed 30.
		connTeria.TIME_OUT = Constants.TIME_QUERY_STORE_BALANCE_DAY;
		connTeria._CancelButton = true;
		
		pgbRequest = new ProgressDialog(activity);
		pgbRequest.setTitle(activity.getString(R.string.TITLE_SALDO));
		pgbRequest.setMessage(activity.getString(R.string.MESSAGE_SALDO_WORKING));
		// Not cancelable, so the dialog stays up until updateValue dismisses it.
		pgbRequest.setCancelable(false);
				
		//Asignamos el ProgressDialog a la conexion
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		
		connTeria.sendRequest();
		
	}
    
    
    /***************************************************************************
     * 								Actualizar Saldo					   *
     * *************************************************************************/
    @Override
    public void updateValue(String pValue)  {

    	String xmlhistorysale ="";
    	// pgbRequest is the dialog created in sendCheckBalance; it is dismissed before any branch
    	// so neither an error nor a parse failure leaves it showing.
    	activity.pgbRequest.dismiss();

    	if(pValue.startsWith("Exception:"))
    	{
    		// 10 is the length of "Exception:", so only the text after the prefix is shown.
    		String Message = pValue.substring(10);
    		activity.ShowMessage(Message);
    	}else{
    		
    			try {
	    			XMLParser parser = new XMLParser();
	    			Document doc = parser.getDomElement(pValue);
	    			NodeList nodeClient = doc.getElementsByTagName("xml");
	    			
	    			Element client = (Element) nodeClient.item(0); 
	    			// Message is an inherited field; a non-blank error element sends control to
	    			// validateTimeOutSession and skips both the row parsing and the second
	    			// request.
	    			Message = parser.getValue(client, "error").toString();
	        	
	    			if(Message != null && Message.trim().length() != 0)
	    			{
	    				validateTimeOutSession();
	    			}else{
	    			
	    			// Only a match after position 0 is parsed; without one the labels keep their
	    			// values, but the balance request still runs.
	    			int indexRow = pValue.indexOf("<row>0");
	    			
	    			  if (indexRow > 0){
	    				  
	    				  	String resultxml = pValue;
		    				// Adding 6 skips the six characters of "<row>0". Example:
		    				// "<row>0<col>A</col><col>B</col>…</row>" leaves
		    				// "<col>A</col><col>B</col>…", which after cutting at </row> and
		    				// removing newlines and <col> becomes "A</col>B</col>…" and splits
		    				// into A, B and so on.
		    				xmlhistorysale = resultxml.substring(indexRow + 6);
	    				  
	    				  	indexRow = xmlhistorysale.indexOf("</row>");
	    				  
	    				  	xmlhistorysale = xmlhistorysale.substring(0, indexRow);
	    				  	xmlhistorysale = StringUtils.replaceAll(xmlhistorysale,"\n", "");
	    				  	xmlhistorysale = StringUtils.replaceAll(xmlhistorysale, "<col>", "");
	    				  		    				  	
	    				  	String[] ArrayResult = StringUtils.split(xmlhistorysale , "</col>");

	    				  	// Element 0 is not used, so the row needs at least seven pieces; a
	    				  	// shorter one throws an index exception that the catch below turns
	    				  	// into a message.
	    				  	String Nombre = ArrayResult[1];
	    				  	String SaldoInicial = ArrayResult[2];
	    				  	String ComprasDia = ArrayResult[3];
	    				  	String VentasDia = ArrayResult[4];
	    				  	String Saldo = ArrayResult[5];
	    				  	String Estatus = ArrayResult[6];
	    				  
	    				  
	    				  	// Each amount goes through CastNumberDecimals with 2 and "." before it
	    				  	// is placed in both the template and the labels; name and status are
	    				  	// shown unchanged.
	    				  	SaldoInicial = StringUtils.CastNumberDecimals(SaldoInicial, 2, ".");
	    				  	ComprasDia = StringUtils.CastNumberDecimals(ComprasDia, 2, ".");
	    				  	VentasDia =  StringUtils.CastNumberDecimals(VentasDia, 2, ".");
	    				  	Saldo = StringUtils.CastNumberDecimals(Saldo, 2, ".");
	    				  
	    				  
	    				  
	    				  	Html = getString(R.string.TEMPLATE_WEB_SALDO);

	    				  	// replaceFirst fills only the first occurrence of each placeholder.
	    				  	Html = StringUtils.replaceFirst(Html, "_VAL1_", SaldoInicial);
	    				  	Html = StringUtils.replaceFirst(Html, "_VAL2_", ComprasDia);
	    				  	Html = StringUtils.replaceFirst(Html, "_VAL3_", VentasDia);
	    				  	Html = StringUtils.replaceFirst(Html, "_VAL4_", Saldo);
	    				
	    				  							    				  
	    				  	txtNombre.setText(Nombre);
	    				  	txtSaldoInicial.setText(SaldoInicial);
	    				  	txtComprasDia.setText(ComprasDia);
	    				  	txtVentasDia.setText(VentasDia);
	    				  	txtSaldo.setText(Saldo);
	    				  	txtEstatus.setText(Estatus);
	    			  }
	    			  
	    			 // Chained here so the second request starts only after the first reply came
	    			 // back without an error element and without throwing.
	    			 sendBalanceRequest();   
	    			} 
    			} 
    			catch(Exception ex) {
    				// An exception thrown before sendBalanceRequest, such as too few columns, ends
    				// here, so the second request is not sent.
    				ShowMessage(ex.toString());
    			}
    		
    	} // no contien exception
    }

    private void sendBalanceRequest()
	{
				
		currentBalance = new CheckBalanceRequestUI();
		List<NameValuePair> ParamsRequest = new ArrayList<NameValuePair>();
		
		ParamsRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsRequest.add(new BasicNameValuePair("companyId", App.currentLogin.CompanyId));
		ParamsRequest.add(new BasicNameValuePair("storeId", App.currentLogin.StoreId));
		
		connTeria = new ConnAsyncTask();
		connTeria.CurrentActivity = activity;
		connTeria.ParamsRequest = ParamsRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebService;
		connTeria.Method = getString(R.string.WEB_METHOD_BALANCE);
		connTeria.TIME_OUT = 30L;
		connTeria._CancelButton = true;
		// Only this request sets currentUpdateUI, pointing it at the inner handler; the first
		// request leaves it unset.
		connTeria.currentUpdateUI = currentBalance;
		
		// pgbRequest is replaced with a new dialog, so the inner handler's dismiss closes this
		// one; the first dialog was already dismissed in updateValue.
		pgbRequest = new ProgressDialog(activity);
		pgbRequest.setTitle(activity.getString(R.string.TITLE_SALDO));
		pgbRequest.setMessage(activity.getString(
				R.string.MESSAGE_SALE_REQUEST_WORKING));
		pgbRequest.setCancelable(false);
				
		//Asignamos el ProgressDialog a la conexion
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		
		connTeria.sendRequest();
		
	}
	
    /**
     * Same exception-prefix and error-element checks as the outer updateValue, but it reads only
     * the balance element of the reply.
     */
    private class CheckBalanceRequestUI extends HttpRequestUI{

		/**
		 * A field rather than a local, because the anonymous Runnable below can only read a local
		 * that is never reassigned, and balance is assigned twice.
		 */
		private String balance;

		@Override
		public void updateValue(String pValue) {
			
			XMLParser parser = null;
			Document doc = null;
			Element client = null;
			NodeList nodeClient = null;
			CheckBalance.this.pgbRequest.dismiss();
			
			if(pValue.startsWith("Exception:"))
	    	{
	    		String Message = pValue.substring(10);
	    		activity.ShowMessage(Message);
	    	} 
			else {
	    		
    			try {
    				
	    			parser = new XMLParser();
	    			doc = parser.getDomElement(pValue);
	    			nodeClient = doc.getElementsByTagName("xml");
	    			
	    			client = (Element) nodeClient.item(0); 
	    			CheckBalance.this.Message = parser.getValue(client, "error").toString();
	    			
	    			// Writes the activity's shared Message field, so whichever reply is parsed
	    			// last decides its value.
	    			if(CheckBalance.this.Message != null && CheckBalance.this.Message.trim().length() != 0){
	    				CheckBalance.this.validateTimeOutSession();
	    				
	    			} else {
	    			
	    			
	    				balance = parser.getValue(client, "balance");
	    				balance =  StringUtils.CastNumberDecimals(balance, 2,".");

	    					// Posted through runOnUiThread so the label change runs on the UI
	    					// thread; it overwrites the Saldo column that the first reply put in
	    					// txtSaldo.
	    					CheckBalance.this.runOnUiThread(new Runnable(){
	    						@Override
	    						public void run() {
	    							txtSaldo.setText(balance);
	    						}
	    					});

	    				} 
    				} 

	    			catch(Exception ex) {
	    				CheckBalance.this.ShowMessage(ex.toString());
	    			}
			}// no contien exception
		}
    }
    

}
