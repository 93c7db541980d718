/*
 * Handles a password change. The three fields are validated, then the old and new passwords pass
 * through validateEncriptedPasswordMD5 with App.LABEL_VERSION and are sent with the current
 * login's ticket, company and user to App.UrlWebService. updateValue handles the XML reply. A
 * non-empty error goes through validateTimeOutSession_, which either reports an expired session
 * and reopens Teria or shows the error. Otherwise the new password is kept in App.currentLogin,
 * the fields are cleared and a summary is shown. Dialogs use App.currentMainTab as their owner.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvirex.utils.ConnAsyncTask;
import com.torvirex.utils.Constants;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChangePassword extends TeriaBase {

	public static String TAG = ChangePassword.class.getSimpleName();
	private ChangePassword activity;
	private ConnAsyncTask connTeria;
	private List<NameValuePair> ParamsSoapRequest;
	protected EditText txtOldPassword;
	protected EditText txtNewPassword;
	protected EditText txtNewPasswordConfirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		activity = this;
		
		txtOldPassword			= (EditText)findViewById(R.id.txtOldPassword);
		txtNewPassword			= (EditText)findViewById(R.id.txtNewPassword);
		txtNewPasswordConfirm	= (EditText)findViewById(R.id.txtNewPasswordConfirm);
	}

	/**
	 * Empty, so the back key has no effect on this screen.
	 */
	public void onBackPressed ()
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_change_password, menu);
		return true;
	}

	/**
	 * Returns "true" or the message to show. Missing fields are reported in order (old, new,
	 * confirm), and the first one that is empty gets focus. The new password and its confirmation
	 * are compared after trimming, so "abc " and "abc" match.
	 */
	private String validateForm()
	{
		String response = new String();
		
		if (txtOldPassword.getText().toString().trim().length() <= 0 
				|| txtNewPassword.getText().toString().trim().length() <= 0 
				|| txtNewPasswordConfirm.getText().toString().trim().length() <= 0 )
		{
			if (txtOldPassword.getText().toString().trim().length() <= 0)
			{
				response = "Por favor introduzca su contrase\u00F1a actual";
				txtOldPassword.requestFocus();
			}else if (txtNewPassword.getText().toString().trim().length() <= 0)
			{
				response = "Por favor introduzca su nueva contrase\u00F1a";
				txtNewPassword.requestFocus();
			}else
			{
				response = "Por favor introduzca la confirmaci\u00F3n de contrase\u00F1a";
				txtNewPasswordConfirm.requestFocus();
			}
		}else if (txtNewPassword.getText().toString().trim().equals(txtNewPasswordConfirm.getText().toString().trim()))
		{
			response = "true"; 
		}else
		{
			response = "La contrase\u00F1a nueva y su confirmaci\u00F3n no coinciden";
			txtNewPassword.requestFocus();
		}
		
		return response;
	}
	
	public void btnChangePassword_click(View view){
		
		activity.Vibrar(100);
		
		String response = validateForm();
		if(response.equals("true"))
		{
			
			// Both passwords are transformed the same way before sending; only those results go
			// into the request.
			String md5OldPwd = validateEncriptedPasswordMD5(App.LABEL_VERSION, txtOldPassword.getText().toString());
			String md5NewPwd = validateEncriptedPasswordMD5(App.LABEL_VERSION, txtNewPassword.getText().toString());
			
			ParamsSoapRequest = new ArrayList<NameValuePair>();
			// Requires App.currentLogin to be set by an earlier login, since its ticket, company
			// and user are read here.
			ParamsSoapRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
			ParamsSoapRequest.add(new BasicNameValuePair("companyId", App.currentLogin.CompanyId));
			ParamsSoapRequest.add(new BasicNameValuePair("user", App.currentLogin.User));
			ParamsSoapRequest.add(new BasicNameValuePair("password", md5OldPwd));
			ParamsSoapRequest.add(new BasicNameValuePair("password2", md5NewPwd));
			
			connTeria = new ConnAsyncTask();
			connTeria.CurrentActivity 	= activity;
			connTeria.ParamsRequest 	= ParamsSoapRequest;
			connTeria.NameSpace 		= App.NameSpace;
			connTeria.Host 				= App.UrlWebService;
			connTeria.Method 			= getString(R.string.WEB_METHOD_CHANGE_PASSWORD);
			connTeria.TIME_OUT 			= Constants.TIME_CHANGE_PASSWORD;
			connTeria._CancelButton		= true;
			
			// The dialog belongs to the main tab rather than this activity, and updateValue
			// dismisses it.
			pgbRequest					= new ProgressDialog(App.currentMainTab);
			pgbRequest.setTitle(getString(R.string.TITLE_CHANGE_PASSWORD));
			pgbRequest.setMessage(getString(R.string.MESSAGE_CHANGE_PASSWORD_WORKING));
			pgbRequest.setCancelable(false);
			connTeria.pgbRequest 		= pgbRequest;
			
			pgbRequest.show();
			connTeria.sendRequest();
		}else
		{
			MsgBox(response);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	@Override
	public void updateValue(String pValue) {
		
		activity.pgbRequest.dismiss();
		
		// Strips the 10-character "Exception:" prefix, shows the rest and skips parsing.
		if (pValue.startsWith("Exception:"))
		{
			MsgBox(pValue.substring(10));
		}
		else
		{
		
			try
			{			
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(pValue);
				// The first "xml" element carries either an "error" child or an "ok" child.
				Element client = (Element) doc.getElementsByTagName("xml").item(0);
				Message = parser.getValue(client, "error").toString();
				
				// Any non-blank error text is treated as a failure, whether it means session
				// expiry or something else.
				if(Message != null && Message.trim().length() != 0)
				{
					validateTimeOutSession_();
				}
				else
				{
					// Saves the trimmed new password in memory, so later code sees the changed
					// value.
					App.currentLogin.Password = txtNewPassword.getText().toString().trim();
					Message =   
							"Compa\u00F1ia:"+App.currentLogin.Company+"\n"+
							"Usuario:"+App.currentLogin.User+"\n"+
							"Contrase\u00F1a:"+App.currentLogin.Password+"\n"+
							"Respuesta:"+parser.getValue(client, "ok").toString().replace("\uFFFD", "\u00F1");
					// The fields are cleared only after their values have been copied into the
					// summary.
					txtOldPassword.setText("");
					txtNewPassword.setText("");
					txtNewPasswordConfirm.setText("");
					
					MsgBox(Message);
				}
				
	
			}catch(Exception e)
			{
				MsgBox(e.toString());
			}
		}
	}
	
	/**
	 * Shows an alert owned by the main tab with a single OK button that only closes it.
	 */
	private void MsgBox(String pMsg)
	{
		AlertDialog.Builder Msg = new AlertDialog.Builder(App.currentMainTab);
		Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
		Msg.setMessage(pMsg);
		Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {}
		         }
		     );
		Msg.create();
		Msg.show();
	}
	
	/**
	 * Matches the lower-cased error against two session-timeout prefixes. On a match it shows the
	 * timeout message and starts Teria with CLEAR_TOP, which removes any activities stacked above
	 * an existing Teria. Any other error is shown as is.
	 */
	protected void validateTimeOutSession_()
	{		
		if (Message.toLowerCase().startsWith(Constants.ERR_TIME_OUT_SESSION) || Message.toLowerCase().startsWith(Constants.ERR_TIME_OUT_SESSION_1))
		{
			MsgBox(getString(R.string.MESSAGE_TIME_OUT_SESSION));
			
			Intent teriaIntent = new Intent(getApplicationContext(), Teria.class);
			teriaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(teriaIntent);

		}
		else
		{
			MsgBox(Message);
		}
	}
	
}
