/*
 * Holds process-wide static state that the activities share: the database manager, login and sale
 * objects, and the service URLs and names that ActivationCode fills from preferences. initSmartApp
 * resets these to empty strings, zeros and false, and builds the DBManager from activityContext,
 * so that context has to be set before it runs.
 */
package mx.solvara.profamily;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.EditText;

import com.torvirex.data.DBManager;
import com.torvirex.model.LoginRequest;
import com.torvirex.model.ProductosInternet;
import com.torvirex.model.SaleRequestResponse;
import com.torvirex.model.VentaTiempoAire;

import java.util.List;

public class App extends Application
{

	public static TabActivity currentMainTab;

	public static Activity currentActivity;
	
	public static Context activityContext;

	/**
	 * Callers open it in read or write mode and close it around each operation.
	 */
	public static DBManager sqlDB;
	
	public static String IMEI;
	
	public static LoginRequest currentLogin;
	
	public static SaleRequestResponse currentSaleRequest;
	
	public static String AppVersion;
	
	public static boolean isWaiting;
	
	public static int CursorTAE;
	
	public static int FaseTAE;
	
	public static String TAE;
	
	public static String SaleType;
	
	public static VentaTiempoAire currentTAE;
	
	public static EditText txtPhone;
	
	public static String FlagClearPhone;
	
	public static int FLAG_VERSION;
	
	public static Typeface fontApp;
	
	public static boolean isTablet;
	
	/**
	 * ActivationCode finishes itself in onResume when this is true.
	 */
	public static boolean isBackLogin;
	
	public static List<ProductosInternet> ArrayListProducts;
	
	public static String PhoneNumber;
		
	public static String Mount;
	
	public static int SignalStrengthLevelNetwork;
	
	public static Thread threaWait;
	
	/**
	 * This and the other service URL and name fields start empty and are filled by preference
	 * codes such as url_ws_login.
	 */
	public static String UrlWebServiceSecurity;
	
	public static String UrlWebServiceQuery;
	
	public static String UrlWebServiceCatalogs;
	
	public static String ActivationCode;
	
	public static String UrlWebServiceSaleQuery;
	
	public static String UrlWebService;
	
	public static String NameSpace;
	
	public static String currCaptures;
	
	public static String LABEL_VERSION;
	
	public static String TypeMobile;
	
	public static String AppMobile;
	
	public static String Prefix;
	
	public static String UrlIcoApp;
	
	public static String ImageKey;
	
	public static int CountIntentsConnectInternet;
	
	/**
	 * Does not call initSmartApp, so the static fields stay unset until something else calls it.
	 */
	public void onCreate() 
	{
		super.onCreate();
		
	}
	
	public void initSmartApp()
	{
		sqlDB = new DBManager(activityContext);
		setVersion();
		isWaiting=true;
		CursorTAE=0;
		FaseTAE=0;
		SaleType="";
		FlagClearPhone="";
		// -1 is the initial value.
		FLAG_VERSION=-1;
		isBackLogin= false;
		PhoneNumber = "";
		SignalStrengthLevelNetwork=0;
		IMEI="";
		NameSpace= "";
		UrlWebService= "";
		UrlWebServiceQuery= "";
		UrlWebServiceCatalogs= "";
		TypeMobile = "";
		
		AppMobile = "";
		Prefix = "";
		UrlIcoApp = "";
		ImageKey = "";
		fontApp = Typeface.createFromAsset(getAssets(), "fonts/Trebuchet_MS.ttf");
		
		UrlWebServiceSecurity = "";
		UrlWebServiceSaleQuery = "";
		CountIntentsConnectInternet = 0;
	}
	
	private void setVersion()
	{
		try
		{
			// Uses the manifest versionName, falling back to "1.0" when the package cannot be
			// found.
			AppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		 }
		 catch (PackageManager.NameNotFoundException e)
		 {
			 AppVersion = "1.0";
		 }
	}
}
