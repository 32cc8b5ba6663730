package com.galretec.ttskompas.model;

import java.io.Serializable;

/**
 * The date format constants use "HH", the 0-23 hour, so afternoon times keep their hour.
 */
public class ModelGift implements Serializable {

    /**
     * These three patterns differ in separators and in whether a time of day is included; only the
     * first has no time part.
     */
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_2 = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss";

    /**
     * Nothing in this class assigns its fields, so each stays at its default (null or false) until
     * set from outside the class.
     */
    private ModelTransaction Transaction ;
    /**
     * The getters for the arrays return the stored arrays themselves, so callers that change
     * elements change this object.
     */
    private ModelMessege[] Message;
    private ModelGiftItem[] Item ;
    private String UserEmail;
    /**
     * Read through isBolPostToUserTran; defaults to false when never set.
     */
    private boolean bolPostToUserTran;

    public boolean isBolPostToUserTran() {
        return bolPostToUserTran;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public ModelMessege[] getMessage() {
        return Message;
    }

    public ModelGiftItem[] getItem() {
        return Item;
    }

    public ModelTransaction getTransaction() {
        return Transaction;
    }
}
