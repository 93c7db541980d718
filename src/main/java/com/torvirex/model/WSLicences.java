/*
 * Holds a prefix, a label and a wslicence value, all starting empty.
 */
package com.torvirex.model;

public class WSLicences {
	public String prefix;
	public String label;
	public String wslicence;
	
	public WSLicences(){
		prefix = "";
		label = "";
		wslicence = "";
	}
}
