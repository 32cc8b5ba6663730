/*
 * Shows one gift's details and lets the user either mark it as used after a confirmation popup or
 * hand it to the send screen. onCreate reads the gift id, binds the views and starts an
 * asynchronous detail request. That request's callback stores the model, fills the texts, starts
 * the image download and picks the button state from the transaction type. showPopUpUseGift builds
 * the confirmation popup, and its YA button sends the use request and updates the buttons when it
 * succeeds. The shared fields modelGiftDetail, isUsed and popupWindow link these steps.
 */
package com.galretec.ttskompas.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetGiftsDetail;
import com.galretec.ttskompas.api.ApiUseGifts;
import com.galretec.ttskompas.model.ModelGiftDetail;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HadiahDetailActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack, img_item_hadiah;
    /**
     * Read from the "giftId" intent extra and 0 when the extra is absent; it is passed unchanged
     * to the detail request and to the send screen.
     */
    private long giftId;
    private LinearLayout container_body;
    private TextView txt_gift_name, txt_info_kode, txt_kode, txt_info_masa_berlaku, txt_masa_berlaku, txt_info_syarat, txt_syarat;
    private Button btn_use_gift, btn_send_gift;
    /**
     * Formats validity dates as two-digit day, full month name and four-digit year in the default
     * locale.
     */
    private SimpleDateFormat sdf;
    /**
     * Stays null when the model's valid_from is null; the validity text branches on which of
     * dateFrom and dateTo are set.
     */
    private String dateFrom;
    private String dateTo;
    private boolean isUsed;
    /**
     * Null until the detail request succeeds with a non-null model; the send and YA handlers read
     * it.
     */
    private ModelGiftDetail modelGiftDetail;
    private String snackBar, usedBy;
    /**
     * Holds the most recently built confirmation popup, since each showPopUpUseGift call replaces
     * it; every dismiss handler checks it is non-null and showing first.
     */
    protected PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hadiah_kompetisi_detail);

        giftId = getIntent().getLongExtra("giftId", 0);
        sdf = new SimpleDateFormat("dd MMMM yyyy");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar's own title is blanked, and so is the custom toolbar_title view below.
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbarTitle.setText("");

        buttonBack = (ImageView) findViewById(R.id.button_back);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed so this button behaves like the system back key.
                onBackPressed();
            }
        });
        img_item_hadiah = (ImageView) findViewById(R.id.img_item_hadiah);
        container_body = (LinearLayout) findViewById(R.id.container_body);
        txt_gift_name = (TextView) findViewById(R.id.txt_gift_name);
        txt_info_kode = (TextView) findViewById(R.id.txt_info_kode);
        txt_kode = (TextView) findViewById(R.id.txt_kode);
        txt_info_masa_berlaku = (TextView) findViewById(R.id.txt_info_masa_berlaku);
        txt_masa_berlaku = (TextView) findViewById(R.id.txt_masa_berlaku);
        txt_info_syarat = (TextView) findViewById(R.id.txt_info_syarat);
        txt_syarat = (TextView) findViewById(R.id.txt_syarat);
        btn_use_gift = (Button) findViewById(R.id.btn_use_gift);
        btn_send_gift = (Button) findViewById(R.id.btn_send_gift);

        // The request is asynchronous, so the views below are only filled later, in its callback.
        loadGiftDetail();

        btn_send_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), KirimHadiahActivity.class);
                // modelGiftDetail is set only in the load callback, so a tap before the detail
                // arrives, or after it failed, does nothing. finish() drops this screen, so
                // returning from KirimHadiahActivity does not show stale state.
                if (modelGiftDetail == null)
                    return;
                // The send screen receives the model's id_tts as "idTTS" alongside the original
                // giftId.
                i.putExtra("idTTS", modelGiftDetail.getId_tts());
                i.putExtra("giftId", giftId);
                startActivity(i);
                finish();

            }
        });

    }

    private void loadGiftDetail() {
        // Sends the current user's id with giftId; the parsed result is read through the request's
        // modelGift member inside onFinishRequest.
        ApiGetGiftsDetail apiGetGiftsDetail = new ApiGetGiftsDetail(this, GameManager.getInstance(this).getIdUser(), giftId) {
            @Override
            public void onFinishRequest(boolean isSuccess, String response) {
                // On failure or a null model nothing changes: the views keep their layout contents
                // and modelGiftDetail stays null.
                if (isSuccess) {
                    if(modelGift!= null) {
                        modelGiftDetail = modelGift;
                        Date d1 = modelGift.getValid_from();
                        Date d2 = modelGift.getValid_to();

                        // Each bound is formatted only when present, so a missing date leaves its
                        // string null.
                        if(d1 != null) {
                            dateFrom = sdf.format(modelGift.getValid_from());
                        }

                        if(d2 != null) {
                            dateTo = sdf.format(modelGift.getValid_to());
                        }

                        // The image loads separately from the texts; on a null bitmap the image
                        // view keeps whatever the layout gave it.
                        ImageDownloader imgDown = new ImageDownloader(modelGift.getImageUri(), getApplicationContext(), new ImageDownloader.OnImageFinishDownload() {
                            @Override
                            public void onFinish(Bitmap bitmap, int returnCode) {
                                if (bitmap != null) {
                                    img_item_hadiah.setImageBitmap(bitmap);
                                } else {
                                    if (bitmap != null)
                                        bitmap.recycle();
                                }
                            }
                        });

                        imgDown.execute();

                        txt_gift_name.setText(modelGift.getName());

                        txt_info_kode.setText("Kode");
                        txt_kode.setText(modelGift.getKoderandom());

                        txt_info_masa_berlaku.setText("Masa Berlaku");
                        // Both dates give "A - B", only the start gives "A - ", only the end gives
                        // " - B"; with neither, the text is left untouched.
                        if (dateFrom != null && dateTo != null) {
                            txt_masa_berlaku.setText(dateFrom + " - " + dateTo);
                        } else if(dateFrom != null && dateTo == null) {
                            txt_masa_berlaku.setText(dateFrom + " - ");
                        } else if(dateFrom == null && dateTo != null) {
                            txt_masa_berlaku.setText(" - " + dateTo);
                        }

                        txt_info_syarat.setText("Syarat dan Ketentuan");
                        txt_syarat.setText(modelGift.getDescription());

                        AppUtility.logD("detail gift", dateFrom + " - " + dateTo);
                        AppUtility.logD("detail gift", "gift status = " + modelGift.getGift_used_status());

                        //Gift Used Status
                        //isUsed : digunakan
                        //isSend : dikirim
                        usedBy = modelGift.getGift_used_by();
                        // A null trantype means the gift is still available and gets the CTA
                        // labels plus a use listener. "isUsed" and "isSend" grey out the use
                        // button, show the server's message and hide send. Any other value leaves
                        // both buttons as laid out, with no use listener.
                        String status = modelGift.getGift_used_trantype();

                        AppUtility.logD("detail gift", "status = " + status);
                        if(status == null) {
                            // The labels come from the call-to-action data, so getCallToAction and
                            // both of its parts must be non-null here.
                            btn_use_gift.setText(modelGiftDetail.getCallToAction().getCta_Use().getButtonMessage());
                            btn_send_gift.setText(modelGiftDetail.getCallToAction().getCta_Send().getButtonMessage());

                            //use gift after confirmation
                            btn_use_gift.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isUsed is set when YA sends ApiUseGifts and cleared again if
                                    // that fails, so a tap while it runs opens no second request.
                                    if (!isUsed)
                                        showPopUpUseGift();
                                }
                            });
                        } else if (status.equals("isUsed")) {
                            // No click listener is attached in this branch, so the greyed button
                            // only shows the message.
                            btn_use_gift.setBackgroundColor(getResources().getColor(R.color.abumuda_kompas));
                            btn_use_gift.setText(modelGift.getGift_used_message());
                            btn_send_gift.setVisibility(View.GONE);

                        } else if (status.equals("isSend")) {
                            btn_use_gift.setBackgroundColor(getResources().getColor(R.color.abumuda_kompas));
                            btn_use_gift.setText(modelGift.getGift_used_message());
                            btn_send_gift.setVisibility(View.GONE);
                        }

                    }
                }
            }
        }; apiGetGiftsDetail.executeAjax();


    }

    /**
     * Inflates popup_cek as a full-screen popup whose two title views together read "Gunakan
     * Hadiah", with a merchant-only warning and YA/TIDAK buttons.
     */
    public void showPopUpUseGift() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_cek, null);

        // MATCH_PARENT in both directions with focus makes the popup cover the screen and take
        // input until it is dismissed.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        TextView textTitle = (TextView) popupView.findViewById(R.id.textTitle1);
        textTitle.setText("G");

        TextView textTitle2 = (TextView) popupView.findViewById(R.id.textTitle2);
        textTitle2.setText("unakan Hadiah");

        TextView textContent = (TextView) popupView.findViewById(R.id.textContent);
        TextView textInfo = (TextView) popupView.findViewById(R.id.textCaution);
        textInfo.setVisibility(View.VISIBLE);

        textContent.setText("Apakah Anda yakin akan menggunakan hadiah ini?");
        textInfo.setText("Tombol Gunakan Hadiah hanya ditekan oleh petugas merchant. Berlaku untuk satu kali penggunaan.");

        Button btn_yes = (Button) popupView.findViewById(R.id.popup_button_kiri);
        btn_yes.setText("YA");

        Button btn_no = (Button) popupView.findViewById(R.id.popup_button_kanan);
        btn_no.setText("TIDAK");

        float density = getResources().getDisplayMetrics().density;
        // One dp in pixels, truncated by the cast: density 2.0 gives 2 px and density 0.75 gives 0
        // px.
        int margin = (int)(1.0f * density);

        LinearLayout.LayoutParams btnNoParams = (LinearLayout.LayoutParams) btn_no.getLayoutParams();
        // Only the TIDAK button gets margins: none on its left, one dp on the top, right and
        // bottom.
        btnNoParams.setMargins(0, margin, margin, margin);

        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isUsed = true;
                // Uses id_tts from the loaded model, not giftId; the popup is only reachable from
                // the listener set after a successful load, so modelGiftDetail is set by then.
                ApiUseGifts apiUseGifts = new ApiUseGifts(getApplicationContext(), GameManager.getInstance(getApplicationContext()).getIdUser(), modelGiftDetail.getId_tts()) {
                    @Override
                    public void onFinishRequest(boolean isSuccess, String response) {
                        isUsed = isSuccess;
                        if(isSuccess) {
                            isUsed = true;
                            btn_send_gift.setVisibility(View.GONE);

                            String messege = "";

                            // Joins every message entry of the use response in order with no
                            // separator, so ["A", "B"] becomes "AB".
                            for (int i = 0; i < modelGift.getMessage().length; i++) {
                                messege += modelGift.getMessage()[i].getMessage();
                            }

                            Snackbar sn = Snackbar.make(container_body, messege, Snackbar.LENGTH_LONG);
                            View sv = sn.getView();
                            // Reaches the Snackbar's internal text view to allow up to 8 lines,
                            // shown in white on a green background.
                            TextView tv = (TextView) sv.findViewById(R.id.snackbar_text);
                            tv.setMaxLines(8);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            sv.setBackgroundResource(R.color.green_kompas);
                            sn.show();

                            // Matches the "isUsed" look from the detail load, but the use listener
                            // stays attached; isUsed staying true blocks any further popups.
                            btn_use_gift.setBackgroundColor(getResources().getColor(R.color.abumuda_kompas));
                            btn_use_gift.setText("HADIAH TELAH DIGUNAKAN");
                        }
                    }
                }; apiUseGifts.executeAjax();
                // The popup closes right after the request is sent, without waiting for its
                // response.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // Centered on the screen, using the activity's home_root view as the window anchor.
        popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);

        // Closes the popup window when touch outside.

        RelativeLayout popupParent = (RelativeLayout) popupView.findViewById(R.id.popup_back);

        // Clicks on popup_back that no child view handles reach this listener and dismiss the
        // popup.
        popupParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
