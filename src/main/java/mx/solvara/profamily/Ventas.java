/*
 * Runs the sales query form. The date field starts with today's date, and a date dialog can
 * replace it. The user may also enter a phone and tick a box for code "00". btnConsultarVentas
 * checks these inputs and then opens SaleCheck with the date, phone and code as extras. The screen
 * registers itself as App.currentActivity on create and on every resume.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvirex.utils.DateTimeDialogFragment;
import com.torvirex.utils.StringUtils;

public class Ventas extends FragmentActivity {

	private Ventas _this;
	private CheckBox chkCode00;
	private TextView btnFecha;
	private EditText txtTelefono;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ventas);
		
		_this = this;
		chkCode00 = (CheckBox) findViewById(R.id.chkCode00);
		btnFecha = (TextView) findViewById(R.id.btnFecha);
		txtTelefono = (EditText) findViewById(R.id.txtTelefono);
		// The date field starts filled, so the date check in validateForm fails only while its
		// text equals R.string.lbl_def_date.
		String currDate = StringUtils.getDateAsString("-");
		btnFecha.setText(currDate);
        		
		txtTelefono.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if(s.length() >= 10)
				{	
					setUpdateValue(s.toString());
				}
			}

			private void setUpdateValue(String pValue) {
				// The focus and keyboard service come from App.currentMainTab, not from this
				// activity.
				InputMethodManager inputManager = (InputMethodManager) App.currentMainTab.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(App.currentMainTab.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}

		});
		
		App.currentActivity = _this;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registered again on each resume, so App.currentActivity points back here after SaleCheck
		// closes.
		App.currentActivity = _this;
	}

	
	private String validateForm() {

		String response = "true";
		// A non-empty phone must have at least 10 trimmed characters, and the date is then not
		// checked. An empty phone instead requires a date that differs from the default label. For
		// example, "12345" fails, while an empty phone with a chosen date passes.
		if(txtTelefono.getText().toString().trim().length() > 0)
		{
			if(txtTelefono.getText().toString().trim().length() < 10)
			{
				response = "Longitud de tel\ufffdfono invalida";
			}
		}
		else
		{
				
			if(btnFecha.getText().toString().trim().equals(getString(R.string.lbl_def_date)))
					response = "Por favor seleccione una fecha";
				
			
		}

		return response;
	}
	
	
	
	private void Vibrar(long pMilliseconds)
	{
		Vibrator mVibrator;
		mVibrator = (Vibrator) this.getSystemService( Context.VIBRATOR_SERVICE) ;
		mVibrator.vibrate(pMilliseconds);
	}

	public void btnConsultarVentas(View view)
	{
		Vibrar(100);
		String validate = validateForm();
		if(validate.equals("true"))
		{
			
			Intent intent = new Intent().setClass(this,SaleCheck.class);
	    	intent.putExtra("dateStart", btnFecha.getText().toString().trim());
	    	intent.putExtra("phone", txtTelefono.getText().toString().trim());
	    	// Sends "00" when the box is ticked and an empty string when it is not.
	    	intent.putExtra("code", chkCode00.isChecked() ? "00":"");
	    	startActivity(intent);

		}
		else
		{
			AlertDialog.Builder Msg = new AlertDialog.Builder(App.currentMainTab);
			Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
			Msg.setMessage(validate);
			Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

                }
            });
            Msg.create();
            Msg.show();
			
		}
	}


	/** LISTENER SET->DATE **/
	public void btnSetDate_click(View view)
	{
		Vibrar(100);
		// The dialog is given btnFecha, which is the field the query later reads as dateStart.
		DateTimeDialogFragment.newInstance(btnFecha, true, false).show(getSupportFragmentManager(),"date_dialog");
    }
	
/**
 * Back presses are ignored on this screen.
 */
@Override
	public void onBackPressed() { }

public void finishApp() 
	{
	}
}
