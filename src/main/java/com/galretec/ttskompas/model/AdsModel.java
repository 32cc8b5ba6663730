/*
 * Holds one advert's settings read from three JSON string keys. The no-argument constructor leaves
 * all three null.
 */
package com.galretec.ttskompas.model;

import com.radyalabs.json.JSONObject;

public class AdsModel {
    /**
     * Kept as a String straight from JSON, so callers must compare its text rather than test a
     * boolean.
     */
    private String is_ads;
    private String uri;
    private String linkto;

    public AdsModel() { }

    public AdsModel(JSONObject json) {
        this.is_ads = json.getString("is_ads");
        this.uri = json.getString("uri");
        this.linkto = json.getString("linkto");
    }

    public String getIs_ads() {
        return is_ads;
    }

    public String getUri() {
        return uri;
    }

    public String getLinkto() {
        return linkto;
    }
}
