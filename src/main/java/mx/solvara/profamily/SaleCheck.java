/*
 * Shows the sales for one phone on one day. onCreate reads the extras "dateStart", "phone" and
 * "code" and sends the query at once through ConnAsyncTask. The reply reaches updateValue, which
 * checks the XML error element, cuts the rows out of the raw text, fills an HTML template per row
 * and loads the result into a WebView. The back key is ignored, so btnBack_click is the way out.
 */
package mx.solvara.profamily;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.StringUtils;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SaleCheck extends TeriaBase {
	
	public static String TAG = SaleCheck.class.getSimpleName();
	/**
	 * The date extra with its dashes removed, sent as both dateFrom and dateTo so the query covers
	 * a single day.
	 */
	private String dateStart;
	private String Telefono;

	private ConnAsyncTask connTeria;
	
	private List<NameValuePair> ParamsSoapRequest;
	private String Fecha;
	private String TipoVenta;
	
	private TextView txtFecha;
	private TextView txtNombre;
	private TextView txtUsuario;
	private TextView txtTipoVenta;
	
	private SaleCheck _this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_check);
		_this = this;
		Bundle params = this.getIntent().getExtras();
			
		Fecha = params.getString("dateStart");
		Telefono = params.getString("phone");
		// Needs at least three dash-separated parts, and only the first three are kept, so "A-B-C"
		// gives "ABC".
		String[] ArrayFecha = StringUtils.split(Fecha,"-");
		dateStart = ArrayFecha[0]+ArrayFecha[1]+ArrayFecha[2];
		
		txtFecha = (TextView) findViewById(R.id.txtFecha);
		txtNombre = (TextView) findViewById(R.id.txtNombre);
		txtUsuario = (TextView) findViewById(R.id.txtUsuario);
		txtTipoVenta = (TextView) findViewById(R.id.txtTipoVenta);
		// Status filter. "00" also adds a total row and the label "Exitosas"; any other value
		// shows "Todas".
		TipoVenta = params.getString("code");
		
		sendCheckBalance();
	}
	
	@Override
	public void onBackPressed() {
	}
	
	private void validateBack() {
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sale_check, menu);
		return true;
	}

    /**
     * Calls Vibrar with 100 and then finishes the activity.
     */
    public void btnBack_click(View view) {
    	_this.Vibrar(100);
    	validateBack();
    }

    public void sendCheckBalance(){
		
		ParamsSoapRequest = new ArrayList<NameValuePair>();
		ParamsSoapRequest.add(new BasicNameValuePair("ticket",App.currentLogin.Ticket));
		ParamsSoapRequest.add(new BasicNameValuePair("companyId",App.currentLogin.CompanyId));
		ParamsSoapRequest.add(new BasicNameValuePair("storeId",App.currentLogin.StoreId));
		ParamsSoapRequest.add(new BasicNameValuePair("acount",App.currentLogin.AccountNo));
		// The remaining filters are fixed values; only phone, status and the date come from the
		// extras.
		ParamsSoapRequest.add(new BasicNameValuePair("userId",""));
		ParamsSoapRequest.add(new BasicNameValuePair("region","0"));
		ParamsSoapRequest.add(new BasicNameValuePair("phone",Telefono));
		ParamsSoapRequest.add(new BasicNameValuePair("estatus",TipoVenta));
		ParamsSoapRequest.add(new BasicNameValuePair("dateFrom",dateStart));
		ParamsSoapRequest.add(new BasicNameValuePair("dateTo",dateStart));
		ParamsSoapRequest.add(new BasicNameValuePair("counter","false"));
		ParamsSoapRequest.add(new BasicNameValuePair("from","0"));
		ParamsSoapRequest.add(new BasicNameValuePair("size","0"));
    	ParamsSoapRequest.add(new BasicNameValuePair("order","0"));
		
		connTeria = new ConnAsyncTask();
		connTeria.CurrentActivity = _this;
		connTeria.ParamsRequest = ParamsSoapRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebServiceSaleQuery;
		connTeria.Method = getString(R.string.WEB_METHOD_QUERY_MY_SALE_DETAIL);
		connTeria.TIME_OUT = Constants.TIME_QUERY_MY_SALE_DETAIL;
		connTeria._CancelButton = true;
		// The user cannot cancel this dialog; updateValue dismisses it when the reply arrives.
		pgbRequest = new ProgressDialog(_this);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_CONSULTA_VENTAS));
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_VENTAS_WORKING));
		pgbRequest.setCancelable(false);							
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		connTeria.sendRequest();
	}
    
    @Override
    public void updateValue(String pValue) {
    	_this.pgbRequest.dismiss();
    	// A reply starting with "Exception:" is an error; the prefix is stripped and the rest is
    	// shown.
    	if (pValue.startsWith("Exception:")) {
			String s = pValue.substring("Exception:".length());
			_this.ShowMessage(s);
		} else {
			try {
				double total = 0;
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(pValue);
				NodeList nodeClient = doc.getElementsByTagName("xml");
				Element client = (Element) nodeClient.item(0);
				
				// A non-blank error element goes to validateTimeOutSession, and nothing is drawn.
				Message = parser.getValue(client, "error").toString();
				if (Message != null &&  Message.trim().length() != 0 ) {
					validateTimeOutSession();
				} else {
		        	String HtmlRowVentas = "";	
					
					String ResultXml = pValue;
					// Newlines are removed so the markers below match across lines. The rows start
					// after the 6-character marker "<row>0" and end before "</xml>". They are
					// split on "</row>" once every "<row>" has been dropped. A reply whose marker
					// is missing or sits at position 0 goes to the placeholder branch.
					ResultXml = StringUtils.replaceAll(ResultXml,"\n","");
					int indexRow = ResultXml.indexOf("<row>0");
					if(indexRow > 0){					
						ResultXml = ResultXml.substring(indexRow+6);
						indexRow =ResultXml.indexOf("</xml>");
						ResultXml = ResultXml.substring(0,indexRow);
						ResultXml = StringUtils.replaceAll(ResultXml,"<row>","");
						int i;
						String row;
						String[] ArrayResult = StringUtils.split(ResultXml,"</row>");
						int j=1;
						for(i=0;i<ArrayResult.length;i++){
							row = ArrayResult[i].trim();
							if(row.length()>0){
								row = StringUtils.replaceAll(row,"</col>","");
								// Values at indexes 2, 7, 8, 9 and 11 fill the row. A row with
								// fewer than 12 parts throws, and the outer catch shows the
								// exception.
								String[] ArrayValues = StringUtils.split(row,"<col>");
								String TemplateRow1Ventas = getString(R.string.TEMPLATE_WEB_VENTAS_ROW1);
								// User and name come from indexes 10 and 4 of piece 0 only, and
								// only when that piece is non-blank.
								if(i==0){
									txtUsuario.setText(ArrayValues[10]);
									txtNombre.setText(ArrayValues[4]);
								}
								// The colour follows the piece index i, while the number j counts
								// only non-blank rows from 1. With pieces 0 and 2 filled and piece
								// 1 blank, both rows get #D6D6D6 and are numbered 1 and 2.
								if(i % 2 == 0){
									TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_BG_COLOR_","#D6D6D6");
								}else{
									TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_BG_COLOR_","#EBEBEB");
								}
								TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_NO_",""+j);
								TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_HORA_",ArrayValues[2]);
								TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_TRN_",ArrayValues[7]);
								TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_TEL_",ArrayValues[8]);
								TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_MTO_",ArrayValues[9]);
								String codigo = ArrayValues[11];
								String descripcion = Constants.getDescriptionTablaCodigosTELCEL(codigo);
								// The status cell shows the code and its description joined by
								// "|".
								TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_STATUS_",codigo+"|"+descripcion);
								HtmlRowVentas += TemplateRow1Ventas;
								
								if(TipoVenta.equals("00")){									
									try{
										// A non-numeric amount adds nothing: "10", "x", "5"
										// gives 15.
										total += Double.parseDouble(ArrayValues[9]);
									}catch(Exception e){
									}
								}
								j++;
							}
						}
						
						// The total is a double concatenated as text, so amounts 10 and 5 show as
						// "15.0".
						if(TipoVenta.equals("00")){
							String RowTotales = getString(R.string.TEMPLATE_WEB_VENTAS_ROW_TOTALES);
							RowTotales = StringUtils.replaceFirst(RowTotales,"_MTO_TOTAL_",""+total);
							HtmlRowVentas += RowTotales;
							txtTipoVenta.setText("Exitosas");
						}else{
							txtTipoVenta.setText("Todas");
						}
						
						txtFecha.setText(Fecha);
					} else {
						txtTipoVenta.setText("---");
						txtUsuario.setText("---");
						txtNombre.setText("---");
						HtmlRowVentas = getEmtyHtmlRow();
					}				
					
					// The rows, or the placeholder row, replace _VENTAS_ in the page template.
					String HtmlVentas = getString(R.string.TEMPLATE_WEB_VENTAS);
					HtmlVentas = StringUtils.replaceFirst(HtmlVentas,"_VENTAS_",HtmlRowVentas);
					WebView webVentas = (WebView) findViewById(R.id.webVentas);
					webVentas.setVerticalScrollBarEnabled(false);
					// with a base URL the page is not read as a URL, so the rows' '#' colours stay in it
					webVentas.loadDataWithBaseURL(null,HtmlVentas,"text/html","utf-8",null);
				}
			} catch (Exception ex) {
				ShowMessage(ex.toString());
			}
		}

    }
    
    /**
     * Builds one row with "---" in every cell and the first background colour, used when the reply
     * has no rows.
     */
    private String getEmtyHtmlRow(){
    	String HtmlRowVentas = "";
		String TemplateRow1Ventas = getString(R.string.TEMPLATE_WEB_VENTAS_ROW1);
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_BG_COLOR_","#D6D6D6");
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_NO_","---");
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_HORA_","---");
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_TRN_","---");
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_TEL_","---");
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_MTO_","---");
		TemplateRow1Ventas = StringUtils.replaceFirst(TemplateRow1Ventas,"_STATUS_","---");
		HtmlRowVentas += TemplateRow1Ventas; 
    	return HtmlRowVentas;
    }

}
