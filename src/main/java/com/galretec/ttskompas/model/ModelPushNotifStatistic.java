/*
 * Holds the unread-message count, an int that defaults to 0.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelPushNotifStatistic implements Serializable {

    private int msg_unread_count;

    public int getMsg_unread_count() {
        return msg_unread_count;
    }

}
