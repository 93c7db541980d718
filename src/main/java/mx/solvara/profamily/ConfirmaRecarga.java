/*
 * Confirms a prepaid top-up described by App.currentTAE and sends it to the web service. Dragging
 * the slide switch far enough right calls sendSaleRequest once, and ConnAsyncTask hands the reply
 * to updateValue. App.FaseTAE is shared state that tells updateValue how to read that reply. If
 * the sale gets no answer, updateValue falls back to sendSaleCheck with the same externalId. A
 * parsed reply goes into App.currentSaleRequest and opens Thanks. When Thanks returns, the phone
 * field is cleared and this screen closes with RESULT_OK.
 */
package mx.solvara.profamily;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvirex.model.SaleRequestResponse;
import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.StringUtils;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mx.solvara.switchControl.MySwitch;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfirmaRecarga extends TeriaBase implements MySwitch.OnChangeAttemptListener, CompoundButton.OnCheckedChangeListener {

	public static String TAG = ConfirmaRecarga.class.getSimpleName();
	/**
	 * Reference to the activity itself, so the anonymous touch listener and the request setup can
	 * pass it as a context.
	 */
	private ConfirmaRecarga _this;
	MySwitch slideToUnLock;
	ProgressBar pbProgressBar;
	ImageButton btnCancel;
	TextView txvCVProducto, txvCVMonto, txvCVPhonenumber, txvProcessing;
	LinearLayout llvProgressBar;
	ProgressDialog dialog;
	boolean moreTime;
	/**
	 * Replaced by each request; updateValue reads its code field to tell a missing answer from a
	 * received one.
	 */
	private ConnAsyncTask connTeria;	
	private List<NameValuePair> ParamsRequest;
	/**
	 * Set first from Display.getWidth() to size the padding, then overwritten in pixels from
	 * DisplayMetrics for the touch threshold.
	 */
	float widthScreen;
	/**
	 * Latches once the threshold is crossed, so one activity instance sends at most one sale
	 * request however many move events follow.
	 */
	boolean screenRightSideReached = false;
	String trnresponse;
	String trntelcel;
	static String externalId;
	String respuestaRecarga;
	//Esto es para checar si hay internet, si es por wifi, gprs y autoconnet
	ConnectivityManager connManager; 
	NetworkInfo mWifi;
	NetworkInfo gprs;
	private static final String FILENAME = "teriaSaleCheck.txt";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirma_recarga);
		_this = this;
		
		btnCancel = (ImageButton) findViewById(R.id.imbtnCancelar);
		txvCVProducto = (TextView) findViewById(R.id.txvCVProducto);
		txvCVMonto = (TextView) findViewById(R.id.txvCVMonto);
		txvCVPhonenumber = (TextView) findViewById(R.id.txvCVPhonenumber);
		slideToUnLock = (MySwitch) findViewById(R.id.sldSlideToConfirm);
		txvCVPhonenumber.setText(App.currentTAE.Phone);
		txvCVProducto.setText(App.currentTAE.Description);
		txvCVMonto.setText(App.currentTAE.Label);

		Display display = getWindowManager().getDefaultDisplay();

		String fillWithBlanks = "";

		// Each blank stands for 15 pixels of half the screen width.
		int factorDeReduccion = 15;
		widthScreen = display.getWidth();
		
		// The loop runs ceil((width/2)/15) times: a 480-wide screen gives 240/15 = 16 blanks, and
		// 500 gives 250/15 ≈ 16.7, so 17 blanks.
		for (int iFillWithBlanks=0; iFillWithBlanks < ((widthScreen/2) / factorDeReduccion); iFillWithBlanks++) {
			fillWithBlanks += " ";
		}
		
		// The same padding on both sides centers "Confirmar" in the switch's on-text.
		String textOn = fillWithBlanks + "Confirmar" + fillWithBlanks;
		
		// The switch is toggled, made unclickable and fixated, so only the drag gesture in the
		// touch listener can trigger the sale.
		slideToUnLock.setTextOn(textOn);
		slideToUnLock.toggle();
		slideToUnLock.disableClick();
		slideToUnLock.fixate(true);

		// Get width of screen (we are going to use it for the MySwitch control)

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;	    

		slideToUnLock.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float xPos = event.getX();				
				// The slide's reach is half the switch width (integer division) plus half the
				// screen width. For example, a 400-pixel switch on a 480-pixel screen reaches 200
				// + 240 = 440, so the trigger point is 0.75 × 440 = 330.
				float hastaDondeLlegaElSlide = (slideToUnLock.getWidth()/2) + (widthScreen/2);

				// if there was a touch at 75% (or more) of the slide's reach

				if(xPos >= hastaDondeLlegaElSlide * 0.75 ) {

					if(!screenRightSideReached) { // just in case we don't come over 75 % two times, we solve this with a boolean flag
						screenRightSideReached = true;

						// Hiding and disabling the switch stops a second gesture while the request
						// is in flight.
						slideToUnLock.setVisibility(View.INVISIBLE);						
						slideToUnLock.setEnabled(false);

						sendSaleRequest();
						
					}
				}
				// Returning false leaves the event unconsumed, so the switch still handles its own
				// drag.
				return false;
			}
		});

	}

	private void sendSaleRequest() {

		// The phase is set before sending, so updateValue treats the reply as a sale reply.
		App.FaseTAE= Constants.StatusTAE.SALE_REQUEST.ordinal();

		// A new id is made for every attempt and stored in App.currentTAE, so sendSaleCheck can
		// ask about the same transaction.
		App.currentTAE.ExternalId = getExternalId(App.currentLogin.AccountNo, new Date());

		ParamsRequest = new ArrayList<NameValuePair>();

		ParamsRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsRequest.add(new BasicNameValuePair("storeId", App.currentLogin.StoreId));
		ParamsRequest.add(new BasicNameValuePair("acount", App.currentTAE.AccountNo));		
		ParamsRequest.add(new BasicNameValuePair("externalId", App.currentTAE.ExternalId));
		ParamsRequest.add(new BasicNameValuePair("productId", App.currentTAE.ProductId));	
		ParamsRequest.add(new BasicNameValuePair("phone", App.currentTAE.Phone));	
		ParamsRequest.add(new BasicNameValuePair("amount", App.currentTAE.Amount));	

		connTeria = new ConnAsyncTask();

		connTeria.CurrentActivity = _this;		
		connTeria.ParamsRequest = ParamsRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebService;		
		connTeria.Method = getString(R.string.WEB_METHOD_SALE_REQUEST);//string
		connTeria.TIME_OUT = Constants.TIME_SALE_REQUEST;
		connTeria._CancelButton = true;

		pgbRequest = new ProgressDialog(_this);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_PUNTO_VENTA));
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_SALE_REQUEST_WORKING));
		// The dialog cannot be dismissed by the user, so the screen stays blocked until
		// updateValue dismisses it.
		pgbRequest.setCancelable(false);//Esto es importante

		connTeria.pgbRequest = pgbRequest;			
		pgbRequest.show();		

		connTeria.sendRequest();		
	}

	/**
	 * The back key does nothing here. The screen is left through cancelar, regresar, or the result
	 * of Thanks.
	 */
	@Override
	public void onBackPressed() {				
		//NO HACE NADA
	}
	
	private void showThanks() {

		Intent saleResult = new Intent(_this, Thanks.class);
		// The extra "check" is the string "check" when trnresponse is the "--" marker and "false"
		// otherwise.
		if (App.currentSaleRequest.trnresponse.equals("--")){
			saleResult.putExtra("check","check");	
		}else{
			saleResult.putExtra("check","false");
		}
		
		// Request code 1. onActivityResult reacts to any return from Thanks.
		startActivityForResult(saleResult, 1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_confirma_recarga, menu);
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Same as regresar except that App.FlagClearPhone is set to "true".
	 */
	public void cancelar (View view) {
		App.FlagClearPhone = "true";
		validateBack();

	}	
	
	public void regresar (View view) {
		App.FlagClearPhone = "false";
		validateBack();
	}
	
	@Override
	public void onChangeAttempted(boolean isChecked) {

	}

	public void finishActivity () {
		finish();
	}

	@Override
	public void updateValue(String pValue){		
		// The dialog is dismissed before parsing, and a reply that does not parse is shown as a
		// message, so the screen stays usable.
		pgbRequest.dismiss();		
		XMLParser parser = new XMLParser();
		
		
		// A negative code in the SALE_CHECK phase does nothing further, and the screen remains as
		// it is.
		if(_this.connTeria.code < 0)
		{
			// no answer to the sale request: ask for its status
			if (App.FaseTAE == Constants.StatusTAE.SALE_REQUEST.ordinal()) {
				sendSaleCheck();
			}
		}else{
			if (pValue.startsWith("Exception:")) {												
				// "Exception:" is 10 characters long, so "Exception:Timeout" is shown as
				// "Timeout".
				String s = pValue.substring(10);
				_this.ShowMessage(s);	
			} else {							
				Element nameSaleRequest;
				try {
					Document nameSaleRequestXML = parser.getDomElement(pValue);
					// Only the first "xml" element is read. Its "error" child, when not blank,
					// routes to validateTimeOutSession instead of parsing the sale.
					NodeList getNode = nameSaleRequestXML.getElementsByTagName("xml");
					nameSaleRequest = (Element) getNode.item(0);			
					Message = parser.getValue(nameSaleRequest, "error").toString();		
				} catch (Exception ex) {
					ShowMessage(ex.toString());
					return;
				}

				if ((Message != null) && (Message.trim().length() != 0)) {
					validateTimeOutSession();				
				}else {	
					if(App.FaseTAE == Constants.StatusTAE.SALE_REQUEST.ordinal()) {
						
						validateSaleRequest(parser, nameSaleRequest);
						
					} else {				
							// In the SALE_CHECK phase the status reply is parsed here directly,
							// with the same fields and code handling as validateSaleRequest.
							App.currentSaleRequest = new SaleRequestResponse();

							App.currentSaleRequest.companyId = parser.getValue(nameSaleRequest, "companyId");
							App.currentSaleRequest.storeId = parser.getValue(nameSaleRequest, "storeId").toString();
							App.currentSaleRequest.terminalId = parser.getValue(nameSaleRequest, "terminalId");
							App.currentSaleRequest.accountNo = parser.getValue(nameSaleRequest, "accountNo");
							App.currentSaleRequest.externalId = parser.getValue(nameSaleRequest, "externalId");
							App.currentSaleRequest.productId = parser.getValue(nameSaleRequest, "productId");
							App.currentSaleRequest.region = parser.getValue(nameSaleRequest, "region");
							App.currentSaleRequest.phone = parser.getValue(nameSaleRequest, "phone");
							App.currentSaleRequest.amount = parser.getValue(nameSaleRequest, "amount");
							App.currentSaleRequest.trnresponse = parser.getValue(nameSaleRequest, "trnresponse");
							App.currentSaleRequest.trntelcel = parser.getValue(nameSaleRequest, "trntelcel");
							App.currentSaleRequest.trndate = parser.getValue(nameSaleRequest, "trndate");
							App.currentSaleRequest.trntime = parser.getValue(nameSaleRequest, "trntime");
							App.currentSaleRequest.trnno = parser.getValue(nameSaleRequest, "trnno");
							App.currentSaleRequest.seller = parser.getValue(nameSaleRequest, "seller");

							if(App.currentSaleRequest.trnresponse.equals("--")) {

								App.currentSaleRequest.codigoRespuestaTelcel = Constants.RESPUESTA_INVALIDA;

							}else{

								App.currentSaleRequest.codigoRespuestaTelcel = Constants.getDescriptionTablaCodigosTELCEL(App.currentSaleRequest.trnresponse);	

								// Si App.currentSaleRequest.codigoRespuestaTelcel es vacio, lo mas probable es que nuestra base 
								// no contenga este codigo, por lo que se le mostrara al vendedor el codigo
								if(App.currentSaleRequest.codigoRespuestaTelcel.trim().length() <= 0){
									App.currentSaleRequest.codigoRespuestaTelcel = parser.getValue(nameSaleRequest, "trnresponse");
								}else{
									App.currentSaleRequest.codigoRespuestaTelcel = App.currentSaleRequest.trnresponse + "|" + App.currentSaleRequest.codigoRespuestaTelcel;
								}		
							}					

							showThanks();
					}
				}
			}
		}
			
		
	}
	
	private void sendSaleCheck() {

		// Only ticket and externalId are sent, so the status is looked up by the id
		// sendSaleRequest stored in App.currentTAE.
		connTeria = null;
		App.FaseTAE= Constants.StatusTAE.SALE_CHECK.ordinal();
		ParamsRequest = new ArrayList<NameValuePair>();

		ParamsRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsRequest.add(new BasicNameValuePair("externalId", App.currentTAE.ExternalId));

		
		connTeria = new ConnAsyncTask();

		connTeria.CurrentActivity = _this;		
		connTeria.ParamsRequest = ParamsRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebService;		
		connTeria.Method = getString(R.string.WEB_METHOD_SALE_CHECK);//string
		connTeria.TIME_OUT = Constants.TIME_SALE_CHECK;
		connTeria._CancelButton = true;

		pgbRequest = new ProgressDialog(_this);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_NOTIFICACION_FALLA_VENTA));
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_SALE_CHECK_WORKING));
		// Unlike the sale dialog, this one can be cancelled by the user.
		pgbRequest.setCancelable(true);//Esto es importante


		connTeria.pgbRequest = pgbRequest;			
		pgbRequest.show();		

		connTeria.sendRequest();
		
	}

	/**
	 * Parses a successful sale reply into a fresh App.currentSaleRequest, then opens Thanks. Any
	 * parse exception is shown as a message instead.
	 */
	private void validateSaleRequest(XMLParser parser, Element nameSaleRequest) {

		try{

			
			Message = parser.getValue(nameSaleRequest, "error").toString();

			if ((Message != null) && (Message.trim().length() != 0)) {
				validateTimeOutSession();				
			}else {	
				// The phase moves to SALE_CHECK before parsing. A later reply handled by
				// updateValue therefore takes the status-reply branch.
				App.FaseTAE = Constants.StatusTAE.SALE_CHECK.ordinal();
	
				App.currentSaleRequest = new SaleRequestResponse();
	
				App.currentSaleRequest.companyId = parser.getValue(nameSaleRequest, "companyId");
				App.currentSaleRequest.storeId = parser.getValue(nameSaleRequest, "storeId").toString();
				App.currentSaleRequest.terminalId = parser.getValue(nameSaleRequest, "terminalId");
				App.currentSaleRequest.accountNo = parser.getValue(nameSaleRequest, "accountNo");
				App.currentSaleRequest.externalId = parser.getValue(nameSaleRequest, "externalId");
				App.currentSaleRequest.productId = parser.getValue(nameSaleRequest, "productId");
				App.currentSaleRequest.region = parser.getValue(nameSaleRequest, "region");
				App.currentSaleRequest.phone = parser.getValue(nameSaleRequest, "phone");
				App.currentSaleRequest.amount = parser.getValue(nameSaleRequest, "amount");
				App.currentSaleRequest.trnresponse = parser.getValue(nameSaleRequest, "trnresponse");
				App.currentSaleRequest.trntelcel = parser.getValue(nameSaleRequest, "trntelcel");
				App.currentSaleRequest.trndate = parser.getValue(nameSaleRequest, "trndate");
				App.currentSaleRequest.trntime = parser.getValue(nameSaleRequest, "trntime");
				App.currentSaleRequest.trnno = parser.getValue(nameSaleRequest, "trnno");
				App.currentSaleRequest.seller = parser.getValue(nameSaleRequest, "seller");
	
				// "--" maps to Constants.RESPUESTA_INVALIDA. Any other code is looked up: a blank
				// description shows the raw code, and otherwise code and description are joined
				// with "|", as in "00|description".
				if(App.currentSaleRequest.trnresponse.equals("--")) {
	
					App.currentSaleRequest.codigoRespuestaTelcel = Constants.RESPUESTA_INVALIDA;
	
				}else{
	
					App.currentSaleRequest.codigoRespuestaTelcel = Constants.getDescriptionTablaCodigosTELCEL(App.currentSaleRequest.trnresponse);	
	
					// Si App.currentSaleRequest.codigoRespuestaTelcel es vacio, lo mas probable es que nuestra base 
					// no contenga este codigo, por lo que se le mostrara al vendedor el codigo
					if(App.currentSaleRequest.codigoRespuestaTelcel.trim().length() <= 0){
						App.currentSaleRequest.codigoRespuestaTelcel = parser.getValue(nameSaleRequest, "trnresponse");
					}else{
						App.currentSaleRequest.codigoRespuestaTelcel = App.currentSaleRequest.trnresponse + "|" + App.currentSaleRequest.codigoRespuestaTelcel;
					}		
				}					
				
				showThanks();
				
			}
				
	    }catch(Exception ex) {
			ShowMessage(ex.toString());
		}
	}

	/**
	 * Returns RESULT_OK to the caller with this activity's own launching Intent as data, then
	 * finishes.
	 */
	private void validateBack() {			
		Intent formActivity = getIntent();
		setResult(RESULT_OK, formActivity);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An App.SaleType of "tae" clears the top-up phone field. Any other value, including an
		// empty one, clears the products phone field.
		if (App.SaleType.equals("tae"))
			TiempoAire.etvPhonenumber.setText("");
		else
			Productos.etvPhonenumberProductos.setText("");

		// This screen closes right after Thanks returns, whatever its result.
		validateBack();
	}
	
	/**
	 * Builds "MOB", then the date string, then the account number, cut to at most 30 characters.
	 * The loop stops as soon as 30 characters are copied, which keeps the first 30. For example, a
	 * 14-character date and a 16-character account make 33 characters, and the last 3 account
	 * digits are dropped.
	 */
	public String getExternalId(String pAccountNo, Date date){
		String externalId;
		int maxLength = 30;
		
		externalId = "MOB" + StringUtils.currDateAsString(date) + pAccountNo;

		// limit the id to a max size of 30
		if(externalId.length() > maxLength){
			char[] ArrayExternalId = externalId.toCharArray();
			
			externalId = "";
			
			for (int i = 0; i < ArrayExternalId.length; i++) {
				externalId = externalId  + ArrayExternalId[i];
				if(externalId.length() >= maxLength)				
					return externalId;
			}
		}
		return externalId;
	}
}
