/*
 * Entry screen that makes sure web service licences are stored before moving on to ActivationCode.
 * On creation it checks the LicencesWS table. If a row is stored it goes straight on; otherwise it
 * downloads the licence list through ConnHttpAsyncTask and receives the XML in updateValue. Each
 * WSLicencia entry is inserted into LicencesWS, and then ActivationCode is started with CLEAR_TOP.
 */
package mx.solvara.profamily;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torvirex.model.WSLicences;
import com.torvirex.utils.ConnHttpAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends TeriaBase {

	public static String TAG = MainActivity.class.getSimpleName();
	private MainActivity _this;
	private TextView lblVer;
	
	private List<NameValuePair> ParamsRequest;
	private ConnHttpAsyncTask connTeria;
	
	/**
	 * True while the licence request is pending. onBackPressed checks it to keep the screen open.
	 */
	private boolean isRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		_this = this;
		_this.initApp();
		App.currentActivity = this;
		validatePrefereces();
		App.isBackLogin = false;
		_this.isRequest = false;
	}
	
	@Override
	public void onBackPressed() {
		if(!_this.isRequest){
			finish();
		}
	}

	public void getValitorLicences(){
		
		ParamsRequest = 		new ArrayList<NameValuePair>();
		connTeria = 				new ConnHttpAsyncTask();
		connTeria.CurrentActivity = _this;
		connTeria.ParamsRequest = 	ParamsRequest;
		connTeria.NameSpace = 		App.NameSpace;
		connTeria.Host = 			getString(R.string.HOST_PREFERENCES);
		connTeria.Method = 			getString(R.string.WEB_METHOD_LICENCES);
		connTeria.TIME_OUT =		Constants.TIME_DOWNLOADING_LICENCES;
		connTeria._CancelButton =	true;

		pgbRequest = new ProgressDialog(_this);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_DOWNLOADING_VAL_LICENCES));
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_DOWNLOADING_VAL_LICENCES));
		pgbRequest.setCancelable(false);
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		connTeria.sendRequest();
	}

	@Override
	public void updateValue(String pValue) {
		_this.isRequest = false;
		_this.pgbRequest.dismiss();

		// 'Exception:' is ten characters long, so substring(10) leaves just the error text.
		if(pValue.startsWith("Exception:")){
			String s = pValue.substring(10);
			_this.ShowMessage(s);
		}else{
			try {
					XMLParser parser = new XMLParser(); 
					Document doc = parser.getDomElement(pValue);
					
					 Element client = (Element) doc.getElementsByTagName("MobilePreferencesApp").item(0);
					 
					 // Rows are read only when the first MobilePreferencesApp element reports
					 // TotalRows above zero. A missing element or a non-numeric count throws, and
					 // the catch below reports it.
					 if(Integer.parseInt(parser.getValue(client, "TotalRows").toString()) > 0){
						 NodeList nodePrefs = doc.getElementsByTagName("WSLicencia");
					
						 for (int i = 0; i<nodePrefs.getLength(); i++){
								Element prefs = (Element) nodePrefs.item(i);
								
								WSLicences currentWSLic 	= new WSLicences();
								// Label is parsed, but only prefix and WSLicence are stored;
								// WSLicence goes into the url column.
								currentWSLic.prefix 		= parser.getValue(prefs, "Prefix");
								currentWSLic.label 			= parser.getValue(prefs, "Label");
								currentWSLic.wslicence 		= parser.getValue(prefs, "WSLicence");
								AddRowWSLicence(currentWSLic);
						 }
						 
						 // Finishes this screen before starting ActivationCode, so MainActivity is
						 // gone once all licences are inserted.
						 finish();
						 Intent activationIntent = new Intent(getApplicationContext(), ActivationCode.class);
					     activationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					     startActivity(activationIntent);						 
						 
					 }else{
						 ShowMessage("Codigo Invalido");
					 }
			} catch (Exception e) {
				ShowMessage(e.toString());
			}
		}
	}
	
	private void AddRowWSLicence(WSLicences pWSLicences){
		String query = 	"INSERT INTO LicencesWS(" +
						"	prefix, " +
						"	url " +
						") VALUES " +
						"	( " +
						"		?, " +
						"		? " +
						"	);"; 
		
		App.sqlDB.openWriteMode();
		// Values are bound through placeholders, and the database is opened and closed for each
		// licence row.
		App.sqlDB.db.execSQL(query, new Object[] { pWSLicences.prefix, pWSLicences.wslicence });
		App.sqlDB.close();		
	}
	
	private void validatePrefereces(){
	
		// A result above zero is taken to mean licences are already stored, so ActivationCode
		// opens without a download.
		int id = getIdByTeble("LicencesWS", "id", " id > 0 ;");
		if(id > 0){
			finish();
			Intent codeActivity = new Intent(getApplicationContext(), ActivationCode.class);
			startActivity(codeActivity);
		}else{
			_this.isRequest = true;
			getValitorLicences();
		}
	}
}
