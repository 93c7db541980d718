/*
 * Shows the products whose groupId is 'Internet' as buttons and starts a sale when one is picked.
 * On each resume the local Products table is checked. With no matching row, sendGetProducts asks
 * the web service, and the reply reaches updateValue, which parses it, stores each row and builds
 * the buttons. Otherwise LoadProducts reads the rows and createButtons draws them. Both paths
 * share App.ArrayListProducts. A button click runs openConfirmSeleProduct, which needs
 * createButtons to have set etvPhonenumberProductos; it then fills App.currentTAE and opens
 * ConfirmaRecarga.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirex.model.ProductosInternet;
import com.torvirex.model.VentaTiempoAire;
import com.torvirex.utils.ConnHttpAsyncTask;
import com.torvirex.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import mx.solvara.utils.mensajes;
import mx.solvara.widget.AccordionView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Productos extends TeriaBase {

	public static String TAG = Productos.class.getSimpleName();
	
	private List<NameValuePair> ParamsRequest;
	private Productos _this;
	private ConnHttpAsyncTask connTeria;
	
	/**
	 * Static, so every instance of this activity shares one reference. It is assigned only in
	 * createButtons, and validateForm and openConfirmSeleProduct read it, so createButtons must
	 * have run before either is called.
	 */
	static EditText etvPhonenumberProductos; 
	/**
	 * Kept so createButtons can remove the watcher it attached last time before attaching a new
	 * one.
	 */
	private TextWatcher phoneWatcher;
	private TextView lblVer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productos);
		this._this = this;
		if(mensajes.showReturnedMessage )
			mensajes.showMessageAfterTransaction(Productos.this);
		App.currentActivity = _this;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Only rows with id > 0 and groupId 'Internet' count, so rows of other groups in the same
		// table do not prevent the download.
		int id = getIdByTeble("Products","id", " id > 0 AND groupId='Internet' ;");
		if(id  < 0 ){// Si es menor a 0 entonces la tabla no tiene registros, por tanto se hace la peticion
			sendGetProducts();
		}else{ //Si no lo es, entonces cargo los productos de la DB
			 LoadProducts();
		     createButtons();
		}
	}
	
	//Cargo Los productos de la DB
	
	private void LoadProducts(){
		// The database is opened for reading here and closed after the catch, so it is closed even
		// when the query throws.
		App.sqlDB.openReadMode();
		try{
			String query = "SELECT "+
						   "id, 	"+
						   "productId, 	"+
						   "groupId, 	"+
						   "productDesc, 	"+
						   "productAmount, 	"+
						   "productInternetPrefix, 	"+
						   "productInternetCode FROM 	"+
			               "Products WHERE groupId='Internet' ;";
			@SuppressWarnings("deprecation")
			Cursor cur = App.sqlDB.db.rawQuery(query, null);
			if(null != cur) {
				ProductosInternet currentProduct;
				// The list is replaced only when the cursor is not null. An empty result leaves an
				// empty list, and createButtons then draws no buttons.
				App.ArrayListProducts = new ArrayList<ProductosInternet>();
				if (cur.moveToFirst()) {
		        	do  { 
		        		currentProduct = new ProductosInternet();		        		
	        			// Column 0 (id) is selected but not copied. Indexes 1 to 6 follow the
	        			// SELECT order, so reordering the query means changing these indexes.
	        			currentProduct.productId=cur.getString(1);
	        			currentProduct.groupId=cur.getString(2);
	        			currentProduct.productDesc=cur.getString(3);
	        			currentProduct.productAmount=cur.getString(4);
	        			currentProduct.productInternetPrefix=cur.getString(5);            			
	        			currentProduct.productInternetCode=cur.getString(6);
	        			App.ArrayListProducts.add(currentProduct);
		        	} while (cur.moveToNext());
		        }				                   
			 }
					
			if ((cur != null ) && (!cur.isClosed())) {
				cur.close();
			}
			
		}catch(Exception ex){
			Log.i(TAG, ex.toString(), ex);
		}
		
		App.sqlDB.close();
	}
	
	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Returns the sentinel "true" when the field holds at least 10 characters after trimming, and
	 * otherwise the error text to show. Inner spaces count, so "55 12 34 5" (10 characters)
	 * passes.
	 */
	private String validateForm(){
		String response;
		if(etvPhonenumberProductos.getText().toString().trim().length() < 10){
			response = "Longitud de tel\ufffdfono invalida";
			etvPhonenumberProductos.requestFocus();
		} else 
			response = "true";    	
		return response;
	}

	public void openConfirmSeleProduct(final ProductosInternet selectedProduct){
		String validate = this.validateForm();
		if(validate.equals("true")) {
			// Makes PuntoDeVenta select the Productos tab (index 1) when it is next created.
			PuntoDeVenta.currentTab = 1;
			App.SaleType = "product";
			// A new sale object replaces any earlier one. Login fields come from App.currentLogin
			// and product fields from the clicked product; Label is the amount with a dollar sign,
			// so "50" gives "$50".
			App.currentTAE = new VentaTiempoAire();
			App.currentTAE.Ticket = App.currentLogin.Ticket;
			App.currentTAE.StoreId = App.currentLogin.StoreId;
			App.currentTAE.AccountNo = App.currentLogin.AccountNo;
			App.currentTAE.ExternalId = App.currentTAE.ExternalId;
			App.currentTAE.ProductId = selectedProduct.productId;
			App.currentTAE.Amount = selectedProduct.productAmount;
			App.currentTAE.Phone = App.currentTAE.Phone;
			App.currentTAE.Error = "";
			App.currentTAE.Description = selectedProduct.productDesc;
			App.currentTAE.Label = "$"+selectedProduct.productAmount;
			App.currentTAE.Phone = etvPhonenumberProductos.getText().toString().trim();
			App.SaleType = "product";
			// The intent carries no extras; the sale travels in App.currentTAE and App.SaleType.
			Intent intent = new Intent().setClass(this._this,ConfirmaRecarga.class);
			startActivityForResult(intent, 1);
        } else {
        	// The dialog is built on App.currentMainTab, not on this activity. Its OK button
        	// toggles the soft keyboard so the number can be corrected.
        	AlertDialog.Builder Msg = new AlertDialog.Builder(App.currentMainTab);
        	try {
            	Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));				
        		Msg.setMessage(validate);				
        		Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK),  new DialogInterface.OnClickListener() {
        			
        			public void onClick(DialogInterface dialog, int which) {
        				InputMethodManager imm = (InputMethodManager)getSystemService(
        					      Context.INPUT_METHOD_SERVICE);
        				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        			}
        		});
        		Msg.create();
        		Msg.show();
			} catch (Exception e) {
				System.out.println(e.toString());
			}		
		}
	}
	
	//Se almacenan los productos en la DB
	private void SaveCatalogs(){
		// Inserts each non-null product as one row without deleting anything first. It is called
		// only from updateValue, after onResume found no 'Internet' rows.
		for (int i = 0; i < App.ArrayListProducts.size(); i++) {
			
			ProductosInternet currentProduct = App.ArrayListProducts.get(i);
				if(null != currentProduct) {
					AddRowProducts(currentProduct);
				}
		}
		
	}
	
	private void createButtons(){
    	AccordionView v = (AccordionView) findViewById(R.id.accordionViewProductos);
    	LinearLayout llIntBajo = (LinearLayout) v.findViewById(R.id.llIntBajo); 
    	LinearLayout llIntMedio = (LinearLayout) v.findViewById(R.id.llIntMedio); 
    	LinearLayout llIntAlto = (LinearLayout) v.findViewById(R.id.llIntAlto); 
    	LinearLayout llBlackBerry = (LinearLayout) v.findViewById(R.id.llBlackBerry); 
    	// One LayoutParams object is shared by every button, so changing it changes all of them.
    	LinearLayout.LayoutParams rel_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	rel_btn.leftMargin = 2;
		rel_btn.rightMargin = 2;
		rel_btn.bottomMargin = 0;
		rel_btn.topMargin = 0;
		Button btn = new Button(this);
		// Sections are emptied first, so calling this again after a download or on resume does not
		// duplicate buttons.
		llIntBajo.removeAllViews();
		llIntMedio.removeAllViews();
		llIntAlto.removeAllViews();
		llBlackBerry.removeAllViews();
		for (int i = 0; i < App.ArrayListProducts.size(); i++) {
			
			// Final, so each click listener keeps its own product.
			final ProductosInternet currentProduct = App.ArrayListProducts.get(i);
				if(null != currentProduct) {
					btn = new Button(this);
					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							_this.openConfirmSeleProduct(currentProduct);
						}
					});
					btn.setText(currentProduct.productDesc + "- $"
							+ currentProduct.productAmount);
					// The filter below sends codes "10" to "13" to the four sections in that
					// order; a product with any other code gets a button that is never added to a
					// layout.
					btn.setLayoutParams(rel_btn);
					//Filtro para distinguir a que grupo va cada boton
					if (currentProduct.productInternetCode.equals("10")) {
						llIntBajo.addView(btn);
					} else if (currentProduct.productInternetCode.equals("11")) {
						llIntMedio.addView(btn);
					} else if (currentProduct.productInternetCode.equals("12")) {
						llIntAlto.addView(btn);
					} else if (currentProduct.productInternetCode.equals("13")) {
						llBlackBerry.addView(btn);
					}

				}
		}
		
		etvPhonenumberProductos = (EditText) findViewById(R.id.etvPhonenumberProductos);
		// createButtons runs on every resume: the watcher of the last call is replaced, not added to.
		etvPhonenumberProductos.removeTextChangedListener(phoneWatcher);
		// Once the text reaches 10 characters, setUpdateValue hides the soft keyboard; shorter
		// text and the other callbacks do nothing.
		etvPhonenumberProductos.addTextChangedListener(phoneWatcher = new TextWatcher() {
			float precio_form = 0.0f;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 10) {
					setUpdateValue(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			private void setUpdateValue(String pValue) {
				InputMethodManager inputManager = (InputMethodManager) _this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(_this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			public void afterTextChanged(Editable s) {

			}
		});
		// Applies only when App.FlagClearPhone is non-blank and the sale type is "product". "true"
		// empties the field; any other value copies the text of App.txtPhone, which at this point
		// still refers to the field registered before this call.
		if (App.FlagClearPhone.trim().length() > 0 && App.SaleType.equals("product")) 
		{
			if (App.FlagClearPhone.equals("true")) {
				etvPhonenumberProductos.setText("");
			} else {
				etvPhonenumberProductos.setText(App.txtPhone.getText().toString());
			}
		}
		App.SaleType = "product";
		// Registers this field so that the next call reads its text from App.txtPhone.
		App.txtPhone = etvPhonenumberProductos;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_productos, menu);
		return true;
	}
	
	/**
	 * Only delegates to super; the result of ConfirmaRecarga (request code 1) is not used here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * The progress dialog cannot be cancelled by the user. pgbRequest is the inherited field that
	 * updateValue dismisses when the reply arrives.
	 */
	private void sendGetProducts() {
		ParamsRequest = new ArrayList<NameValuePair>();
		ParamsRequest.add(new BasicNameValuePair("Product",getString(R.string.PARAM_PRODUCT_INTERNET)));
		connTeria = new ConnHttpAsyncTask();
		connTeria.CurrentActivity = this._this;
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
		connTeria.pgbRequest = pgbRequest;
		pgbRequest.show();
		connTeria.sendRequest();
	} 
	
	/**
	 * Receives the text reply to sendGetProducts. A reply starting with "Exception:" is an error
	 * and is shown without the prefix, so "Exception:timeout" shows "timeout". Otherwise the reply
	 * is parsed, and only a non-empty list is stored and drawn. An empty list leaves the table
	 * empty, so the next resume downloads again.
	 */
	@Override
	public void updateValue(String pValue) {
		_this.pgbRequest.dismiss();
		if (pValue.startsWith("Exception:")) {
			String s = pValue.substring("Exception:".length());
			_this.ShowMessage(s);
		} else {
			try {
				App.ArrayListProducts = ProductosInternet.getListProductsInternet(pValue);
				if (App.ArrayListProducts.size() > 0) {
					SaveCatalogs();
					createButtons();
				}
			} catch (Exception ex) {
				ShowMessage(ex.toString());
			}
		}
	}
	
	/**
	 * Opens the database for writing and closes it again for every row. String.valueOf turns a
	 * null field into the text "null" before it is stored.
	 */
	private void AddRowProducts(ProductosInternet pProduct){
		String query = ""+
						"INSERT INTO Products(	"+
						"		productId, 	"+
						"		groupId, 	"+
						"		productDesc, 	"+
						"		productAmount, 	"+
						"		productInternetPrefix, 	"+
						"		productInternetCode 	"+
						"	)	"+
						"VALUES 	"+
						"		(?,		 ?,		 ?,		 ?,		 ?,        ?);" ;
		
		App.sqlDB.openWriteMode();
		App.sqlDB.db.execSQL(query, new Object[] {
				String.valueOf(pProduct.productId),
				String.valueOf(pProduct.groupId),
				String.valueOf(pProduct.productDesc),
				String.valueOf(pProduct.productAmount),
				String.valueOf(pProduct.productInternetPrefix),
				String.valueOf(pProduct.productInternetCode) });
		App.sqlDB.close();
		
	}

}
