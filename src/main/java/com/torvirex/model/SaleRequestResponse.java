/*
 * Carries one sale exchange. Company, store, terminal, account, external id, product, region,
 * phone and amount describe the request. The trn fields, seller, codigoRespuestaTelcel and Error
 * hold the reply. Every field starts as an empty string, so callers can read any field before it
 * is filled.
 */
package com.torvirex.model;

public class SaleRequestResponse {

    public String companyId;
    public String storeId;
    public String terminalId;
    public String accountNo;
    public String externalId;
    public String productId;
    public String region;
    public String phone;
    public String amount;

    public String trnresponse;
    public String trntelcel;
    public String trndate;
    public String trntime;
    public String trnno;
    public String seller;
    public String codigoRespuestaTelcel;
    public String Error;

    public SaleRequestResponse() {
        this.companyId = "";
        this.storeId = "";
        this.terminalId = "";
        this.accountNo = "";
        this.externalId = "";
        this.productId = "";
        this.region = "";
        this.phone = "";
        this.amount = "";
        this.trnresponse = "";
        this.trntelcel = "";
        this.trndate = "";
        this.trntime = "";
        this.trnno = "";
        this.seller = "";
        this.codigoRespuestaTelcel = "";
        this.Error = "";
    }
}
