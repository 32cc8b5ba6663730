/*
 * Holds the full record of one gift. This covers campaign and validity data, the redemption code,
 * the usage status and a nested call-to-action. The class is Serializable, and so are its types:
 * ModelCTA and both of its parts implement Serializable, so the whole graph can be written with
 * Java serialization.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;
import java.util.Date;

public class ModelGiftDetail implements Serializable {

    /**
     * "HH" is the 0-23 hour, so "yyyy-MM-dd HH:mm:ss" tells 01:00 from 13:00.
     */
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd";
    /**
     * Uses slashes between date parts, while DATE_FORMAT_3 uses dashes; both include the time of
     * day.
     */
    public static final String DATE_FORMAT_2 = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss";

    /**
     * A long, while the linked puzzle id (id_tts) is a String.
     */
    private long gift_id;
    private String id_tts;
    private String ImageUri;
    private String campaignstatus;
    private String name;
    /**
     * Dates here are java.util.Date objects, unlike ModelGiftItem, which keeps its modified and
     * used times as strings.
     */
    private Date valid_from;
    private Date valid_to;
    private String description;
    private String valid_status;
    private String howto;
    private String koderandom;
    private String useremail;
    private String gift_used_status;
    private String gift_used_trantype;
    private String gift_used_message;
    private String gift_used_by;
    /**
     * The only nested object in this record. It is null unless assigned, so callers should check
     * it before reading its send or use parts.
     */
    private ModelCTA CallToAction;
    private Date modifieddate;
    private Date gift_used_datetime;


    public long getGift_id() {
        return gift_id;
    }

    public String getId_tts() {
        return id_tts;
    }

    public String getImageUri() {
        return ImageUri;
    }

    public String getCampaignstatus() {
        return campaignstatus;
    }

    public String getName() {
        return name;
    }

    public String getValid_status() {
        return valid_status;
    }

    public Date getValid_from() {
        return valid_from;
    }

    public Date getValid_to() {
        return valid_to;
    }

    public String getDescription() {
        return description;
    }

    public String getHowto() {
        return howto;
    }

    public Date getModifieddate() {
        return modifieddate;
    }

    public String getKoderandom() {
        return koderandom;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getGift_used_status() {
        return gift_used_status;
    }

    public String getGift_used_trantype() {
        return gift_used_trantype;
    }

    public String getGift_used_message() {
        return gift_used_message;
    }

    public String getGift_used_by() {
        return gift_used_by;
    }

    public Date getGift_used_datetime() {
        return gift_used_datetime;
    }

    public ModelCTA getCallToAction() {
        return CallToAction;
    }
}
