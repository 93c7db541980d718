/*
 * Holds the fields of a login exchange, from user credentials to ticket, store, terminal and
 * account identifiers. The constructor sets every field to an empty string so none starts null.
 */
package com.torvirex.model;

public class LoginRequest {
	public String Ticket;
	public String Name;
	public String Profile;
	public String CompanyId;
	public String StoreId;
	public String TerminalId;
	public String AccountNo;
	public String Postae;
	public String Postaeproduct;
	public String Error;
	public String User;
	public String Password;
	public String Company;
	
	public LoginRequest(){
		Ticket = "";
		Name = "";
		Profile = "";
		CompanyId = "";
		StoreId = "";
		TerminalId = "";
		AccountNo = "";
		Postae = "";
		Postaeproduct = "";
		Error = "";
		User = "";
		Password = "";
		Company = "";
	}
}
