package com.galretec.ttskompas.model;

import java.io.Serializable;

/**
 * "HH" in these patterns is the 0-23 hour. The array of messages is null when absent.
 */
public class ModelPushNotif implements Serializable {


    public static final String DATE_FORMAT_1 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_2 = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss";

    private ModelPushNotifStatistic PushNotifStatistic;
    private ModelPushNotifMessege[] PushNotifMessage ;

    public ModelPushNotifStatistic getPushNotifStatistic() {
        return PushNotifStatistic;
    }

    public ModelPushNotifMessege[] getPushNotifMessage() {
        return PushNotifMessage;
    }

}
