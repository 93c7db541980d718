/*
 * Shows the outcome of a prepaid sale held in App.currentTAE and App.currentSaleRequest, and lets
 * the user query again a sale whose result is still unknown. onCreate reads the extra named
 * "check" and passes it to BuildResults. BuildResults picks the verification layout when that
 * value is "check" and the result layout otherwise, then colors the screen green or yellow by the
 * response code. From the verification layout, sendSaleCheck sends the login ticket and external
 * id through ConnAsyncTask, and the reply comes back to updateValue, which rebuilds
 * App.currentSaleRequest and calls BuildResults again. Cancelling a verification writes the sale
 * to the VentasProceso table, and both that path and close leave through validateBack, which sets
 * App.FlagClearPhone and returns RESULT_OK.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirex.model.SaleRequestResponse;
import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class Thanks extends TeriaBase {
	public static String TAG = Thanks.class.getSimpleName();	
	/**
	 * Rebuilt on every sendSaleCheck call with exactly two pairs, ticket and externalId, then
	 * handed to the task.
	 */
	private List<NameValuePair> ParamsRequest;
	/**
	 * Replaced on every sendSaleCheck call; updateValue reads its code field, where a negative
	 * value means the request produced no usable reply.
	 */
	private ConnAsyncTask connTeria;
	/**
	 * Set to this in onCreate so the dialog listeners, the progress dialog and the reply handler
	 * all reach the same activity instance.
	 */
	private Thanks activity;	
	
	/**
	 * Holds the value of the extra named "check"; only the exact text "check" selects the
	 * verification layout.
	 */
	private String Type;	
	
    Button btnRegresar;
    protected Button btnVerificar;
    protected Button btnCancelarVerificacion;
    
    LinearLayout llBackground;    
    RelativeLayout relativeBackgroud;
    
    TextView lblPhonenumber, txvPhonenumber;  
    TextView lblEstatusTransaccion, txvEstatusTransaccion;
    TextView lblProducto, txvProducto;
    TextView lblTrnTelcel, txvTrnTelcel;
    TextView lblTiempoTransaccion, txvTiempoTransaccion;
    TextView lblFechaHora, txvFechaHora;
    
    ImageView imvEstatusTrn;
    
    static String phonenumber;
    static String codRetorno;
    static String descMensaje;
    static String trnTelcel;
    static String tiempoTransaccion;
    static String fechaHora;
    static String descProducto;
    
    /**
     * Chosen in BuildResults from trnresponse and applied to both backgrounds and to every label
     * and value view.
     */
    int backColor;
    int foreColor;
	private TextView lblVer;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indicando Actividad actual
        activity = this;
        
        //Obteniendo Parametros de la Activity
        Bundle paramsActivity = getIntent().getExtras();
        // With no extras no layout is set at all, so a caller must always pass the "check" extra
        // for anything to be shown.
        if (paramsActivity != null) { 
    		Type = paramsActivity.getString("check");
        	BuildResults(Type);
        }
    }
    
    /**
     * Called from onCreate and again from updateValue after each verification reply; each call
     * replaces the content view and looks up every view field again, so references from the
     * previous layout are dropped. "check" gives the layout with verify and cancel buttons, and
     * any other value gives the layout with only the back button.
     */
    private void BuildResults(String pType){
        if (pType.equals("check")) {
            setContentView(R.layout.activity_verificar_venta);
            //Obteniendo los botones de la vista
            btnVerificar = (Button) findViewById(R.id.btnVerificar);
            btnCancelarVerificacion = (Button) findViewById(R.id.btnCancelarVerificacion);  
            
            //Agregando los label de la pantalla
            txvPhonenumber = (TextView) findViewById(R.id.tvwPhonenumber);
            txvEstatusTransaccion = (TextView) findViewById(R.id.tvwEstatusTransaccion);
            txvProducto = (TextView) findViewById(R.id.tvwProducto);
            txvTrnTelcel = (TextView) findViewById(R.id.tvwTrnTelcel);
            txvTiempoTransaccion = (TextView) findViewById(R.id.tvwTiempoTransaccion);
            txvFechaHora = (TextView) findViewById(R.id.tvwFechaHora); 
            lblPhonenumber = (TextView) findViewById(R.id.lblPhonenumber);
            lblEstatusTransaccion = (TextView) findViewById(R.id.lblEstatusTransaccion);
            lblProducto = (TextView) findViewById(R.id.lblProducto);
            lblTrnTelcel = (TextView) findViewById(R.id.lblTrnTelcel);
            lblTiempoTransaccion = (TextView) findViewById(R.id.lblTiempoTransaccion);
            lblFechaHora = (TextView) findViewById(R.id.lblFechaHora); 
            llBackground = (LinearLayout) findViewById(R.id.llBackground);
            relativeBackgroud = (RelativeLayout) findViewById(R.id.relativeBackgroud);
            imvEstatusTrn = (ImageView) findViewById(R.id.imvEstatusTrn);	
    	 				
    		//Obteniendo registros del objeto currentTAE y currentSaleRequest con base a la actualizacion al momento de hacer la venta //
    		txvPhonenumber.setText(App.currentTAE.Phone);
    		txvEstatusTransaccion.setText(App.currentSaleRequest.codigoRespuestaTelcel);
    		txvProducto.setText(App.currentTAE.Description);
    		txvTrnTelcel.setText(App.currentSaleRequest.trntelcel);
    		txvTiempoTransaccion.setText(App.currentSaleRequest.trndate);
    		txvFechaHora.setText(App.currentSaleRequest.trntime);
    		
	        Resources res = getResources(); 
    		Drawable buttonStyle;
			int image;
            // Only the code "00" gets the green palette, rgb(0, 153, 51) with white text and the
            // success image. Any other code, including the "--" that keeps a sale in verification,
            // gets yellow rgb(255, 204, 0) with black text.
            if (App.currentSaleRequest.trnresponse.equals("00")){
                backColor = Color.rgb(0, 153, 51);
                foreColor = Color.WHITE;
    			image = R.drawable.img_transaccion_exitosa;
	            buttonStyle = res.getDrawable( R.drawable.greenbuttonstyle);
            }else{                
                backColor = Color.rgb(255, 204, 0);
                foreColor = Color.BLACK;      
    			image = R.drawable.img_transaccion_noexitosa;
	            buttonStyle = res.getDrawable( R.drawable.yellowbuttonstyle);
            }       	
      
            llBackground.setBackgroundColor(backColor);    
    		relativeBackgroud.setBackgroundColor(backColor);
    		
    		lblPhonenumber.setTextColor(foreColor);
    		lblEstatusTransaccion.setTextColor(foreColor);
            lblProducto.setTextColor(foreColor);
            lblTrnTelcel.setTextColor(foreColor);
            lblTiempoTransaccion.setTextColor(foreColor);
            lblFechaHora.setTextColor(foreColor);
 
            txvPhonenumber.setTextColor(foreColor);
            txvEstatusTransaccion.setTextColor(foreColor);
            txvProducto.setTextColor(foreColor);
            txvTrnTelcel.setTextColor(foreColor);
            txvTiempoTransaccion.setTextColor(foreColor);
            txvFechaHora.setTextColor(foreColor);   

    		imvEstatusTrn.setImageResource(image);    
    		// The verify and cancel buttons share the one drawable picked by the response code
    		// above.
    		btnVerificar.setBackgroundDrawable(buttonStyle);   
    		btnCancelarVerificacion.setBackgroundDrawable(buttonStyle);   
        }else{
            // The result layout has no verify or cancel buttons; btnVerificar and
            // btnCancelarVerificacion are not looked up here.
            setContentView(R.layout.activity_thanks);
            //Obteniendo los botones de la vista
            btnRegresar = (Button) findViewById(R.id.btnRegresar);  
                              
            //Agregando los label de la pantalla
            txvPhonenumber = (TextView) findViewById(R.id.tvwPhonenumber);
            txvEstatusTransaccion = (TextView) findViewById(R.id.tvwEstatusTransaccion);
            txvProducto = (TextView) findViewById(R.id.tvwProducto);
            txvTrnTelcel = (TextView) findViewById(R.id.tvwTrnTelcel);
            txvTiempoTransaccion = (TextView) findViewById(R.id.tvwTiempoTransaccion);
            txvFechaHora = (TextView) findViewById(R.id.tvwFechaHora); 
            lblPhonenumber = (TextView) findViewById(R.id.lblPhonenumber);
            lblEstatusTransaccion = (TextView) findViewById(R.id.lblEstatusTransaccion);
            lblProducto = (TextView) findViewById(R.id.lblProducto);
            lblTrnTelcel = (TextView) findViewById(R.id.lblTrnTelcel);
            lblTiempoTransaccion = (TextView) findViewById(R.id.lblTiempoTransaccion);
            lblFechaHora = (TextView) findViewById(R.id.lblFechaHora); 
            llBackground = (LinearLayout) findViewById(R.id.llBackground);
            relativeBackgroud = (RelativeLayout) findViewById(R.id.relativeBackgroud);
            imvEstatusTrn = (ImageView) findViewById(R.id.imvEstatusTrn);	    	 				
    		
    		//Obteniendo registros del objeto currentTAE y currentSaleRequest con base a la actualizacion al momento de hacer la venta //
    		txvPhonenumber.setText(App.currentTAE.Phone);
    		txvEstatusTransaccion.setText(App.currentSaleRequest.codigoRespuestaTelcel);
    		txvProducto.setText(App.currentTAE.Description);
    		txvTrnTelcel.setText(App.currentSaleRequest.trntelcel);
    		txvTiempoTransaccion.setText(App.currentSaleRequest.trndate);
    		txvFechaHora.setText(App.currentSaleRequest.trntime);
    		
	        Resources res = getResources(); 
    		Drawable buttonStyle;
			int image;
            // Same rule as in the verification branch: "00" is green with white text, anything
            // else is yellow with black text.
            if (App.currentSaleRequest.trnresponse.equals("00")){
                backColor = Color.rgb(0, 153, 51);
                foreColor = Color.WHITE;
    			image = R.drawable.img_transaccion_exitosa;
	            buttonStyle = res.getDrawable( R.drawable.greenbuttonstyle);
            }else{                
                backColor = Color.rgb(255, 204, 0);
                foreColor = Color.BLACK;      
    			image = R.drawable.img_transaccion_noexitosa;
	            buttonStyle = res.getDrawable( R.drawable.yellowbuttonstyle);
            }       	
      
            llBackground.setBackgroundColor(backColor);    
    		relativeBackgroud.setBackgroundColor(backColor);
    		
    		lblPhonenumber.setTextColor(foreColor);
    		lblEstatusTransaccion.setTextColor(foreColor);
            lblProducto.setTextColor(foreColor);
            lblTrnTelcel.setTextColor(foreColor);
            lblTiempoTransaccion.setTextColor(foreColor);
            lblFechaHora.setTextColor(foreColor);
 
            txvPhonenumber.setTextColor(foreColor);
            txvEstatusTransaccion.setTextColor(foreColor);
            txvProducto.setTextColor(foreColor);
            txvTrnTelcel.setTextColor(foreColor);
            txvTiempoTransaccion.setTextColor(foreColor);
            txvFechaHora.setTextColor(foreColor);   

    		imvEstatusTrn.setImageResource(image);    
    		btnRegresar.setBackgroundDrawable(buttonStyle);       	        
        }

		// Runs after either branch, so both layouts must contain a view with the id lblVer.
		lblVer = (TextView) findViewById(R.id.lblVer);
		
		// Joins the lbl_ver string, App.AppVersion and the lbl_date_publish string with single
		// spaces.
		lblVer.setText(getString(R.string.lbl_ver) + " " + App.AppVersion + " " + getString(R.string.lbl_date_publish));
    }    
    
    /**
     * With the back key doing nothing, the screen closes only through validateBack, reached from
     * close or from the confirmed cancel dialog, so the clear-phone flag and RESULT_OK are always
     * set on exit.
     */
    @Override
    public void onBackPressed() {
        //nada
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_thanks, menu);
        return true;
    }
    
    /**
     * Starts a new verification request; the outcome arrives later in updateValue, not here.
     */
    public void btnVerificar_click (View view){
    	sendSaleCheck();
    }
    
    /**
     * Asks for confirmation before storing the sale as unresolved; choosing "No" only dismisses
     * the dialog and the screen stays open.
     */
    public void btnCancelarVerificacion_click (View view){
		//Mostrando Dialogo de Confirmacion
		AlertDialog.Builder dlgConfirm = new AlertDialog.Builder( activity);
		dlgConfirm.setIcon(android.R.drawable.ic_dialog_alert);
		dlgConfirm.setTitle( getString( R.string.TITLE_CONFIRM));
		dlgConfirm.setMessage( R.string.MESSAGE_CANCEL_SALE_CHECK);
		
		dlgConfirm.setPositiveButton("Si", 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Guardando venta fallida en BD
						App.sqlDB.openWriteMode();
						// Ten columns receive nine bound values: Description is written as the
						// literal '' while Label gets App.currentTAE.Description and Fecha gets
						// the sale's trndate.
						String query = "INSERT INTO VentasProceso (" +
								"\tStoreId, "+
								"\tAccountNo, "+
								"\tExternalId, "+
								"\tProductId, "+
								"\tAmount, "+
								"\tPhone, "+
								"\tError, "+
								"\tDescription, "+
								"\tLabel, "+
								"\tFecha ) " +
								"VALUES( " +
								"+\t?," +
								"\t?," +
								"\t?," +
								"\t?, " +
								"\t?," +
								"\t?, " +
								"\t?, " +
								"\t'', " +
								"\t?, " +
								"\t? );";
						// The order here must match the placeholders above. Every value passes
						// through String.valueOf, so a null field is stored as the text "null"
						// rather than as SQL NULL.
						Object[] values = new Object[] {
								String.valueOf(App.currentSaleRequest.storeId),
								String.valueOf(App.currentSaleRequest.accountNo),
								String.valueOf(App.currentSaleRequest.externalId),
								String.valueOf(App.currentSaleRequest.productId),
								String.valueOf(App.currentSaleRequest.amount),
								String.valueOf(App.currentSaleRequest.phone),
								String.valueOf(App.currentSaleRequest.Error),
								String.valueOf(App.currentTAE.Description),
								String.valueOf(App.currentSaleRequest.trndate)
						};
						// The database is opened for writing just before this insert and closed
						// right after it.
						App.sqlDB.db.execSQL(query, values);
						App.sqlDB.close();
					 
						//Cerrando Actividad
						validateBack();
					}

				})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
    }   
	
	//Metodo que realiza la peticion de verificacion al WebService
	private void sendSaleCheck(){
		// The previous task is dropped; a fresh ConnAsyncTask is built for every check.
		connTeria = null;
		
		// Records SALE_CHECK, by its ordinal, in App.FaseTAE before the request goes out.
		App.FaseTAE = Constants.StatusTAE.SALE_CHECK.ordinal(); 
		
		//Colocando los parametros a la peticion
		ParamsRequest = new ArrayList<NameValuePair>();
		// The request carries only the login ticket and the external id of the sale being
		// verified.
		ParamsRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsRequest.add(new BasicNameValuePair("externalId", App.currentTAE.ExternalId));
		
		connTeria = new ConnAsyncTask();
		connTeria.CurrentActivity = activity;
		connTeria.ParamsRequest = ParamsRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebService;
		connTeria.Method = getString(R.string.WEB_METHOD_SALE_CHECK); 
		// The task gets the TIME_SALE_CHECK timeout; when it runs out, updateValue sees code -2.
		connTeria.TIME_OUT = Constants.TIME_SALE_CHECK;
		connTeria._CancelButton = true;
		
		//Negociando Progress bar
		pgbRequest = new ProgressDialog(activity);
		pgbRequest.setTitle(activity.getString(R.string.TITLE_NOTIFICACION_FALLA_VENTA));
		pgbRequest.setMessage(activity.getString(R.string.MESSAGE_SALE_CHECK_WORKING));
		// Not cancelable, so the user waits until updateValue dismisses it when the reply arrives.
		pgbRequest.setCancelable(false);
		
		// The task receives the dialog it runs under; updateValue dismisses it first thing.
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();	
		
		// Sent only after the dialog is showing; the reply is delivered to updateValue.
		connTeria.sendRequest();			
	}

    //Definiendo el comportamiento al cerrar la activity
    public void close (View view){
        // The back button in the result layout leaves through the same path as a confirmed cancel.
        validateBack();
    }
    
    //Validando el retroseso de Actividad  
    private void validateBack(){
		//Colocando bandera para indicar que se debe borrar el numero de la vista principal
		App.FlagClearPhone = "true";
		//Cerrando Actividad
		Intent formActivity = getIntent();
		
		// Returns the same intent that started this screen, with RESULT_OK, before finishing.
		setResult(RESULT_OK, formActivity);
		finish();     
    }
    
	//Metodo que se llama despues de terminar la peticion del WebService
	@Override
	public void updateValue(String pValue) {
		// Dismissed before any branch, so the early return after a parse failure also leaves no
		// dialog on screen.
		pgbRequest.dismiss();
		XMLParser parser = new XMLParser();
		
		//Validando si hubo excepcion
		if (activity.connTeria.code < 0) {

			//Validando excepcion de TimeOut
			if( activity.connTeria.code == -2){
				// A negative code means no reply: -2 is shown as a timeout, -3 as a connection
				// problem, and any other negative value as a general request error.
				activity.ShowMessage( "Tiempo de espera agotado para la petici\ufffdn");
			}
			else{
				//Validando excepcion de conexion
				if( activity.connTeria.code == -3){
					activity.ShowMessage( "Hay problemas de conexi\ufffdn para realizar la petici\ufffdn");
				}
				else{
					activity.ShowMessage( "Error al hacer la petici\ufffdn");
				}
			}
		} else {
			//Validando si el valor es una excepcion
			if (pValue.startsWith("Exception:")) {
				// 10 is the length of "Exception:", so a reply "Exception: bad ticket" shows " bad
				// ticket", keeping the leading space.
				String s = pValue.substring(10);
				activity.ShowMessage(s);
			} else {

		        Element objSaleCheck;
		        try {
		        	// Only the first element named xml is read; its error child decides whether
		        	// the reply describes a sale or a failure.
		        	objSaleCheck = (Element) parser.getDomElement( pValue ).getElementsByTagName( "xml" ).item( 0 );
		        	Message = parser.getValue(objSaleCheck, "error").toString();
		        } catch (Exception ex) {
		        	// a reply that does not parse is shown, and the screen stays as it is
		        	activity.ShowMessage(ex.toString());
		        	return;
		        }
				// An empty or blank error means the reply carries the sale; any other error text
				// goes to validateTimeOutSession and the screen is left as it is.
				if (Message == null || Message.trim().length() == 0) {
					//Asignando Objeto de Venta con respuesta obtenida desde WS
					App.currentSaleRequest = new SaleRequestResponse();
					App.currentSaleRequest.companyId = parser.getValue(objSaleCheck, "companyId");
					App.currentSaleRequest.storeId = parser.getValue(objSaleCheck, "storeId").toString(); 
					App.currentSaleRequest.terminalId = parser.getValue(objSaleCheck, "terminalId");
					App.currentSaleRequest.accountNo = parser.getValue(objSaleCheck, "accountNo"); 
					App.currentSaleRequest.externalId = parser.getValue(objSaleCheck, "externalId");
					App.currentSaleRequest.productId = parser.getValue(objSaleCheck, "productId");
					App.currentSaleRequest.region = parser.getValue(objSaleCheck, "region");
					App.currentSaleRequest.phone = parser.getValue(objSaleCheck, "phone");
					App.currentSaleRequest.amount = parser.getValue(objSaleCheck, "amount");
					App.currentSaleRequest.trnresponse = parser.getValue(objSaleCheck, "trnresponse");
					App.currentSaleRequest.trntelcel = parser.getValue(objSaleCheck, "trntelcel");
					App.currentSaleRequest.trndate = parser.getValue(objSaleCheck, "trndate");
					App.currentSaleRequest.trntime = parser.getValue(objSaleCheck, "trntime");
					App.currentSaleRequest.trnno = parser.getValue(objSaleCheck, "trnno");
					App.currentSaleRequest.seller = parser.getValue(objSaleCheck, "seller");

					// "--" means the sale is still unresolved: the status is set to
					// RESPUESTA_INVALIDA and the verification layout is built again, so the user
					// can retry or cancel.
					if(App.currentSaleRequest.trnresponse.equals("--")){
						App.currentSaleRequest.codigoRespuestaTelcel = Constants.RESPUESTA_INVALIDA;
						activity.BuildResults("check");
					}
					else{
						//Obtenemos el codigo de error de WS de Telcel
						App.currentSaleRequest.codigoRespuestaTelcel = Constants.getDescriptionTablaCodigosTELCEL(App.currentSaleRequest.trnresponse);
						//Si no se encontro ninguna descripcion se asigna lo retornado por el WS
						if(App.currentSaleRequest.codigoRespuestaTelcel.trim().length() <= 0){
							//Colocando el codigo sin descripcion
							App.currentSaleRequest.codigoRespuestaTelcel = parser.getValue(objSaleCheck, "trnresponse");
						}
						else{
							//Añadiendo a la descripcion encontrada el codigo de error
							App.currentSaleRequest.codigoRespuestaTelcel = App.currentSaleRequest.trnresponse + "|" + App.currentSaleRequest.codigoRespuestaTelcel;
						}	
		
						// Switches to the result layout with the back button. For a code "05"
						// whose table description is D, the status shown is "05|D"; with no
						// description it is just "05".
						activity.BuildResults("");
					}
				} else {
					// Used when the error text is not empty; no layout change happens on this
					// path.
					validateTimeOutSession();
				}
			}
		}		
	}
}
