/*
 * Hosts two tabs, TiempoAire at index 0 and Productos at index 1, each running its own activity.
 * The static currentTab picks the tab at creation and can be set by other screens, as Productos
 * does before a sale. On resume, a non-blank App.SaleType overrides it.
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

@SuppressWarnings("deprecation")
public class PuntoDeVenta extends TabActivity implements TabHost.OnTabChangeListener {

	public static String TAG = PuntoDeVenta.class.getSimpleName();
	static int currentTab = 0; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punto_de_venta);
		Resources res = getResources();
		// Tab titles are empty strings, so each tab shows only its icon.
		addTabs(TiempoAire.class, "TiempoAire", "", res.getDrawable(R.drawable.tiempo_aire_telcel));
		addTabs(Productos.class, "Productos", "", res.getDrawable(R.drawable.productos_telcel));
		
		
	    TabHost tabHost = getTabHost();
	    tabHost.setOnTabChangedListener(this);
	    tabHost.setBackgroundColor(Color.DKGRAY);
	    // Colours each tab's built-in title view white against the dark grey background.
	    for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
	    {
	    	TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	    	tv.setTextColor(Color.parseColor("#ffffff"));
	    }
	    tabHost.setCurrentTab(currentTab);
		App.currentActivity = this;
	}

	private void addTabs(Class<?> clase, String valorSpec, String tituloTab, Drawable icon){
	    TabHost tabHost = getTabHost();
	    Intent intent= new Intent().setClass(this,clase);
	    TabHost.TabSpec tabSpec = tabHost.newTabSpec(valorSpec).setIndicator(tituloTab,icon).setContent(intent);
	    tabHost.addTab(tabSpec);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A blank sale type leaves the tab as it is; "tae" selects tab 0 and any other value
		// selects tab 1.
		if(App.SaleType.trim().length()>0){
			if (App.SaleType.equals("tae")) {
				currentTab = 0;
			} else {
				currentTab = 1;
			}
			TabHost tabHost = getTabHost();
			tabHost.setCurrentTab(currentTab);
			Log.i(TAG, "PuntoDeVenta.onResume():" + App.SaleType);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.i(TAG, tabId);
	}
}
