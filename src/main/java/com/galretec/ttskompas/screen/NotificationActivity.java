/*
 * Lists this device's push messages and acts on a tapped one. onCreate sets up the RecyclerView
 * with NotificationAdapter and loads the list once through ApiGetPushNotif. Every row click goes
 * to openMessage, which first does the read bookkeeping, then chooses a target screen from
 * goto_page and falls back to showPopupMessage. markedRead and popupWindow are state kept across
 * clicks for the life of the activity; NotificationActivityFromNotificationBar reuses all of this.
 */
package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetPushNotif;
import com.galretec.ttskompas.api.ApiMarkMessageRead;
import com.galretec.ttskompas.model.ModelPushNotifMessege;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.galretec.ttskompas.utility.SimpleDividerItemDecoration;
import com.galretec.ttskompas.utility.adapter.NotificationAdapter;
import com.radyalabs.irfan.util.AppUtility;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The push messages of this device. Tapping one marks it read and opens its target by goto_page,
 * the same table MyGcmListenerService uses, but with the app's own screens.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * These values are compared with equals, so matching is case-sensitive. Any other goto_page,
     * or null, falls through to the popup.
     */
    private static final String TTS_SOAL_GIFT = "tts_soal_gift";
    private static final String TTS_USER_GIFT_ITEM = "tts_user_gift_item";
    private static final String TTS_USER_REDEEM_LIST = "tts_user_redeem_list";

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;

    // ApiMarkMessageRead never reports success, so the rows are not reloaded; these ids were marked
    // here and no longer lower the unread count.
    private HashSet<String> markedRead = new HashSet<String>();

    /**
     * The latest popup. Each showPopupMessage replaces it, and the dismiss listener reads it when
     * clicked.
     */
    protected PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Notifikasi");

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's own list, which is the same list loadNotification
                // refills, so a row and its message match.
                openMessage(adapter.getListPushNotif().get(position));
            }
        });

        loadNotification();
    }

    private void loadNotification() {
        // Messages are requested by device id only; no user id is sent.
        ApiGetPushNotif api = new ApiGetPushNotif(this, GlobalVariable.getDeviceId(getApplicationContext())) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                // On failure or a null message array the current rows stay. On success they are
                // replaced whole rather than appended, so a reload would not duplicate rows.
                if (success && modelPushNotif.getPushNotifMessage() != null) {
                    adapter.getListPushNotif().clear();
                    adapter.getListPushNotif().addAll(Arrays.asList(modelPushNotif.getPushNotifMessage()));
                    adapter.notifyDataSetChanged();
                }
            }
        };
        api.executeAjax();
    }

    /**
     * Marks an unread message read, lowers the unread count once for it, then opens its target:
     * a puzzle, a gift, the gift list, or otherwise the message itself.
     */
    private void openMessage(ModelPushNotifMessege message) {
        final String msgId = message.getMsg_send_id();
        // A message the server already marks "1" is skipped. For an unread one, HashSet.add
        // returns false when the id is already present, so tapping the same row twice sends one
        // request and lowers the count once.
        if (!"1".equals(message.getMsg_read_status()) && markedRead.add(msgId)) {
            ApiMarkMessageRead api = new ApiMarkMessageRead(getApplicationContext(), msgId) {
                @Override
                public void onFinishRequest(boolean success, String content) {
                    AppUtility.logD("Notification", "mark read failed: " + msgId);
                }
            };
            api.executeAjax();
            int unread = GlobalVariable.getUnreadMessage(getApplicationContext());
            // Clamped at zero: a stored count of 0 stays 0 instead of becoming -1.
            GlobalVariable.saveUnreadMessage(getApplicationContext(), Math.max(0, unread - 1));
        }

        String page = message.getGoto_page();
        Intent intent = null;
        if (TTS_SOAL_GIFT.equals(page)) {
            intent = new Intent(this, ByPassActivity.class);
            // The detail id is passed as the string extra TTSID, unparsed.
            intent.putExtra("TTSID", message.getGoto_page_detailid());
        } else if (TTS_USER_GIFT_ITEM.equals(page)) {
            try {
                // The id must parse as a long: "42" opens gift 42. "", "abc" or null throw
                // NumberFormatException and leave intent null.
                long giftId = Long.parseLong(message.getGoto_page_detailid());
                intent = new Intent(this, HadiahDetailActivity.class);
                intent.putExtra("giftId", giftId);
            } catch (NumberFormatException e) {
                // no gift to open: the message is shown instead
            }
        } else if (TTS_USER_REDEEM_LIST.equals(page)) {
            // The gift list needs no detail id.
            intent = new Intent(this, HadiahActivity2.class);
        }

        if (intent != null) {
            startActivity(intent);
        } else {
            // Reached for unknown pages, a null page and gift ids that would not parse.
            showPopupMessage(message);
        }
    }

    /**
     * Shows the message body in popup_cek with the campaign name as its title and one button.
     */
    private void showPopupMessage(ModelPushNotifMessege message) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Like the other popups, the first letter of the title sits in its own view.
        String title = message.getCampaign_name() == null ? "" : message.getCampaign_name();
        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        // For example, "Promo" shows "P" in textTitle1 and "romo" in textTitle2.
        title1.setText(title.isEmpty() ? "" : title.substring(0, 1));
        title2.setText(title.isEmpty() ? "" : title.substring(1));
        TextView body = (TextView) popupView.findViewById(R.id.textContent);
        body.setText(message.getMsg_body());

        // Here the left button serves as OK and the right one is hidden.
        Button btnOk = (Button) popupView.findViewById(R.id.popup_button_kiri);
        btnOk.setText("OK");
        popupView.findViewById(R.id.popup_button_kanan).setVisibility(View.GONE);

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        };
        btnOk.setOnClickListener(dismiss);
        RelativeLayout layout = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        layout.setOnClickListener(dismiss);
        // Anchored to the home_root view of this activity's layout and centred on its window.
        popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);
    }
}
