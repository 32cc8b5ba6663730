package com.galretec.ttskompas.model;

import java.io.Serializable;

/**
 * "hh" in these patterns is a 12-hour clock. The array of messages is null when absent.
 */
public class ModelPushNotif implements Serializable {


    public static final String DATE_FORMAT_1 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_2 = "yyyy/MM/dd hh:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd hh:mm:ss";

    private ModelPushNotifStatistic PushNotifStatistic;
    private ModelPushNotifMessege[] PushNotifMessage ;

    public ModelPushNotifStatistic getPushNotifStatistic() {
        return PushNotifStatistic;
    }

    public ModelPushNotifMessege[] getPushNotifMessage() {
        return PushNotifMessage;
    }

}
