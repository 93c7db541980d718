/*
 * Asks the user whether to exit the app each time this screen resumes. Yes finishes it and starts
 * Teria with CLEAR_TOP, and No starts Home.
 */
package mx.solvara.profamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

public class Exit extends Activity {

	private Exit _this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		_this = this;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so returning to this screen asks again.
		validateExit();
	}

	/**
	 * Back is ignored, so the dialog must be answered.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void validateExit(){
		AlertDialog.Builder dlgConfirm = new AlertDialog.Builder(_this);
		dlgConfirm.setIcon(android.R.drawable.ic_dialog_alert);
		dlgConfirm.setTitle(getString(R.string.TITLE_CONFIRM));
		dlgConfirm.setMessage(R.string.MESSAGE_EXIT_APP);
		dlgConfirm.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	finish();
				Intent teriaIntent = new Intent(getApplicationContext(), Teria.class);
				teriaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(teriaIntent);
		    }
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Opens Home without finishing this activity.
		    	Intent homeActivity = new Intent(getApplicationContext(), Home.class);
		        startActivity(homeActivity);
		    }
		}).show();		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_exit, menu);
		return true;
	}

}
