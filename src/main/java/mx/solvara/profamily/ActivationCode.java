/*
 * Handles activation: it turns a licence code and an optional 10-digit phone number into a set of
 * mobile preferences stored on the device. On create it first checks the local Preferences table,
 * and if a row exists it loads the rows into App's static fields and opens Teria. Otherwise the OK
 * button validates the form and chooses the licence service: a fixed endpoint for five special
 * codes, or a URL looked up in LicencesWS by the code's first letter. It then sends an async
 * request. updateValue parses the MobilePreferences XML reply, applies and stores each Preference,
 * may download an icon, and opens Teria. setPreferencesMobile is the step shared by the stored
 * path and the fresh path.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvirex.model.Preference;
import com.torvirex.utils.ConnHttpAsyncTask;
import com.torvirex.utils.FileIOManager;
import com.torvirex.utils.ImageManager;
import com.torvirex.utils.StringUtils;
import com.torvirex.utils.XMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivationCode extends TeriaBase {

	public static String TAG = ActivationCode.class.getSimpleName();

	/**
	 * Self reference used for views, dialogs and vibration, and handed to the connection task as
	 * its CurrentActivity.
	 */
	private ActivationCode activity;
	private ConnHttpAsyncTask connTeria;
	private EditText txtActivationCode;
	private EditText txtPhoneNumber;
	/**
	 * Rebuilt from scratch for every request, so values from an earlier attempt never carry over.
	 */
	private List<NameValuePair> ParamsRequest;
	private TextView lblVer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation_code);
		
		
		activity = this;
		txtActivationCode = (EditText)activity.findViewById(R.id.txtActivationCode);
		txtPhoneNumber = (EditText)activity.findViewById(R.id.txtPhoneNumber);
		App.currentActivity = this;
		// Runs before the rest of the setup, so when Teria is started here this activity still
		// finishes building its own views.
		validatePrefereces();
		
		
		lblVer = (TextView)activity.findViewById(R.id.lblVer);
		lblVer.setText(getString(R.string.lbl_ver) +" "+App.AppVersion+" "+getString(R.string.lbl_date_publish));
		// Cleared here because onResume finishes this screen whenever the flag is true.
		App.isBackLogin = false;
		// Prefills the phone field from the shared App.PhoneNumber, which initSmartApp sets to an
		// empty string.
		txtPhoneNumber.setText(App.PhoneNumber);
		
		 txtPhoneNumber.addTextChangedListener(new TextWatcher() {

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count,
                             int after) {

             }

             float precio_form = 0.0f;

             @Override
             public void afterTextChanged(Editable s) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before,
                             int count) {
                	 // The threshold of 10 matches the exact trimmed length that validateForm
                	 // requires, so the keyboard is hidden again on every change once the number
                	 // is complete or longer.
                	 if(s.length() >= 10 ){
		                 setUpdateValue(s.toString());
                	 }
             }

             // Ignores pValue and only hides the soft keyboard from the currently focused view.
             private void setUpdateValue(String pValue) {

                     // hide Keyboard
                 InputMethodManager inputManager = (InputMethodManager) activity
                 .getSystemService(Context.INPUT_METHOD_SERVICE);

	                 inputManager.hideSoftInputFromWindow(activity
	                .getCurrentFocus().getWindowToken(),
	                		InputMethodManager.HIDE_NOT_ALWAYS);
            
                           
             }

		 });
	}

	/**
	 * Left empty so the back key does nothing; Cancel is the way out of this screen.
	 */
	@Override
	public void onBackPressed ()
	{
	}

	public void btnOk_Click(View view){
		
		getPreferences();
		
	}
	
	public void btnCancel_Click(View view){
		super.finish();
		finish();
	}
	
	/**
	 * Returns the literal "true" when the form is valid, or else the message to show. The phone is
	 * optional: an empty field counts as valid, but any other value must be exactly 10 characters
	 * after trimming, so "55123" gets the phone message. The code check trims first, so "   "
	 * counts as missing.
	 */
	private String validateForm()
	{
		String response = new String();
		
		if (txtActivationCode.getText().toString().trim().length() <= 0)
		{
			response = "Por favor introduzca su licencia";
			txtActivationCode.requestFocus();
		}else if (txtPhoneNumber.getText().toString().isEmpty()){
			
			response = "true";
			
		}else
		if (txtPhoneNumber.getText().toString().trim().length() != 10  )
		{					
			response = "Por favor introduzca su n\uFFFDmero de tel\uFFFDfono";
			txtPhoneNumber.requestFocus();
			
		}else{
			
				response = "true";
				
		}
		
		return response;
	}
	
	/**
	 * Validates the form, builds the licence request, shows a progress dialog and sends the
	 * request; the reply is handled in updateValue.
	 */
	public void getPreferences ()
	{
		
		activity.Vibrar(100);
		
		String msg = validateForm();
		
		if(msg.equals("true"))
		{
		
			String Url = new String();
			String WebMethod = new String();
			String prefix = txtActivationCode.getText().toString().trim();
			
			// These five exact codes skip the LicencesWS lookup and use the fixed endpoint below.
			if(!prefix.equals("CODECENCEL") && !prefix.equals("CODETPH") && !prefix.equals("CODEMAGNA")  && !prefix.equals("CODEDEV") && !prefix.equals("CODEPHONECARD")  ) {			
			
				// Only the first character of the trimmed code is used, upper-cased, as the lookup
				// key. For example "a123" queries prefix 'A'. A stored value such as "Host?Method"
				// splits into Url "Host" and WebMethod "Method".
				prefix = txtActivationCode.getText().toString().trim().substring(0,1);
				String[] ArraySplitUrl = StringUtils.split(getFieldInTable("url","LicencesWS","prefix='"+prefix.toUpperCase()+"'"),"?");
				Url = ArraySplitUrl[0];
				// With no "?" in the stored value, the method name is left empty.
				WebMethod = ArraySplitUrl.length > 1 ? ArraySplitUrl[1] : "";
				
			
			}else {
				
				Url = "http://licences.example/WSLicencesDEV/Licences.asmx";
				WebMethod = "getLicence";
			
			}
			
			// An empty URL means no usable service for this code, so the licence is reported
			// invalid and nothing is sent.
			if (Url.trim().length()>0)
			{
				ParamsRequest = new ArrayList<NameValuePair>();
				// The code is sent as typed, not trimmed, while the lookup prefix above came from
				// the trimmed text.
				ParamsRequest.add(new BasicNameValuePair("NIP", txtActivationCode.getText().toString()));
				ParamsRequest.add(new BasicNameValuePair("Device", "android"));
				ParamsRequest.add(new BasicNameValuePair("Phone", txtPhoneNumber.getText().toString()));
				ParamsRequest.add(new BasicNameValuePair("App", getString(R.string.PARAM_APP)));
				ParamsRequest.add(new BasicNameValuePair("IMEI", App.IMEI));
			
				connTeria = new ConnHttpAsyncTask();
				connTeria.CurrentActivity 	= activity;
				connTeria.ParamsRequest 	= ParamsRequest;
				connTeria.NameSpace 		= App.NameSpace;
				connTeria.Host 				= Url;
				connTeria.Method 			= WebMethod;
				connTeria.TIME_OUT 			= 30;
				connTeria._CancelButton		= true;
				
				// The dialog cannot be cancelled by the user, and updateValue dismisses it first
				// thing, so it must exist before the reply arrives.
				pgbRequest					= new ProgressDialog(activity);
				pgbRequest.setTitle(activity.getString(R.string.TITLE_PREFERENCES));
				pgbRequest.setMessage(activity.getString(R.string.MESSAGE_PREFERENCES_WORKING));
				pgbRequest.setCancelable(false);
				connTeria.pgbRequest 		= pgbRequest;
				
				pgbRequest.show();
				connTeria.sendRequest();
			}
			else{
				ShowMessage(getString(R.string.MESSAGE_INVALID_LICENCE));
			}
		}
		else{
			// Shows the validation message and forces the keyboard open for the field that
			// validateForm focused.
			activity.ShowMessage(msg);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	@Override
	public void updateValue(String pValue) {
		
		// Dismissed before any parsing, so the dialog closes whatever the outcome.
		activity.pgbRequest.dismiss();
		
		// "Exception:" is 10 characters long, so substring(10) leaves only the error text.
		// Processing then continues with that text instead of returning.
		if (pValue.startsWith("Exception:"))
		{
			pValue = pValue.substring(10);
			activity.ShowMessage(pValue);
		}
		
		// An HTML page instead of XML is treated as an invalid licence.
		if(pValue.toLowerCase().startsWith("<html>"))
		{
			ShowMessage(getString(R.string.MESSAGE_INVALID_LICENCE));
		}else
		{
		
			try
			{
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(pValue);
			
				NodeList nodeClient = doc.getElementsByTagName("MobilePreferences");
				Element client = (Element) nodeClient.item(0);
				
				// A non-numeric Provider throws NumberFormatException, which the catch below shows
				// as a message.
				int ClienteId = Integer.parseInt(parser.getValue(client, "Provider").toString());
				String NIP     = parser.getValue(client, "NIP").toString() ;
	
				// A Provider above zero marks the licence as valid; zero or a negative value
				// reports it invalid.
				if(ClienteId > 0)
				{
					
					NodeList nl = doc.getElementsByTagName("Preference");
		        
			        for(int i = 0; i < nl.getLength(); i++) 
			        {
			        	Preference currentPref = new Preference();
			        	Element e = (Element) nl.item(i);
			        	
			        	currentPref.pref_code = parser.getValue(e, "PreferenceCode").toString();
			        	currentPref.pref_value = parser.getValue(e, "PreferenceValue").toString();
			        	currentPref.pref_desc = parser.getValue(e, "PreferenceDescription").toString();
			        	currentPref.id_clte = ClienteId;
			        	currentPref.nip = NIP;
			        	// Numbered from 1 in reply order. AddRowPreference does not insert this
			        	// id, so the table assigns its own.
			        	currentPref.id = i + 1;
			        	
			        	App.ActivationCode = NIP;
			        	// Each preference updates App's fields before it is saved, so the services
			        	// are usable right away without reloading from the table.
			        	setPreferencesMobile(currentPref);
			        	AddRowPreference(currentPref);
			        	
			        }
			        
					String StoragePath = Environment.getExternalStorageDirectory()+ "/"+getString(R.string.URL_INTERNAL_STORAGE_IMG);
					String res = null;
					// The icon is downloaded only if StoragePath+ImageKey, once resolved, stays
					// inside the storage folder. A key with "../" that escapes the folder is
					// skipped, and res then stays null.
					if (isInStorageFolder(StoragePath, StoragePath+App.ImageKey))
						res = downloadIconApplication(App.UrlIcoApp + App.ImageKey, StoragePath+App.ImageKey);
					Log.i(TAG, "Download["+App.UrlIcoApp+"]:"+res);
					
					Log.i(TAG, "Saved["+App.UrlIcoApp+"]:"+res);
					
		        	// Teria is opened only after every preference has been applied and stored.
		        	Intent homeActivity = new Intent(getApplicationContext(), Teria.class);
		            startActivity(homeActivity); 
				}else
				{
					ShowMessage(getString(R.string.MESSAGE_INVALID_LICENCE));
				}
			}catch(Exception e)
			{
				ShowMessage(e.toString());
			}
		}
		
	}
	
	/**
	 * Maps a preference code onto the matching App field. Unknown codes are ignored, and when a
	 * code repeats, the last value wins. Both the stored path (LoadPreferences) and the fresh path
	 * (updateValue) call this.
	 */
	private void setPreferencesMobile(Preference pPreference)
	{
		
		if(pPreference.pref_code.equals("url_ws_sale_query"))
			App.UrlWebServiceSaleQuery = pPreference.pref_value;
		else if(pPreference.pref_code.equals("url_ws_login"))
			App.UrlWebServiceSecurity = pPreference.pref_value;
		else if(pPreference.pref_code.equals("url_ws_action"))
			App.UrlWebService = pPreference.pref_value;
		else if(pPreference.pref_code.equals("url_ws_query"))
			App.UrlWebServiceQuery = pPreference.pref_value;
		else if(pPreference.pref_code.equals("url_ws_catalogs"))
			App.UrlWebServiceCatalogs = pPreference.pref_value;
		else if(pPreference.pref_code.equals("name_space"))
			App.NameSpace 	= pPreference.pref_value;
		else if(pPreference.pref_code.equals("label_version"))
			App.LABEL_VERSION = pPreference.pref_value;
		else if(pPreference.pref_code.equals("type_mobile"))
			App.TypeMobile = pPreference.pref_value;
		else if(pPreference.pref_code.equals("app_mobile"))
			App.AppMobile = pPreference.pref_value;
		else if(pPreference.pref_code.equals("prefix"))
			App.Prefix = pPreference.pref_value;
		else if(pPreference.pref_code.equals("app_path"))
			App.UrlIcoApp = pPreference.pref_value;
		else if(pPreference.pref_code.equals("cve_img"))
			App.ImageKey = pPreference.pref_value;
	}

	/**
	 * Inserts one row with bound parameters and opens and closes the database for each preference.
	 */
	private void AddRowPreference(Preference pPreference)
	{
		String query = "INSERT INTO Preferences( "+
				"		id_clte, "+
				"		nip, "+
				"		pref_code, "+
				"		pref_value, "+
				"		pref_desc "+
				"	) "+
				"	VALUES "+
				"		(?,		 ?,		 ?,		 ?,		 ? );";

		App.sqlDB.openWriteMode();
		App.sqlDB.db.execSQL(query, new Object[] { pPreference.id_clte, pPreference.nip, pPreference.pref_code, pPreference.pref_value, pPreference.pref_desc });
		App.sqlDB.close();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Set to true elsewhere when the flow should return to login, so this screen closes itself
		// on resume.
		if(App.isBackLogin)
		{
			super.finish();
			finish();
		}
	}
	
	/**
	 * Any row with id > 0 means the device is already activated: preferences are loaded and Teria
	 * opens without asking for a code.
	 */
	private void validatePrefereces()
	{
		int id = getIdByTeble("Preferences", "id", " id > 0 ;");
		
		if(id > 0)
		{
			LoadPreferences();
        	Intent homeActivity = new Intent(getApplicationContext(), Teria.class);
            startActivity(homeActivity); 
		}
	}
	
	/**
	 * Reads every stored preference and applies each one to App. Any exception is logged and the
	 * database is still closed afterwards.
	 */
	private void LoadPreferences()
	{
		App.sqlDB.openReadMode();
		try
		{
			
			String query =	"SELECT id, "+
							"	id_clte, "+
							"	nip, "+
							"	pref_code, "+
							"	pref_value, "+
							"	pref_desc FROM "+
							"	Preferences ;";
			
			Cursor cur = App.sqlDB.db.rawQuery(query, null);

			if (cur != null) 
			{
				App.ArrayListProducts = new ArrayList<>();
				
				if (cur.moveToFirst()) 
				{
					do 
					{
						Preference currentPref = new Preference();
						
						// Column indexes follow the order of the SELECT list above.
						currentPref.id 			= cur.getInt(0);
						currentPref.id_clte 	= cur.getInt(1);
						currentPref.nip 		= cur.getString(2);
						currentPref.pref_code 	= cur.getString(3);
						currentPref.pref_value 	= cur.getString(4);
						currentPref.pref_desc 	= cur.getString(5);
						
						setPreferencesMobile(currentPref);
						
					} while (cur.moveToNext());
				}
			}
			if (!cur.isClosed())
			{
				cur.close();	
			}

		} catch (Exception ex) {
			Log.i(TAG, ex.toString(),
					ex);
		}
		
		App.sqlDB.close();
	}

	/**
	 * Decides whether pFilePath resolves inside the storage folder. A path ending in a separator
	 * is the folder itself; otherwise its parent is used. Both are made canonical, and the
	 * separator is appended so "/a/imgs2/x" does not match base "/a/imgs". For example, "/a/imgs/"
	 * with "/a/imgs/../x.png" gives "/a/x.png", which is false. An IOException also returns false.
	 */
	private boolean isInStorageFolder(String pStoragePath, String pFilePath)
	{
		try
		{
			File base = pStoragePath.endsWith(File.separator) ? new File(pStoragePath) : new File(pStoragePath).getParentFile();
			if (base == null)
				return false;
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(pFilePath).getCanonicalPath().startsWith(basePath);
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/**
	 * Returns the downloader's result with "downloaded" appended. On failure it shows an alert
	 * titled with the exception and returns the exception text instead.
	 */
	private String downloadIconApplication(String pUrl, String pPath) 
	{
		String res = null;
		
		if(FileIOManager.isFile(pPath).equals("true"))
		{
		}
		
		try 
		{
			res = ImageManager.DownloadFromUrl(pUrl, pPath);
			res += "downloaded";
		}
		catch(Exception ex) 
		{
			AlertDialog.Builder Msg = new AlertDialog.Builder(activity);
			Msg.setTitle(ex.toString());
			Msg.setMessage("Apps");
			Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			}
			);
			Msg.create();
			Msg.show();
			ex.printStackTrace();
			res = ex.toString();
		}
		
		return res;
	}
}
