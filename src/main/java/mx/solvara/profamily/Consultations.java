/*
 * Hosts two tabs, each an embedded activity: sales in process and confirmed sales. The static
 * currentTab chooses the tab shown on creation. Each resume clears App.SaleType.
 */
package mx.solvara.profamily;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

public class Consultations extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultations);

		Resources res = getResources();

		// Tabs are indexed by insertion order: 0 is VentasSaleCheck and 1 is Ventas. currentTab
		// selects by these indexes.
		ventasSaleCheck(VentasSaleCheck.class, 
				"Ventas en Proceso", "", res.getDrawable(R.drawable.sale_check));  

		ventasConfirmadas(Ventas.class, 
				"Ventas", "", res.getDrawable(R.drawable.mnu_ventas));  

		TabHost tabHost = getTabHost(); 

		// Every tab's title view is set to white so it shows against the dark gray host.
		tabHost.setBackgroundColor(Color.DKGRAY);		

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) { 
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
		}

		tabHost.setCurrentTab(currentTab);
		App.currentActivity = this;
	}
	/**
	 * Static and package-visible, so the value outlives instances and can be set before launching.
	 * The default 0 opens VentasSaleCheck.
	 */
	static int currentTab = 0;

	private void ventasSaleCheck(Class<?> claseAIniciar, String valorSpec, String tituloTab, Drawable icono) {
		TabHost tabHost = getTabHost();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(valorSpec);
		// The empty label leaves the icon alone on the tab, while valorSpec serves only as the
		// tab's tag.
		tabSpec.setIndicator( tituloTab,icono);
		Intent intent = new Intent().setClass(this, claseAIniciar);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	private void ventasConfirmadas(Class<?> claseAIniciar, String valorSpec, String tituloTab, Drawable icono) {
		TabHost tabHost = getTabHost();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(valorSpec);
		tabSpec.setIndicator( tituloTab,icono);
		Intent intent = new Intent().setClass(this, claseAIniciar);

		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec); 
	}

	@Override
	public void onResume() {
		super.onResume();

		 
		// An empty SaleType sends ConfirmaRecarga's onActivityResult into its products branch.
		App.SaleType = "";
	}
}
