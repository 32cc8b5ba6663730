package com.galretec.ttskompas.model;

import com.radyalabs.json.JSONObject;

/**
 * One entry of the "transaction" array of GetVoucherHistory: the voucher code, the date it was
 * used and what it gave. A missing key reads as "", since one bad entry would fail the whole list.
 */
public class VoucherHistory {
    private String id_voucher;
    private String date;
    private String type;

    public VoucherHistory(JSONObject json) {
        // One entry with a missing key still loads, so the rest of the list is shown.
        this.id_voucher = json.has("id_voucher") ? json.getString("id_voucher") : "";
        this.date = json.has("date") ? json.getString("date") : "";
        this.type = json.has("type") ? json.getString("type") : "";
    }

    public String getId_voucher() {
        return id_voucher;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }
}
