/*
 * Hosts two settings screens, password change and catalog download, as tabs of one TabActivity,
 * each tab launching its activity through an Intent built by addTabs. onCreate styles the tab bar,
 * opens the tab index held in currentTab and registers itself as App.currentActivity, and onResume
 * clears App.SaleType.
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

public class Configuration extends TabActivity  {

	/**
	 * Static, so every instance shares the selected index; 0 opens the password tab, the first one
	 * added.
	 */
	static int currentTab = 0;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_configuration);
	        
	        Resources res = getResources(); 
	        addTabs(ChangePassword.class, "Cambio de Password", "", res.getDrawable(R.drawable.change_password));
	        
	        addTabs(DescargaCatalogos.class, "Actualizar Catalogos", "", res.getDrawable(R.drawable.mnu_catalogs));
		    
	        TabHost tabhost = getTabHost();
	        tabhost.setBackgroundColor(Color.DKGRAY);
	        
	        // Runs after both tabs are added, so each indicator's title view exists to be
	        // recolored white against the dark gray host.
	        for(int i=0; i< tabhost.getTabWidget().getChildCount(); i++){
            	TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            	tv.setTextColor(Color.parseColor("#ffffff"));
            }

	        tabhost.setCurrentTab(currentTab);
		    		    
		    App.currentActivity = this;
	        
	    }
	    
	     //recibimos los parametros para agregar el Tab 
	    private void addTabs(Class<?> clase, String valorSpec, String tituloTab, Drawable icon) {
	        
	    	TabHost tabhost = getTabHost();
	    	// crear el Intent para lanzar una actividad
	        Intent intent = new Intent().setClass(this, clase);
	        
	        // inializar un TabSpec para la pestaña y ponerle el icono y el Intent lanzado
	        TabHost.TabSpec spec = tabhost.newTabSpec(valorSpec).setIndicator(tituloTab, icon).setContent(intent);
	 
	        
	        // Agregando la pestaña
	        tabhost.addTab(spec);
		}
	 	    
	    @Override
		public void onResume()
		{
			super.onResume();
			App.SaleType = "";
		}	
	    
}
