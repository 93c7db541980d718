/*
 * Settings record keyed by client id and nip, holding service URLs, a namespace and a version
 * label. Unlike Preference, id_clte is a string defaulting to "-1".
 */
package com.torvirex.model;

public class Preference_ {
	public int id;
	public String id_clte;
	public String nip;
	public String url_ws_action;
	public String url_ws_query;
	public String name_space;
	public String url_ws_catalogs;
	public String label_version;
	public String type_mobile;
	public String description;
	
	public Preference_(){
		id = 0;
		id_clte = "-1";
		nip = "";
		url_ws_action = "";
		url_ws_query = "";
		name_space = "";
		url_ws_catalogs = "";
		label_version = "";
		type_mobile = "";
		description = "";
	}
}
