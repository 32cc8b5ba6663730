/*
 * Holds one push-notification record. This covers the send id, device, campaign, send and read
 * status, message content, a page to open and when the record was last modified. It is
 * Serializable and provides getters only, so fields keep their defaults until set from outside the
 * class.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;
import java.util.Date;

public class ModelPushNotifMessege implements Serializable  {

    /**
     * A primitive int, so it reads 0 rather than null when never assigned.
     */
    private int RecordIndex;
    private String msg_send_id;
    private String device_id;
    private String device_email;
    /**
     * The send and read statuses are separate Strings, so one record can carry both values
     * independently.
     */
    private String msg_send_status;
    private String msg_read_status;
    private String campaign_name;
    private String os;
    private String app;
    private String msg_notif;
    private String msg_body;
    private String msg_imageuri;
    /**
     * Read together with goto_page_detailid: the first gives the target page and the second the id
     * of the item on that page.
     */
    private String goto_page;
    private String goto_page_detailid;
    /**
     * The only Date field; the other fields are Strings apart from RecordIndex.
     */
    private Date msg_modifieddate;

    public int getRecordIndex() {
        return RecordIndex;
    }

    public String getMsg_send_id() {
        return msg_send_id;
    }

    public String getMsg_send_status() {
        return msg_send_status;
    }

    public String getMsg_read_status() {
        return msg_read_status;
    }

    public Date getMsg_modifieddate() {
        return msg_modifieddate;
    }

    public String getApp() {
        return app;
    }

    public String getOs() {
        return os;
    }

    public String getMsg_notif() {
        return msg_notif;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_email() {
        return device_email;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public String getMsg_imageuri() {
        return msg_imageuri;
    }

    public String getGoto_page() {
        return goto_page;
    }

    public String getGoto_page_detailid() {
        return goto_page_detailid;
    }

}
