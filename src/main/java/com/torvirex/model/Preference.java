/*
 * One row of the Preferences table, one field per column; id_clte starts at -1 and the text fields
 * empty.
 */
package com.torvirex.model;

public class Preference {
	public int id;
	public int id_clte;
	public String nip;
	public String pref_code;
	public String pref_value;
	public String pref_desc;
	
	public Preference(){
		id = 0;
		id_clte = -1;
		nip = "";
		pref_code = "";
		pref_value = "";
		pref_desc = "";
	}
}
