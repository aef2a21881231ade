/*
 * Holds one item row as plain strings. Callers set the fields, and MainAdapter and ItemListAdapter
 * read them when binding rows and filtering them.
 */
package com.jallara.atlantaapp.Views;

public class MainGS {
    String Name;
    String Amount;
    String Qty;
    String ID;
    String ItemID;
    /**
     * Text the adapters' filters lowercase and search in, so it must be non-null for any row that
     * goes through a filter.
     */
    String Search;
    String Unit;
    /**
     * Only the exact text "true" shows the ID view. Any other non-null value hides it, and null
     * leaves the view's visibility unchanged.
     */
    String VoucherVisibility;
    String Rate;
    String Tax;

    public String getTax() {
        return Tax;
    }

    public void setTax(String tax) {
        Tax = tax;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getVoucherVisibility() {
        return VoucherVisibility;
    }

    public void setVoucherVisibility(String voucherVisibility) {
        VoucherVisibility = voucherVisibility;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String itemID) {
        ItemID = itemID;
    }

    public String getSearch() {
        return Search;
    }

    public void setSearch(String search) {
        Search = search;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }


}
