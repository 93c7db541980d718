/*
 * Runs the airtime sale screen. On each resume it looks for a stored 'TAE' product in the local
 * Products table. If it finds one, it loads the catalogue from SQLite. If not, it downloads the
 * catalogue, and updateValue stores and uses the answer. BuildTAE turns each product into a
 * VentaTiempoAire that carries the login ticket, store and account, at the same index. Each amount
 * button sets App.CursorTAE to a position, and ejecutaRecarga checks the phone, copies that sale
 * into App.currentTAE and opens ConfirmaRecarga. State passes between steps through static App
 * fields.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.torvirex.model.ProductosInternet;
import com.torvirex.model.VentaTiempoAire;
import com.torvirex.utils.ConnHttpAsyncTask;
import com.torvirex.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import mx.solvara.utils.mensajes;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TiempoAire extends TeriaBase {

	public static String TAG = TiempoAire.class.getSimpleName();
	private ListView lstTAE;
	/**
	 * Holds one sale per product, in the same order as App.ArrayListProducts and indexed by
	 * App.CursorTAE. It stays null until BuildTAE first runs.
	 */
	private VentaTiempoAire[] ArrayTAE;
	/**
	 * Kept so that the next BuildTAE can remove this listener before it adds a new one.
	 */
	private TextWatcher phoneWatcher;

	private TiempoAire _this;
	/**
	 * Assigned in BuildTAE and read by validateForm and ejecutaRecarga.
	 */
	static EditText etvPhonenumber;


	private ConnHttpAsyncTask connTeria;
	private List<NameValuePair> ParamsRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiempo_aire);
		_this = this;

		if(mensajes.showReturnedMessage)
			mensajes.showMessageAfterTransaction(this);

		// Clears the chosen position; every button sets its own position before ejecutaRecarga
		// reads it.
		App.CursorTAE = -1;
		App.currentActivity = this;
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// A negative id is taken to mean that no TAE product is stored. In that case the list is
		// built later in updateValue, once the download answers, not here.
		int id = getIdByTeble("Products", "id", " id > 0 AND groupId='TAE' ;");

		if (id < 0) {

			//Catalogos incompletos, descargarlos de nuevo..
			sendGetProducts();
		} else {

			LoadProducts();
			BuildTAE();

		}	
	}


	private void LoadProducts() 
	{

		// The close after the try still runs when the query throws, because the exception is
		// caught inside it.
		App.sqlDB.openReadMode();

		try
		{

			String query = "SELECT " +
					"id, " + 
					"\tproductId, " + 
					"\tgroupId, " +
					"\tproductDesc, " +
					"\tproductAmount, " +
					"\tproductInternetPrefix, " +
					"\tproductInternetCode " +
					"FROM " +
					"\tProducts " +
					"WHERE " +
					"groupId='TAE' ;";

			// Column 0 (id) is selected but never read; the getters use indexes 1 to 6 in select
			// order.
			Cursor cur = App.sqlDB.db.rawQuery(query, null);
			if (cur != null) 
			{


				// The list is replaced before rows are read, so a query that matches no rows
				// leaves it empty rather than stale.
				App.ArrayListProducts = new ArrayList<ProductosInternet>();

				if (cur.moveToFirst()) 
				{
					do 
					{

						ProductosInternet currentProduct = new ProductosInternet();
						currentProduct.productId = cur.getString(1);
						currentProduct.groupId = cur.getString(2);
						currentProduct.productDesc = cur.getString(3);
						currentProduct.productAmount = cur.getString(4);
						currentProduct.productInternetPrefix = cur.getString(5);
						currentProduct.productInternetCode = cur.getString(6);

						//Agrega el producto actual al array de productos
						App.ArrayListProducts.add(currentProduct);


					} 
					while (cur.moveToNext());
				}
			}

			if (!cur.isClosed()) 
			{
				cur.close();
			}


		} 
		catch (Exception ex) {
			Log.i(TAG, ex.toString(), ex);
		}

		App.sqlDB.close();

	}

	private void BuildTAE() 
	{
		// This template holds the login ids and an empty phone, and every row below copies them.
		// ExternalId is whatever a new VentaTiempoAire holds, because nothing sets it here.
		App.currentTAE = new VentaTiempoAire();
		App.currentTAE.Ticket = App.currentLogin.Ticket;
		App.currentTAE.StoreId = App.currentLogin.StoreId;
		App.currentTAE.AccountNo = App.currentLogin.AccountNo;
		App.currentTAE.Phone = "";

		int rowCount = App.ArrayListProducts.size();
		// Sized to the product count, so index j matches the list. With 5 products, positions 0 to
		// 4 exist and buttons 5 to 7 find nothing.
		ArrayTAE = new VentaTiempoAire[rowCount];

		// y agregamos las listas Items
		for (int j=0;j<rowCount;j++) 
		{
			VentaTiempoAire currentTAE = new VentaTiempoAire();
			currentTAE.Ticket = App.currentTAE.Ticket;
			currentTAE.StoreId = App.currentTAE.StoreId;
			currentTAE.AccountNo = App.currentTAE.AccountNo;
			currentTAE.ExternalId = App.currentTAE.ExternalId;
			currentTAE.ProductId = App.ArrayListProducts.get(j).productId;
			currentTAE.Amount = App.ArrayListProducts.get(j).productAmount;			
			currentTAE.Phone = App.currentTAE.Phone;
			currentTAE.Error = "";
			currentTAE.Description = App.ArrayListProducts.get(j).productDesc;
			// For example, a productAmount of "50" gives the label "$50".
			currentTAE.Label = "$" + App.ArrayListProducts.get(j).productAmount;

			ArrayTAE[j] = currentTAE;
		}

		etvPhonenumber = (EditText)findViewById(R.id.etvPhonenumber);				
		// BuildTAE runs on every resume: the watcher of the last build is replaced, not added to.
		etvPhonenumber.removeTextChangedListener(phoneWatcher);
		etvPhonenumber.addTextChangedListener(phoneWatcher = new TextWatcher() {

			float precio_form=0;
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
				// Fires on every change while the text has 10 or more characters, so each further
				// keystroke hides the keyboard again.
				if(s.length() >= 10)
				{	
					setUpdateValue(s.toString());
				}
			}

			private void setUpdateValue(String pValue) {
				InputMethodManager inputManager = (InputMethodManager) _this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(_this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}

		});

		// Restores the phone only when the previous build was also a TAE sale. The flag "true"
		// clears the field; any other non-empty flag copies the text of App.txtPhone. That is
		// still the previous build's field at this point, because it is replaced only below.
		if(App.FlagClearPhone.trim().length() > 0 && App.SaleType.equals("tae") )
		{
			if(App.FlagClearPhone.equals("true"))
			{
				etvPhonenumber.setText("");
			}
			else
			{
				etvPhonenumber.setText( App.txtPhone.getText().toString());
			}
		}

		// Recorded for the check above on the next build.
		App.SaleType =  "tae";
		App.txtPhone = etvPhonenumber;

	}

	/**
	 * Back presses are ignored on this screen.
	 */
	@Override
	public void onBackPressed() { }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tiempo_aire, menu);
		return true;
	}


	private String validateForm() {

		// Returns the literal string "true" on success, or otherwise the message to show; callers
		// compare the result with equals("true").
		String response = "true";
		// Only the trimmed length is checked. For example, "5512345678" passes and "551234567"
		// fails; there is no upper bound and no digit check.
		if(etvPhonenumber.getText().toString().trim().length() < 10)
		{
			response = "Longitud de tel\ufffdfono invalida";
			etvPhonenumber.requestFocus();
		}

		return response;
	}


	private void ejecutaRecarga() {
		// Set before any check, so it changes even when the sale is refused.
		PuntoDeVenta.currentTab = 0;
		// A button whose position the catalogue does not reach, or no catalogue at all (an empty
		// or failed download), sells nothing.
		String validate = (ArrayTAE == null || App.CursorTAE >= ArrayTAE.length) ? "Monto no disponible" : validateForm();
		if(validate.equals("true"))
		{				

			// This points App.currentTAE at the array element itself, so the phone set next is
			// written into that ArrayTAE entry as well.
			App.currentTAE =  ArrayTAE[App.CursorTAE];
			App.currentTAE.Phone = etvPhonenumber.getText().toString().trim();
			App.SaleType =  "tae";
			Intent intent = new Intent().setClass(_this,ConfirmaRecarga.class);
			// onActivityResult only calls super, so this screen does nothing with the result for
			// request code 1.
			startActivityForResult(intent, 1);
		}
		else
		{
			// The dialog is built on App.currentMainTab, not on this activity.
			AlertDialog.Builder Msg = new AlertDialog.Builder(App.currentMainTab);
			try
			{
				Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
				Msg.setMessage(validate);
				Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Brings the keyboard back so the number can be corrected; validateForm
						// has already moved focus to the phone field.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					}
				});
				Msg.create();
				Msg.show();
			} 
			catch (Exception ex) 
			{
				System.out.println(ex.toString());
			}	
		}
	}

	/**
	 * Each button sets a fixed position from 0 to 7. The amount sold is that of the product at
	 * that position in query order, not the one in the method name; a position past the catalogue
	 * sells nothing.
	 */
	public void recarga20(View view) 
	{
		App.CursorTAE = 0;
		ejecutaRecarga();
	}

	public void recarga30(View view) 
	{
		App.CursorTAE = 1;
		ejecutaRecarga();
	}

	public void recarga50(View view) 
	{
		App.CursorTAE = 2;
		ejecutaRecarga();
	}

	public void recarga100(View view) 
	{
		App.CursorTAE = 3;
		ejecutaRecarga();
	}

	public void recarga150(View view) 
	{
		App.CursorTAE = 4;
		ejecutaRecarga();
	}

	public void recarga200(View view) 
	{
		App.CursorTAE = 5;
		ejecutaRecarga();
	}

	public void recarga300(View view) 
	{
		App.CursorTAE = 6;
		ejecutaRecarga();
	}

	public void recarga500(View view) 
	{
		App.CursorTAE = 7;
		ejecutaRecarga();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	public void onChangeAttempted(boolean isChecked) {
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Requests the product catalogue with the single parameter "Product" set to the TAE group
	 * value. The progress dialog shown here cannot be cancelled by the user; updateValue dismisses
	 * it when the answer is handled.
	 */
	private void sendGetProducts()
	{

		ParamsRequest = new ArrayList<NameValuePair>();

		ParamsRequest.add(new BasicNameValuePair("Product", getString(R.string.PARAM_PRODUCT_TAE) ));

		connTeria = new ConnHttpAsyncTask();
		connTeria.CurrentActivity = _this; 
		connTeria.ParamsRequest = ParamsRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebServiceCatalogs;
		connTeria.Method = getString(R.string.WEB_METHOD_PRODUCTS);
		connTeria.TIME_OUT = Constants.TIME_DOWNLOAD_CATALOGS;
		connTeria._CancelButton = true;

		pgbRequest = new ProgressDialog(App.currentMainTab);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_GET_CATALOGOS));
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_DOWNLOAD_CATALOGS_WORKING));
		pgbRequest.setCancelable(false);
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		connTeria.sendRequest();

	}
	
	/**
	 * Same request as sendGetProducts, but it sends the login ticket and a "group" parameter
	 * instead of "Product".
	 */
	private void sendGetProducts_()
	{

		ParamsRequest = new ArrayList<NameValuePair>();

		ParamsRequest.add(new BasicNameValuePair("ticket", App.currentLogin.Ticket));
		ParamsRequest.add(new BasicNameValuePair("group", getString(R.string.PARAM_PRODUCT_TAE) ));

		connTeria = new ConnHttpAsyncTask();
		connTeria.CurrentActivity = _this; 
		connTeria.ParamsRequest = ParamsRequest;
		connTeria.NameSpace = App.NameSpace;
		connTeria.Host = App.UrlWebServiceCatalogs;
		connTeria.Method = getString(R.string.WEB_METHOD_PRODUCTS);
		connTeria.TIME_OUT = Constants.TIME_DOWNLOAD_CATALOGS;
		connTeria._CancelButton = true;

		pgbRequest = new ProgressDialog(App.currentMainTab);
		pgbRequest.setTitle(_this.getString(R.string.TITLE_GET_CATALOGOS));
		pgbRequest.setMessage(_this.getString(R.string.MESSAGE_DOWNLOAD_CATALOGS_WORKING));
		pgbRequest.setCancelable(false);
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		connTeria.sendRequest();

	}
	
	@Override
	public void updateValue(String pValue) {
		_this.pgbRequest.dismiss();
		// "Exception:" is 10 characters long, so substring(10) keeps only the text after it. For
		// example, "Exception:timeout" shows "timeout".
		if(pValue.startsWith("Exception:")) {
			String txt = pValue.substring(10);
			_this.ShowMessage(txt);
		} else {
			try {
				App.ArrayListProducts = ProductosInternet.getListProductsTAE(pValue);
				// An empty list saves and builds nothing. ArrayTAE keeps its previous value, which
				// on a first download is null, so every button then answers "Monto no disponible".
				if(App.ArrayListProducts.size() > 0) {
					// Saved before building, so the next onResume finds a TAE row and loads from
					// SQLite instead of downloading again.
					SaveCatalogs();
					BuildTAE();
				}
			} catch(Exception ex) {
				ShowMessage(ex.toString());
			}
		}
	}	
	
    private void SaveCatalogs() {
        for (int i = 0; i < App.ArrayListProducts.size(); i++) {
        	ProductosInternet currentProduct = App.ArrayListProducts.get(i);
            // Null entries are skipped, so they are neither stored nor counted.
            if(currentProduct != null) {
                	AddRowProducts(currentProduct);
            }
        }
    }
    /**
     * Each call opens and closes the database for one plain INSERT, with the product fields bound
     * as arguments in column order.
     */
    private void AddRowProducts(ProductosInternet pProduct)
    {
    	String query = "INSERT INTO Products( " + 
    			"\t\tproductId, " + 
    			"\t\tgroupId, " + 
    			"\t\tproductDesc, " + 
    			"\t\tproductAmount, " + 
    			"\t\tproductInternetPrefix, " + 
    			"\t\tproductInternetCode " + 
    			"\t) " + 
    			"\tVALUES " + 
    			"\t\t(?, " + 
    			"\t\t ?, " + 
    			"\t\t ?, " + 
    			"\t\t ?, " + 
    			"\t\t ?, " + 
    			"        ?);";

    	App.sqlDB.openWriteMode();
    	App.sqlDB.db.execSQL(query, new Object[] {
    			pProduct.productId,
    			pProduct.groupId,
    			pProduct.productDesc,
    			pProduct.productAmount,
    			pProduct.productInternetPrefix,
    			pProduct.productInternetCode });
    	App.sqlDB.close();    	


    }

}
