package com.galretec.ttskompas.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one gift entry in a list. It has the same fields as ModelGiftDetail except for the
 * used-message and the call-to-action. It is Serializable and provides getters only, so its fields
 * keep their defaults unless set from outside the class.
 */
public class ModelGiftItem implements Serializable {
    private long gift_id;
    private String id_tts;
    private String ImageUri;
    private String campaignstatus;
    private String name;
    /**
     * The validity bounds are Date objects, while modifieddate and gift_used_datetime below are
     * kept as raw strings.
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
    private String gift_used_by;
    /**
     * A String here but a Date in ModelGiftDetail, so code that moves values between the two types
     * must convert it.
     */
    private String modifieddate;
    private String gift_used_datetime;


    /**
     * Defaults to 0 when never assigned, since it is a primitive long.
     */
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

    public String getModifieddate() {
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

    public String getGift_used_datetime() {
        return gift_used_datetime;
    }

    public String getValid_status() {
        return valid_status;
    }

    public String getGift_used_trantype() {
        return gift_used_trantype;
    }

    public String getGift_used_by() {
        return gift_used_by;
    }
}
