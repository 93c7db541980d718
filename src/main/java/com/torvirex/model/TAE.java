/*
 * Sale record with ticket, store, account, external id, product, amount, phone and error text; all
 * fields start empty rather than null.
 */
package com.torvirex.model;

public class TAE {
	public String Ticket;
	public String StoreId;
	public String AccountNo;
	public String ExternalId;
	public String ProductId;
	public String Amount;
	public String Phone;
	public String Error;

	public TAE() {
		Ticket = "";
		StoreId = "";
		AccountNo = "";
		ExternalId = "";
		ProductId = "";
		Amount = "";
		Phone = "";
		Error = "";
	}
}
