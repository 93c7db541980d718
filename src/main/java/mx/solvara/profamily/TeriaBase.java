/*
 * Base activity that supplies shared setup (initApp), alert dialogs, vibration, a signal-strength
 * listener, small SQLite helpers on App.sqlDB, screen-type checks and password hashing. onCreate
 * stores the instance in a private field that the dialogs and initApp use, so subclasses call
 * initApp only after super.onCreate. updateValue is an empty hook that subclasses override, and
 * Message is the error text that a subclass fills and validateTimeOutSession reads. Every database
 * helper opens App.sqlDB, runs one statement and closes it again.
 */
package mx.solvara.profamily;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.torvirex.utils.Constants;
import com.torvirex.utils.FileIOManager;
import com.torvirex.utils.StringUtils;

public class TeriaBase extends Activity {

	public static String _TAG = TeriaBase.class.getSimpleName();
	public String MessageOnPreExecute;
	public String MessagePostExecute;
	public String MessageOnProgressExecute;
	public String Title;
	public int StyleProgress;
	/**
	 * Set by subclasses; Teria shows it before a request and dismisses it in updateValue.
	 */
	public ProgressDialog pgbRequest;
	public TeriaBase CurrentActivity;

	/**
	 * Starts as "" so validateTimeOutSession can lowercase it even if a subclass never assigns it.
	 */
	protected String Message = "";
	private TeriaBase activity;
	private SignalStrengthListener signalListener;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	protected void initApp() {
		// The cast requires the application object to be an App.
		App app = (App) this.getApplicationContext();
		App.activityContext = activity;
		app.initSmartApp();

		// Thread policy logs disk and network access on this thread. The VM policy kills the
		// process on a leaked SQLite object, which is why every helper here closes its cursor and
		// database.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Kept in a field so onDestroy can unregister the same instance.
		signalListener = new SignalStrengthListener();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The line number may be null, and any exception such as a missing permission is
			// caught; both cases leave an empty string.
			App.PhoneNumber = tMgr.getLine1Number();
			
			if(App.PhoneNumber==null)
			{
				App.PhoneNumber="";
			}
			
			if (App.PhoneNumber.trim().length() <= 0) {
				App.PhoneNumber = "";
			}

		} catch (Exception ex) {
			App.PhoneNumber = "";
			Log.i(_TAG, ex.toString(), ex);
		}
		App.IMEI = tMgr.getDeviceId();
		// isTablet returns the string "true" or "false", so the result is compared as text.
		App.isTablet = isTablet(activity).equals("true");

