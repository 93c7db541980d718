/*
 * One stored sale, matching the VentasProceso columns plus Ticket and Consec. ListSaleCheckAdapter
 * shows Consec, Phone, Fecha, Label and Amount for each row. The no-argument constructor fills
 * empty strings and a Consec of 0; the full constructor copies each argument as given, nulls
 * included.
 */
package com.torvirex.model;

public class VentaTiempoAire {

    public String Ticket;
    public String StoreId;
    public String AccountNo;
    public String ExternalId;
    public String ProductId;
    public String Amount;
    public String Phone;
    public String Error;
    public String Description;
    public String Label;
    public String Fecha;

    /**
     * Row number for display; 0 makes the adapter leave the number label blank.
     */
    public int Consec;

    public VentaTiempoAire() {
        this.Ticket = "";
        this.StoreId = "";
        this.AccountNo = "";
        this.ExternalId = "";
        this.ProductId = "";
        this.Amount = "";
        this.Phone = "";
        this.Error = "";
        this.Description = "";
        this.Label = "";
        this.Fecha = "";
        this.Consec = 0;
    }

    /**
     * The eleven String parameters sit side by side, so swapping two still compiles and silently
     * fills the wrong fields.
     */
    public VentaTiempoAire(String pTicket, String pStoredId, String pAccountNo, String pExternalId, String pProductId
            , String pAmount, String pPhone, String pError, String pDescription, String pLabel, String pFecha, int pConsec) {
        this.Ticket = pTicket;
        this.StoreId = pStoredId;
        this.AccountNo = pAccountNo;
        this.ExternalId = pExternalId;
        this.ProductId = pProductId;
        this.Amount = pAmount;
        this.Phone = pPhone;
        this.Error = pError;
        this.Description = pDescription;
        this.Label = pLabel;
        this.Fecha = pFecha;
        this.Consec = pConsec;

    }
}
