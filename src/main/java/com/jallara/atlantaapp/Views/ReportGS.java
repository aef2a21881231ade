/*
 * Holds one voucher report row as strings, which ReportAdapter binds field by field into the
 * report_adapter layout. No field is parsed, so amounts and dates keep whatever text the caller
 * set.
 */
package com.jallara.atlantaapp.Views;

public class ReportGS {
    String VoucherNO;
    String Date;
    String PartyName;
    String GrantAmount;
    String Paid;
    String Balance;
    /**
     * ReportAdapter's filter searches this with a case-insensitive substring match, so it must be
     * non-null once filtering runs; the other fields may be null.
     */
    String Search;
    String Type;


    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSearch() {
        return Search;
    }

    public void setSearch(String search) {
        Search = search;
    }

    public String getVoucherNO() {
        return VoucherNO;
    }

    public void setVoucherNO(String voucherNO) {
        VoucherNO = voucherNO;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getPartyName() {
        return PartyName;
    }

    public void setPartyName(String partyName) {
        PartyName = partyName;
    }

    public String getGrantAmount() {
        return GrantAmount;
    }

    public void setGrantAmount(String grantAmount) {
        GrantAmount = grantAmount;
    }

    public String getPaid() {
        return Paid;
    }

    public void setPaid(String paid) {
        Paid = paid;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }
}
