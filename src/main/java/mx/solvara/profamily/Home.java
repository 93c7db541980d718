/*
 * Hosts the app's main tabs: sale point, balance check, consultations, configuration and exit,
 * each backed by its own activity. It stores itself in App.currentMainTab, which other screens use
 * as the parent for their dialogs. It opens on the tab index held in the static currentTab.
 */
package mx.solvara.profamily;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class Home extends TabActivity implements TabHost.OnTabChangeListener {
	
	public static String TAG = Home.class.getSimpleName();
	private TabActivity _this;
	/**
	 * Static, so the selected index survives new Home instances; 0 is the sale point tab.
	 */
	static int currentTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);		
		
		_this = this;

	    Resources res = getResources();	    
	    
		addTabs(PuntoDeVenta.class, "PuntoDeVenta", "", res.getDrawable(R.drawable.punto_de_venta));
		addTabs(CheckBalance.class , "Consultar Saldo", "", res.getDrawable(R.drawable.consulta_de_saldo));
	    addTabs(Consultations.class , "Consultas", "", res.getDrawable(R.drawable.consultations));
	    addTabs(Configuration.class , "Configuracion", "", res.getDrawable(R.drawable.settings));
	    addTabs(Exit.class , "Salir", "", res.getDrawable(R.drawable.exit));
	    
		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		
		tabHost.setBackgroundColor(Color.DKGRAY);
		
		// Indicators are added with an empty title and an icon. This loop turns each indicator's
		// title view white, which requires every indicator to contain an android.R.id.title
		// TextView.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
		    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(Color.parseColor("#ffffff"));
		}
		
		tabHost.setCurrentTab(currentTab);
		
		App.currentMainTab = _this;
		
		setTitle (App.LABEL_VERSION+"["+App.AppVersion+"]");
	}

	private void addTabs(Class<?> clase, String valorSpec, String tituloTab, Drawable icon){
		TabHost tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, clase);
		TabHost.TabSpec spec = tabHost.newTabSpec(valorSpec).setIndicator(tituloTab, icon).setContent(intent);
		tabHost.addTab(spec);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// A non-blank App.SaleType forces the sale point tab (index 0) on every resume.
		if(App.SaleType.trim().length() > 0){
			currentTab = 0;
			TabHost tabHost = getTabHost();
			tabHost.setCurrentTab(currentTab);
			Log.i(TAG, "Home.onResume():"+App.SaleType);
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Shows the tab's spec id, for example 'Salir' for the exit tab.
		Toast.makeText(_this, tabId, Toast.LENGTH_SHORT).show();
	}	 
	
}
