/*
 * Lets the user refresh the locally stored product catalog for one group, or reset the activation.
 * A catalog button stores the chosen group in Type, asks for confirmation, then sends a request
 * carrying Type through ConnHttpAsyncTask behind a modal progress dialog. The response comes back
 * through updateValue, which parses it into App.ArrayListProducts, deletes that group's rows from
 * the Products table and inserts the new ones. Type is shared by the button handler, the request
 * and the response handler, so it must not change while a download is pending. Dialogs are built
 * on App.currentMainTab rather than on this activity.
 */
package mx.solvara.profamily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;

import com.torvirex.model.ProductosInternet;
import com.torvirex.utils.ConnHttpAsyncTask;
import com.torvirex.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DescargaCatalogos extends TeriaBase {
	
	public static String TAG = DescargaCatalogos.class.getSimpleName();
	private DescargaCatalogos _this;
	private List<NameValuePair> ParamsRequest;
	private ConnHttpAsyncTask connTeria;
	
	private String Type;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_descarga_catalogos);
        _this = this;
        // Resets the shared TAE cursor position and registers this screen as the current activity;
        // Type stays empty until a button picks a group.
        App.CursorTAE = -1;
    	App.currentActivity = this;
        Type = "";
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}	
	
	/**
	 * Rebuilds App.ArrayListProducts from the stored TAE rows. Column 0 (id) is selected but not
	 * copied, and columns 1 to 6 map onto the product fields in that order. Any exception is
	 * logged and swallowed, and the database is closed after the try block in both cases.
	 */
	private void LoadProducts(){
		App.sqlDB.openReadMode();
        try{
        	Cursor cur;
    		String query = 	"SELECT id, " +
    						"	productId, " +
    						"	groupId, " +
    						"	productDesc, " +
    						"	productAmount, " +
    						"	productInternetPrefix, " +
    						"	productInternetCode " +
    						"FROM " +
    						"	Products " +
    						"WHERE " +
    						"	groupId='TAE' ;" ;
    		
    		cur = App.sqlDB.db.rawQuery(query, null);
    		
    		
	    	if(cur != null){
	    		
	    		
	    		// The list is replaced even when no rows match, so an empty table gives an empty
	    		// list rather than the previous contents.
	    		App.ArrayListProducts = new ArrayList<ProductosInternet>();
	    		
	    		if(cur.moveToFirst()){
	    			do{
	    				ProductosInternet currentProduct = new ProductosInternet();
	    				currentProduct.productId 				= cur.getString(1);
	    				currentProduct.groupId 					= cur.getString(2);
	    				currentProduct.productDesc 				= cur.getString(3);
	    				currentProduct.productAmount 			= cur.getString(4);
	    				currentProduct.productInternetPrefix 	= cur.getString(5);
	    				currentProduct.productInternetCode 		= cur.getString(6);
	    				
	    				App.ArrayListProducts.add(currentProduct);
	    				
	    			}while(cur.moveToNext());
	    		}
				
	    	}
			if(!cur.isClosed()){
				cur.close();
			}
        }catch(Exception ex){
        	Log.i(TAG, ex.toString(), ex);
        }
        App.sqlDB.close();		
	}
	
	/**
	 * Back presses are ignored, so this screen is left only through other navigation.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tiempo_aire, menu);
		return true;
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
	 * Vibrates, then asks before wiping data and returning to the start screen.
	 */
	public void btnActualizarActivationCode_click(View view){
		_this.Vibrar(100);
		confirmUpdateActivationCode();
	}
	
	public void btnActualizarInternet_click (View view){
		_this.Vibrar(100);
		// The group name comes from a string resource. It is sent as the Product parameter and
		// later used in the DELETE and the id filter when the response arrives.
		Type = getString(R.string.PARAM_PRODUCT_INTERNET);
		confirmDownloadUpdateCatalogs();
	}
	
	public void btnActualizarTAE_click (View view){
		_this.Vibrar(100);
		Type = getString(R.string.PARAM_PRODUCT_TAE);
		confirmDownloadUpdateCatalogs();	
	}	
	
	private void confirmDownloadUpdateCatalogs (){
		AlertDialog.Builder dlgConfirm = new AlertDialog.Builder(App.currentMainTab);
		dlgConfirm.setIcon(android.R.drawable.ic_dialog_alert);
		dlgConfirm.setTitle(getString(R.string.TITLE_CONFIRM));
		dlgConfirm.setMessage(getString(R.string.MESSAGE_UPDATE_CATALOGS)+":"+Type+"?");
		dlgConfirm.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		            sendGetProducts();
		    }
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {}
		}).show();				
	}
	
	private void confirmUpdateActivationCode(){
		AlertDialog.Builder dlgConfirm = new AlertDialog.Builder(App.currentMainTab);
		dlgConfirm.setIcon(android.R.drawable.ic_dialog_alert);
		dlgConfirm.setTitle(getString(R.string.TITLE_CONFIRM));
		dlgConfirm.setMessage(R.string.MESSAGE_UPDATE_ACTIVATION_CODE);
		dlgConfirm.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    		// Clears the data, closes this screen, then starts MainActivity with CLEAR_TOP
		    		// so activities above an existing MainActivity instance are removed.
		    		// MainActivity then checks the LicencesWS table to decide whether to request
		    		// licences again.
		    		ClearDataBase();
					finish();
					Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
			        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	startActivity(mainIntent);		            
		    }
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {}
		}).show();		
	}
	
	/**
	 * Builds a fresh parameter list and task for each download. The progress dialog is
	 * non-cancelable and is handed to the task, so it stays up until updateValue dismisses it.
	 */
	private void sendGetProducts(){
		ParamsRequest = new ArrayList<NameValuePair>();
		ParamsRequest.add(new BasicNameValuePair("Product", Type));
		
		connTeria = new ConnHttpAsyncTask();
		connTeria.CurrentActivity = 	_this;
		connTeria.ParamsRequest = 		ParamsRequest;
		connTeria.NameSpace = 			App.NameSpace;
		connTeria.Host = 				App.UrlWebServiceCatalogs;
		connTeria.Method = 				getString(R.string.WEB_METHOD_PRODUCTS);
		connTeria.TIME_OUT =			Constants.TIME_DOWNLOAD_CATALOGS;
		connTeria._CancelButton =		true;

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
		
		// Failures arrive as text prefixed with 'Exception:'. substring(10) removes those ten
		// characters, so 'Exception:Timeout' is shown as 'Timeout'.
		if(pValue.startsWith("Exception:")){
			String s = pValue.substring(10);
			_this.ShowMessage(s);
		}else{
			try {
				// Only the exact value 'TAE' selects the TAE parser; any other Type value is
				// parsed as an internet catalog.
				if(Type.equals("TAE")){
					App.ArrayListProducts = ProductosInternet.getListProductsTAE(pValue);	
				}else{
					App.ArrayListProducts = ProductosInternet.getListProductsInternet(pValue);
				}
				
				// An empty parsed list leaves the stored catalog untouched, because old rows are
				// deleted only when replacements exist.
				if (App.ArrayListProducts.size() > 0) {
				
					// Deletes before inserting so the group's rows are replaced, not duplicated.
					// Each step opens and closes the database itself.
					ClearCatalogs();
					
					getIdByTeble("Products", "id", " id > 0 AND groupId='"+Type+"' ;");
					
					SaveCatalogs();
				}
				
			} catch (Exception ex) {
				ShowMessage(ex.toString());
			}
		}
	}
	
	private void ClearCatalogs(){
		String query = "DELETE FROM Products WHERE groupId='"+Type+"' ;"  ;
		App.sqlDB.openWriteMode();
		App.sqlDB.db.execSQL(query);
		App.sqlDB.close();
	}
	
	/**
	 * Inserts every non-null product, then confirms success. An exception stops the loop and shows
	 * only 'Err'. Rows inserted before the failing one stay stored, while the group's old rows are
	 * already deleted.
	 */
	private void SaveCatalogs(){
		try {			
	        for (int i=0; i<App.ArrayListProducts.size(); i++){
	        	
        		ProductosInternet currentProduct = App.ArrayListProducts.get(i);
        		if(currentProduct!=null){
    	        	AddRowProducts( currentProduct );
        		}
        		
	        }
	        MsgBox(getString(R.string.MESSAGE_DOWNLOAD_CATALOGS_SUCCESFULL));
        }catch(Exception e){
        	_this.ShowMessage("Err");
        }
	}
	
	/**
	 * Values are bound through placeholders in column order, and id is not supplied. The database
	 * is opened and closed once per row.
	 */
	private void AddRowProducts(ProductosInternet pProduct){
		String query = 	"INSERT INTO Products( " +
				"		productId, " +
				"		groupId, " +
				"		productDesc, " +
				"		productAmount, " +
				"		productInternetPrefix, " +
				"		productInternetCode " +
				"	) " +
				"	VALUES " +
				"		(?, ?, ?, ?, ?, ?);";
		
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
	
	/**
	 * Shows a plain OK alert on the main tab. Builder errors are printed to standard output
	 * instead of being raised.
	 */
	private void MsgBox(String pMessage){
		AlertDialog.Builder Msg = new AlertDialog.Builder (App.currentMainTab);  
		try {	    	
			Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
			Msg.setMessage(pMessage);
			Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
			Msg.create();
			Msg.show();
		}catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}	
}
