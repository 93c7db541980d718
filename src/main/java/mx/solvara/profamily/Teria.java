/*
 * Runs the login screen: onCreate builds the form, locks the company field, and fills shared App
 * statics with service endpoints and app identity. loginRequest validates the fields, stores the
 * credentials in App.currentLogin and sends a name/value request through ConnAsyncTask while a
 * progress dialog is shown. updateValue handles the resulting string and goes to activation, an
 * error dialog or Home. isRequest is true while a request is pending, and the back button is
 * ignored during that time.
 */
package mx.solvara.profamily;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirex.model.LoginRequest;
import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Teria extends TeriaBase {

	public static String TAG = Teria.class.getSimpleName();

	private EditText txtCompany;
	private EditText txtUserId;
	private EditText txtPassword;

	private String respLogin;
	private Button btnEnter;
	private ImageView imgApp;
	/**
	 * Set true just before a request is sent and reset in updateValue; onBackPressed reads it.
	 */
	private boolean isRequest;
	private Teria activity;
	private TextView lblVer;
	private List<NameValuePair> ParamsSoapRequest;
	private ConnAsyncTask connTeria;
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_teria);
		isRequest = false;

		txtCompany = (EditText) findViewById(R.id.txtCompany);
		txtUserId = (EditText) findViewById(R.id.txtUserId);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		// Gives the button the initial focus, so none of the text fields starts out focused.
		btnEnter.setFocusableInTouchMode(true);
		btnEnter.requestFocus();

		activity = this;
		activity.initApp();
		// Must run before the version label below and before any loginRequest, because it sets
		// App.LABEL_VERSION, App.NameSpace and App.UrlWebServiceSecurity, which those read.
		setPreferencesMobile();

		App.currentActivity = this;


		lblVer = (TextView) findViewById(R.id.lblVer);
		lblVer.setText(App.LABEL_VERSION + ", " + getString(R.string.lbl_ver)
				+ " " + App.AppVersion + " "
				+ getString(R.string.lbl_date_publish));

		// The company is fixed and the field is disabled, so validateForm's company check does not
		// trigger in normal use.
		txtCompany.setText("PROFAMILY");
		txtCompany.setEnabled(false);


	}

	@Override
	public void onBackPressed() {
		// While a login request is pending, back is swallowed so the screen stays up under its
		// dialog.
		if (!activity.isRequest) {
			super.finish();
			App.isBackLogin = true;
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_teria, menu);
		return true;
	}

	/**
	 * Returns the literal "true" when the form is complete, or else the message for the first
	 * empty field (checked after trim, in the order company, user, password) and moves focus to
	 * that field. For example, a user of "  " with an empty password yields the user message.
	 */
	private String validateForm() {
		String response = "true";

		if (txtCompany.getText().toString().trim().length() <= 0) {
			response = "Por favor introduzca su compañia";
			txtCompany.requestFocus();
		} else if (txtUserId.getText().toString().trim().length() <= 0) {
			response = "Por favor introduzca su usuario";
			txtUserId.requestFocus();
		} else if (txtPassword.getText().toString().trim().length() <= 0) {
			response = "Por favor introduzca su contraseña";
			txtPassword.requestFocus();
		}

		return response;
	}

	/**
	 * Takes a View so it can act as a click handler.
	 */
	public void loginRequest(View view) {

		activity.Vibrar(100);

		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String msg = validateForm();
		if (msg.equals("true")) {

			// The hashing choice depends on App.LABEL_VERSION, and the label set in
			// setPreferencesMobile selects the MD5 branch, so only the hash goes into the request.
			String md5Pwd = validateEncriptedPasswordMD5(
					App.LABEL_VERSION, txtPassword.getText()
							.toString());

			// Set before sending so back is blocked for the whole round trip.
			activity.isRequest = true;

			App.currentLogin = new LoginRequest();
			App.currentLogin.User = txtUserId.getText().toString().trim();
			App.currentLogin.Password = txtPassword.getText().toString().trim();
			App.currentLogin.Company = txtCompany.getText().toString().trim();

			ParamsSoapRequest = new ArrayList<NameValuePair>();
			ParamsSoapRequest.add(new BasicNameValuePair("company", txtCompany
					.getText().toString()));
			ParamsSoapRequest.add(new BasicNameValuePair("userId", txtUserId
					.getText().toString()));
			ParamsSoapRequest.add(new BasicNameValuePair("password", md5Pwd));
			// The task gets this activity plus endpoint and namespace values that
			// setPreferencesMobile filled.
			connTeria = new ConnAsyncTask();
			connTeria.CurrentActivity = activity;
			connTeria.ParamsRequest = ParamsSoapRequest;
			connTeria.NameSpace = App.NameSpace;
			connTeria.Host = App.UrlWebServiceSecurity;
			connTeria.Method = getString(R.string.WEB_METHOD_LOGIN);
			connTeria.TIME_OUT = Constants.TIME_LOGIN;
			connTeria._CancelButton = true;

			pgbRequest = new ProgressDialog(activity);
			pgbRequest.setTitle(activity.getString(R.string.TITLE_LOGIN));
			pgbRequest.setMessage(activity
					.getString(R.string.MESSAGE_LOGIN_WORKING));
			// The user cannot cancel the dialog; updateValue dismisses it.
			pgbRequest.setCancelable(false);
			connTeria.pgbRequest = pgbRequest;
			pgbRequest.show();
			connTeria.sendRequest();
		} else {
			activity.ShowMessage(msg);

			// On a validation failure the keyboard is toggled back so the user can fix the focused
			// field.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}

	}


	@Override
	public void updateValue(String pValue) {
		activity.isRequest = false;
		activity.pgbRequest.dismiss();

		if (pValue.startsWith("Exception:")) {
			// "Exception:" is 10 characters long, so "Exception:Timeout" becomes "Timeout". A
			// lowercased match with ERR_UPDATE_APP wipes the local tables, closes this screen and
			// opens ActivationCode with CLEAR_TOP.
			String s = pValue.substring(10);
			if (s.toLowerCase().equals(Constants.ERR_UPDATE_APP)) {
				ClearDataBase();
				finish();
				Intent activationIntent = new Intent(getApplicationContext(),
						ActivationCode.class);
				activationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(activationIntent);
			} else {
				// Turns the Unicode replacement character back into ñ before the text is
				// displayed.
				activity.ShowMessage(s.replace("\uFFFD", "ñ"));
			}
		} else {
			try {

				XMLParser parser = new XMLParser();

				Document doc = parser.getDomElement(pValue);

				// Reads the first <xml> element and stores its error text in the inherited Message
				// field, which validateTimeOutSession reads.
				NodeList nl = doc.getElementsByTagName("xml");

				Element client = (Element) nl.item(0);

				Message = parser.getValue(client, "error").toString();

				if (Message == null || Message.trim().length() == 0) {

					// Success path: copies the reply fields into App.currentLogin and then starts
					// Home without finishing this screen.
					App.currentLogin.Ticket = parser.getValue(client, "ticket")
							.toString();
					App.currentLogin.Name = parser.getValue(client, "name")
							.toString();
					App.currentLogin.Profile = parser.getValue(client, "profile")
							.toString();
					App.currentLogin.CompanyId = parser.getValue(client,
							"companyId");
					App.currentLogin.StoreId = parser.getValue(client, "storeId");
					App.currentLogin.TerminalId = parser.getValue(client,
							"terminalId");
					App.currentLogin.AccountNo = parser.getValue(client,
							"accountNo");
					App.currentLogin.Postae = parser.getValue(client, "postae");

					App.currentLogin.Postaeproduct = parser.getValue(client,
							"postaeproduct");

					Intent homeActivity = new Intent(getApplicationContext(),
							Home.class);
					startActivity(homeActivity);

				} else {
					validateTimeOutSession();
				}

			} catch (Exception ex) {
				// Any failure while parsing or reading the reply ends up in an alert dialog.
				ShowMessage(ex.toString().replace("\uFFFD", "ñ"));
			}
		}
	}

	/**
	 * Writes endpoints and identity values to App statics; LABEL_VERSION also drives the window
	 * title and the password hashing branch.
	 */
	private void setPreferencesMobile() {
		App.UrlWebServiceSaleQuery = "http://core.example:8080/WSFrontEnd/customertrns?wsdl";
		App.UrlWebServiceSecurity = "http://ws.example:8080/WS/service?wsdl";
		App.UrlWebService = "http://ws.example:8080/WS/service?wsdl";
		App.UrlWebServiceQuery = "http://core.example:8080/WSFrontEnd/clientbalance?wsdl";


		App.UrlWebServiceCatalogs = "http://app.example/WSLicencesDEV/Licences.asmx";
		App.NameSpace = "http://webservices/";
		App.LABEL_VERSION = "PROFAMILY";
		App.TypeMobile = "android";

		App.AppMobile = "teria";
		App.Prefix = "F";
		App.UrlIcoApp = "http://app.example/mo/app/icon/";
		App.ImageKey = "teria_profamily.png";
	}

}
