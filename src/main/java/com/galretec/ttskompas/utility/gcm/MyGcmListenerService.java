/*
 * Turns each incoming GCM message into a single status-bar notification. onMessageReceived copies
 * the payload's title, body, target page and content id into fields and raises the stored unread
 * counter. sendNotification then reads those fields to choose the text and the screen to open.
 * With one pending message it opens a screen picked by goto_page; with more, it shows a fixed
 * summary that opens the notification list.
 */
package com.galretec.ttskompas.utility.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.screen.ByPassActivity;
import com.galretec.ttskompas.screen.HadiahActivityFromNotificationBar;
import com.galretec.ttskompas.screen.HadiahDetailActivityFromNotificationBar;
import com.galretec.ttskompas.screen.NotificationActivityFromNotificationBar;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.irfan.util.AppUtility;

public class MyGcmListenerService extends GcmListenerService {

    private static final String NA = "na";
 
    private static final String TAG = "MyGcmListenerService";

    /**
     * These goto_page values each select a destination screen; any other value opens the
     * notification list.
     */
    private static final String TTS_DASH_MSG = "tts_dash_msg";

    private static final String TTS_SOAL_GIFT = "tts_soal_gift";
    private static final String TTS_USER_GIFT_ITEM= "tts_user_gift_item";
    private static final String TTS_USER_REDEEM_LIST= "tts_user_redeem_list";

    /**
     * Payload values of the latest message are set by onMessageReceived and read by
     * sendNotification, so sendNotification must run after them.
     */
    private String titleOneItem,messageOneItem;
    /**
     * Holds the text actually shown: either the single message's title and body or the fixed
     * summary strings.
     */
    private String title,message;

    private Intent intent;
    private String gotoPage,contentId;

    /**
     * Holds the unread count including this message; it decides single versus summary and is shown
     * as the notification number.
     */
    private int pendingNotificationsCount;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        titleOneItem = data.getString("msg_title");
        // INi message
        messageOneItem = data.getString("msg_body");
        // INi content id
        contentId = data.getString("goto_page_detailid");
        // INI go to page table
        gotoPage = data.getString("goto_page");

        AppUtility.logD("Notification", "Go to page : " + gotoPage);

        // count unread message
        GlobalVariable.saveUnreadMessage(this, GlobalVariable.getUnreadMessage(this)+1);
        // The incremented count is read back from storage so the value used below matches what is
        // saved, e.g. a stored 2 becomes 3.
        pendingNotificationsCount = GlobalVariable.getUnreadMessage(this);
        GlobalVariable.saveUnreadMessage(this, pendingNotificationsCount);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }


        sendNotification();
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     */
    private void sendNotification() {


        // Only the first unread message shows its own title, body and target screen (also when the
        // screens opened from notifications have lowered the count below zero). Later messages fall
        // through to the summary branch below.
        if(pendingNotificationsCount <= 1) {
            message = messageOneItem;
            title = titleOneItem;
            // A missing or empty goto_page falls back to the notification list.
            if(gotoPage == null || gotoPage.equals("")||gotoPage.isEmpty())
                intent = new Intent(this, NotificationActivityFromNotificationBar.class);
            else {
                if (gotoPage.equals(TTS_DASH_MSG)) {
                    intent = new Intent(this, NotificationActivityFromNotificationBar.class);
                } else if (gotoPage.equals(TTS_SOAL_GIFT)) {
                    intent = new Intent(this, ByPassActivity.class);
                    // The content id is passed on unchanged as a string.
                    intent.putExtra("TTSID", contentId);
                } else if (gotoPage.equals(TTS_USER_GIFT_ITEM)) {
                    intent = new Intent(getApplicationContext(), HadiahDetailActivityFromNotificationBar.class);
                    // Here the content id must be decimal text; parseLong throws
                    // NumberFormatException for null or non-numeric values.
                    intent.putExtra("giftId", Long.parseLong(contentId));
                } else if (gotoPage.equals(TTS_USER_REDEEM_LIST)) {
                    intent = new Intent(getApplicationContext(), HadiahActivityFromNotificationBar.class);
                } else {
                    intent = new Intent(this, NotificationActivityFromNotificationBar.class);
                }
            }
        }

        // From the second unread message on, this overrides the choice above, e.g. a count of 3
        // shows the fixed summary with number 3.
        if(pendingNotificationsCount > 1) {
            message = "Kompas TTS";
            title = "See Notifications";
            intent = new Intent(this, NotificationActivityFromNotificationBar.class);
        }

        // If the target screen is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setNumber(pendingNotificationsCount)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one, so this service
        // shows at most one at a time.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