		// Subdirectories are created only when the top app directory is missing; when it exists,
		// the nested checks take no action.
		if (FileIOManager.isDir(
				Environment.getExternalStorageDirectory() + "/"
						+ getString(R.string.URL_APP_STORAGE)).equals("true")) {
			if (FileIOManager.isDir(
					Environment.getExternalStorageDirectory() + "/"
							+ getString(R.string.URL_INTERNAL_STORAGE_IMG))
					.equals("true")) {
				if (FileIOManager.isDir(
						Environment.getExternalStorageDirectory() + "/"
								+ getString(R.string.URL_DOWNLOAD_APP)).equals(
						"true")) {
				}
			}
		} else {
			if (FileIOManager.createDir(
					Environment.getExternalStorageDirectory() + "/"
							+ getString(R.string.URL_APP_STORAGE)).equals(
					"true")) {
				if (FileIOManager.createDir(
						Environment.getExternalStorageDirectory() + "/"
								+ getString(R.string.URL_INTERNAL_STORAGE_IMG))
						.equals("true")
						&& FileIOManager.createDir(
								Environment.getExternalStorageDirectory()
										+ "/"
										+ getString(R.string.URL_DOWNLOAD_APP))
								.equals("true")) {
					Toast.makeText(activity, "Storage...ok", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(activity, "Usb debugging", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initApp's listener is released with its activity
		if (signalListener != null)
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title reflects App values set after onCreate.
		setTitle(App.LABEL_VERSION + "[" + App.AppVersion + "]");
	}

	/**
	 * Shows an alert whose OK button only closes it; failures such as a vanished window are
	 * printed instead of thrown.
	 */
	protected void ShowMessage(String pMessage) {
		AlertDialog.Builder Msg = new AlertDialog.Builder(activity);
		try {
			Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
			Msg.setMessage(pMessage);
			Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			Msg.create();
			Msg.show();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	protected void Vibrar(long pMilliseconds) {
		Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(pMilliseconds);
	}

	/**
	 * Empty hook for a request result; Teria overrides it.
	 */
	public void updateValue(String pValue) {

	}

	public class SignalStrengthListener extends PhoneStateListener {
		private final String TAG_IN = SignalStrengthListener.class
				.getSimpleName();
		private int SignalStrengths = 0;

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// Copies the GSM strength of each update into App.SignalStrengthLevelNetwork for
			// app-wide use.
			setSignalLevel(signalStrength.getGsmSignalStrength());
			super.onSignalStrengthsChanged(signalStrength);
		}

		public int getSignalLevel() {
			return this.SignalStrengths;
		}

		private void setSignalLevel(int asu) {
			try {
				App.SignalStrengthLevelNetwork = asu;
			} catch (Exception ex) {
				Log.i(TAG_IN, "Exception:" + ex.toString());
				App.SignalStrengthLevelNetwork = 0;
			}
		}
	}

	/**
	 * Returns the int of the first column from whichever row comes last, or -1 when there are no
	 * rows or reading fails. An empty pWhere leaves out the WHERE clause.
	 */
	protected int getIdByTeble(String pTable, String pId, String pWhere) {

		int id = -1;
		String query = "";
		query = "SELECT DISTINCT ";
		query += pId + " ";
		query += "FROM " + pTable + " ";
		query += pWhere.isEmpty() ? " ;" : ("WHERE " + pWhere);

		App.sqlDB.openReadMode();
		Cursor c = App.sqlDB.db.rawQuery(query, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						id = c.getInt(0);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				id = -1;
			}
		}
		if (!c.isClosed()) {
			c.close();
		}
		App.sqlDB.close();
		return id;
	}

	protected void validateTimeOutSession() {
		// Message is lowercased and then prefix-matched against two timeout constants; a match
		// gets the session-expired dialog, and anything else is shown as is.
		if (Message.toLowerCase().startsWith(Constants.ERR_TIME_OUT_SESSION)
				|| Message.toLowerCase().startsWith(
						Constants.ERR_TIME_OUT_SESSION_1)) {

			MsgTimeOut(getString(R.string.MESSAGE_TIME_OUT_SESSION));
		} else {
			ShowMessage(Message);
		}
	}

	/**
	 * Pressing OK restarts Teria with CLEAR_TOP, which removes activities above an existing login
	 * instance.
	 */
	protected void MsgTimeOut(String pMsg) {
		AlertDialog.Builder Msg = new AlertDialog.Builder(activity);
		try {
			Msg.setTitle(getString(R.string.LABEL_TITLE_ALERT));
			Msg.setMessage(pMsg);
			Msg.setPositiveButton(getString(R.string.LABEL_BUTTON_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent teriaIntent = new Intent(
									getApplicationContext(), Teria.class);
							teriaIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(teriaIntent);
						}
					});

			Msg.create();
			Msg.show();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Removes all rows from four tables in one write session; the tables themselves stay. Teria
	 * calls this before forcing reactivation.
	 */
	protected void ClearDataBase() {
		App.sqlDB.openWriteMode();
		String query = "DELETE FROM Products ;";
		App.sqlDB.db.execSQL(query);
		query = "DELETE FROM Preferences ;";
		App.sqlDB.db.execSQL(query);
		query = "DELETE FROM VentasProceso ;";
		App.sqlDB.db.execSQL(query);
		query = "DELETE FROM LicencesWS ;";
		App.sqlDB.db.execSQL(query);
		App.sqlDB.close();
	}

	/**
	 * Returns the first column of the first row where pField equals pValue, or "" if no row
	 * matches.
	 */
	protected String getFieldInTable(String pId, String pField, String pTable,
			String pValue) {
		String query = "";
		String res = "";
		query = "SELECT \t" + pId + " ";
		query += "FROM \t" + pTable + " ";
		query += "WHERE \t" + pField + "= ?";

		App.sqlDB.openReadMode();
		// The value is bound as an argument instead of being pasted into the SQL
		Cursor cur = App.sqlDB.db.rawQuery(query,
				new String[] { String.valueOf(pValue) });
		if (cur.moveToFirst()) {
			res = cur.getString(0);
		}
		if (!cur.isClosed()) {
			cur.close();
		}
		App.sqlDB.close();
		return res;
	}

	/**
	 * Same lookup, with the caller's pWhere used as the entire condition.
	 */
	protected String getFieldInTable(String pId, String pTable, String pWhere) {
		String query = "";
		String res = "";
		query = "SELECT \t" + pId + " ";
		query += "FROM \t" + pTable + " ";
		query += "WHERE \t" + pWhere + " ; ";

		App.sqlDB.openReadMode();
		Cursor cur = App.sqlDB.db.rawQuery(query, null);
		if (cur.moveToFirst()) {
			res = cur.getString(0);
		}
		if (!cur.isClosed()) {
			cur.close();
		}
		App.sqlDB.close();
		return res;
	}

	/**
	 * Compares the raw pixel width, not density-independent units, against 540: 720 gives "true"
	 * and 480 gives "false", and a failure leaves 0, which gives "false".
	 */
	protected static String isTablet(Context pContext) {
		String isTabletSize = "false";
		float screenWidth=0;
		try {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		} catch (Throwable t) {

		}
		if (screenWidth > 540f) {
			isTabletSize = "true";
		}
		return isTabletSize;

	}

	/**
	 * Diagonal in inches from pixels over dpi: 1080/400=2.7 and 1920/400=4.8 give
	 * sqrt(7.29+23.04)≈5.51, so "false"; 6 or more gives "true".
	 */
	protected static String isTablet3_(Context pContext) {
		String isTabletSize = "false";
		double size = 0;
		try {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;

			 size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		} catch (Throwable t) {
		}

		if (size >= 6) {
			isTabletSize = "true";
		}
		return isTabletSize;
	}

	protected static boolean isTablet2_(Context pContext)
	{
	    TelephonyManager manager = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);

	    if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
	    {
	    }
	    return true;
	}

	
	protected static String isTablet_(Context pContext) {
		TelephonyManager manager = (TelephonyManager) pContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reports "tablet" only when the device has no phone radio.
		return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "tablet"
				: "mobile";

	}

	
	/**
	 * Hashes with StringUtils.md5 when pVer matches one of four fixed labels (compared
	 * lowercased); any other label returns the password unchanged.
	 */
	protected String validateEncriptedPasswordMD5(String pVer, String pPwd) {
		String pwdMD5="";
		if(pVer.toLowerCase().equals("dev") 
				|| pVer.toLowerCase().equals("magna")
				|| pVer.toLowerCase().equals("phonecard")
				|| pVer.toLowerCase().equals("profamily"))
		{
			pwdMD5 = StringUtils.md5(pPwd);
		}else{
			pwdMD5 = pPwd;
		}		
		return pwdMD5;
	}

}
