/*
 * Shows the detail of one gift, identified by the "giftId" intent extra, and lets the user use the
 * gift or hand it to the send screen. onCreate binds the views and the send button. onResume
 * checks login, redirecting to login once, and calls loadGiftDetail. The detail request's callback
 * stores modelGiftDetail, fills the text fields and picks the button state from the gift's used
 * type. For an unused gift, the use button opens a confirmation popup whose yes button sends the
 * use request and greys the button on success.
 */
package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.galretec.ttskompas.utility.GlobalVariable;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HadiahDetailActivityFromNotificationBar extends AppCompatActivity {
    /**
     * Read from the "giftId" extra, 0 when the extra is missing; sent with the detail request and
     * passed on to the send screen.
     */
    private long giftId;
    private ImageView buttonBack;
    private TextView toolbarTitle;
    private Toolbar mToolbar;
    private TextView txt_gift_name, txt_info_kode, txt_kode, txt_info_masa_berlaku, txt_masa_berlaku, txt_info_syarat, txt_syarat;
    private Button btn_use_gift, btn_send_gift;
    /**
     * Stays null until a detail request succeeds with a gift; onResume and the send button both
     * test it to tell whether the gift has loaded.
     */
    private ModelGiftDetail modelGiftDetail;
    private ImageView img_item_hadiah;
    private LinearLayout container_body;
    /**
     * Pattern "dd MMMM yyyy" gives a two-digit day, the full month name in the default locale and
     * a four-digit year.
     */
    private SimpleDateFormat sdf;
    private String usedBy;
    private String dateFrom;
    private String dateTo;
    /**
     * Blocks the use confirmation: set when yes is tapped, then set to the request's success flag
     * when the answer arrives.
     */
    private boolean isUsed;
    /**
     * Set only when the first resume sent the user to login; later resumes use it to close the
     * screen if login did not happen.
     */
    boolean isRedirectLogin;
    /**
     * True until the first onResume runs, so the login redirect is tried at most once per
     * instance.
     */
    boolean isInit = true;
    /**
     * The confirmation popup, shared by showPopUpUseGift and the three click handlers that dismiss
     * it; each dismiss checks it is non-null and showing first.
     */
    protected PopupWindow popupWindow;
    private String snackBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hadiah_kompetisi_detail);
        int unreadmsg = GlobalVariable.getUnreadMessage(getApplicationContext());
        // Opening this screen counts as reading one message, so the unread count drops by one on
        // the first create (not on a recreation), and never below zero.
        if (savedInstanceState == null)
            GlobalVariable.saveUnreadMessage(getApplicationContext(), Math.max(0, unreadmsg - 1));
        // Missing extra gives 0, which is still sent to the detail request.
        giftId = getIntent().getLongExtra("giftId", 0);
        sdf = new SimpleDateFormat("dd MMMM yyyy");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar title is blanked and the toolbar_title view is emptied as well, so no
        // title shows.
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");
        buttonBack = (ImageView) findViewById(R.id.button_back);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToMain();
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

        // The detail loads in onResume, so modelGiftDetail stays null until it succeeds; tapping
        // the send button before then does nothing.
        btn_send_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (modelGiftDetail == null)
                return;
            // Hands the gift's id_tts and giftId to the send screen; finish removes this screen,
            // so returning from the send screen does not land here.
            Intent intent = new Intent(getApplicationContext(), KirimHadiahActivity.class);
            intent.putExtra("idTTS",modelGiftDetail.getId_tts());
                intent.putExtra("giftId", giftId);
            startActivity(intent);
            finish();

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is taken over: instead of the default finish, it goes through exitToMain and the
        // event is marked handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMain();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Used by both the toolbar back icon and the back key, so leaving this screen always opens
     * MainActivity and closes this one.
     */
    private void exitToMain() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * The first resume sends a logged-out user to login and remembers that redirect. On a later
     * resume, if that redirect happened and the user is still not logged in, the screen closes.
     * Later resumes never redirect again. A logged-in user's resume loads the gift until it has
     * loaded, so it also shows after the login.
     */
    @Override
    protected void onResume() {
        if (isInit) {
            GameManager gm = GameManager.getInstance(getApplicationContext());
            if (!gm.isLogin()) {
                isRedirectLogin = true;
                Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                startActivity(intent);
            }
            isInit = false;
        } else {
            if (isRedirectLogin) {
                GameManager gm = GameManager.getInstance(getApplicationContext());
                if (!gm.isLogin()) {
                    finish();
                }
            }
        }
        // Retries on every resume while the gift is not loaded and the user is logged in; after a
        // failed or empty request the next resume asks again.
        if (modelGiftDetail == null && GameManager.getInstance(getApplicationContext()).isLogin())
            loadGiftDetail();
        super.onResume();
    }




    /**
     * Sends the detail request for giftId as the current user; everything below runs in the
     * request's callback, and nothing changes on failure or when the response carries no gift.
     */
    private void loadGiftDetail() {

        ApiGetGiftsDetail api = new ApiGetGiftsDetail(this, GameManager.getInstance(this).getIdUser(), giftId) {
            @Override
            public void onFinishRequest(boolean isSuccess, String response) {
                if (isSuccess) {
                    // modelGift is the parsed gift held by the request object; only a non-null one
                    // is stored in modelGiftDetail and shown.
                    if (modelGift != null) {
                        modelGiftDetail = modelGift;

                        Date dFrom = modelGift.getValid_from();
                        Date dTo = modelGift.getValid_to();
                        // Each date is formatted only when present, so a missing date leaves its
                        // field as it was.
                        if (dFrom != null)
                            dateFrom = sdf.format(modelGift.getValid_from());
                        if (dTo != null)
                            dateTo = sdf.format(modelGift.getValid_to());

                        // The image downloads separately from the text; the view gets the bitmap
                        // only when one comes back.
                        ImageDownloader idown = new ImageDownloader(modelGift.getImageUri(), getApplicationContext(), new ImageDownloader.OnImageFinishDownload() {
                            @Override
                            public void onFinish(Bitmap bitmap, int statusCode) {
                                if (bitmap != null) {
                                    img_item_hadiah.setImageBitmap(bitmap);
                                } else {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                            }
                        });
                        idown.execute();
                        // Text fields are filled right away, without waiting for the image.
                        txt_gift_name.setText(modelGift.getName());

                        txt_info_kode.setText("Kode");
                        txt_kode.setText(modelGift.getKoderandom());

                        txt_info_masa_berlaku.setText("Masa Berlaku");
                        // Builds the validity text from whichever dates exist: both give "from -
                        // to", only a start gives "from - ", only an end gives " - to", and
                        // neither leaves the view's text as it was.
                        if (dateFrom != null && dateTo != null) {
                            txt_masa_berlaku.setText(dateFrom + " - " + dateTo);
                        }
                        else if (dateFrom != null && dateTo == null) {
                            txt_masa_berlaku.setText(dateFrom + " - ");
                        }
                        else if (dateFrom == null && dateTo != null) {
                            txt_masa_berlaku.setText(" - " + dateTo);
                        }


                        txt_info_syarat.setText("Syarat dan Ketentuan");
                        txt_syarat.setText(modelGift.getDescription());


                        AppUtility.logD("detail gift", dateFrom + " - " + dateTo);
                        AppUtility.logD("detail gift", "gift status = " + modelGift.getGift_used_status());

                        // Gift used type decides the buttons: null means unused, "isUsed" and
                        // "isSend" mean already taken.
                        usedBy = modelGift.getGift_used_by();
                        String status = modelGift.getGift_used_trantype();
                        AppUtility.logD("detail gift", "status = " + status);


                        // jika statusnya dari API = null
                        if (status == null) {
                            // Button labels come from the gift's call-to-action data; the use
                            // listener is attached only in this branch, so a used or sent gift's
                            // button has no click handler.
                            btn_use_gift.setText(modelGiftDetail.getCallToAction().getCta_Use().getButtonMessage());
                            btn_send_gift.setText(modelGiftDetail.getCallToAction().getCta_Send().getButtonMessage());
                            btn_use_gift.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isUsed is set while a use request runs and after it
                                    // succeeds, so a second tap does not reopen the confirmation.
                                    if (!isUsed) {
                                        showPopUpUseGift();
                                    }
                                }
                            });
                        }

                        // jika statusnya dari API = isUsed
                        if ("isUsed".equals(status)) {
                            // "isUsed" and "isSend" render the same way: grey use button with the
                            // server's used message, and the send button hidden. Any other
                            // non-null status leaves both buttons as laid out.
                            btn_use_gift.setBackgroundColor(getResources().getColor(R.color.abumuda_kompas));
                            btn_use_gift.setText(modelGift.getGift_used_message());
                            btn_send_gift.setVisibility(View.GONE);
                        }

                        // jika statusnya dari API = isSend
                        else if ("isSend".equals(status)) {
                            btn_use_gift.setBackgroundColor(getResources().getColor(R.color.abumuda_kompas));
                            btn_use_gift.setText(modelGift.getGift_used_message());
                            btn_send_gift.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        api.executeAjax();
    }

    /**
     * Builds a full-screen, focusable confirmation popup. Yes sends the use request, while no or a
     * tap on the backdrop just closes it.
     */
    public void showPopUpUseGift() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
        popupWindow = new PopupWindow(
                popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        /*
         * title
         */
        TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
        // The title is split across two views that together read "Gunakan Hadiah".
        title1.setText("G");
        TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
        title2.setText("unakan Hadiah");

        TextView body = (TextView) popupView.findViewById(R.id.textContent);
        TextView caution = (TextView) popupView.findViewById(R.id.textCaution);
        caution.setVisibility(View.VISIBLE);
        body.setText("Apakah Anda yakin akan menggunakan hadiah ini?");
        caution.setText("Tombol Gunakan Hadiah hanya ditekan oleh petugas merchant. Berlaku untuk satu kali penggunaan.");

        Button btn_yes = (Button) popupView.findViewById(R.id.popup_button_kiri);
        btn_yes.setText("YA");
        Button btn_no = (Button) popupView.findViewById(R.id.popup_button_kanan);
        btn_no.setText("TIDAK");
        LinearLayout.LayoutParams llparam = (LinearLayout.LayoutParams) btn_no.getLayoutParams();
        // Turns a 1dp margin into pixels; the int cast truncates, so density 2.0 gives 2 px and
        // density 1.5 gives 1 px.
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (1.0f * density);
        llparam.setMargins(0, margin, margin, margin);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request starts so repeated taps on the use button cannot reopen
                // the popup while it runs.
                isUsed = true;
                // Uses the gift's id_tts, not giftId; modelGiftDetail is non-null here because the
                // use listener is attached only after the detail has loaded.
                ApiUseGifts api = new ApiUseGifts(getApplicationContext(), GameManager.getInstance(getApplicationContext()).getIdUser(), modelGiftDetail.getId_tts()) {
                    @Override
                    public void onFinishRequest(boolean isSuccess, String response) {
                        // A failed request sets it back to false, so the use button can show the
                        // popup again for another try.
                        isUsed = isSuccess;
                        if (isSuccess) {
                            isUsed = true;
                            btn_send_gift.setVisibility(View.GONE);
                            String messege = "";
                            // Joins every message text from the use response with no separator, in
                            // array order, into one snackbar text.
                            for (int i = 0; i < modelGift.getMessage().length; i++) {
                                messege = messege + modelGift.getMessage()[i].getMessage();
                            }
                            Snackbar snackbar;
                            snackbar = Snackbar.make(container_body, messege, Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.green_kompas);
                            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                            // Lets a long joined message wrap to up to 8 lines in the snackbar.
                            textView.setMaxLines(8);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            snackbar.show();
                            btn_use_gift.setBackgroundColor(getResources().getColor(R.color.abumuda_kompas));
                            // After success the button shows a fixed used label; the next detail
                            // load would take the label from the server instead.
                            btn_use_gift.setText("HADIAH TELAH DIGUNAKAN");
                        }
                    }
                };
                api.executeAjax();
                // The popup closes as soon as the request is sent, without waiting for its answer.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // The popup is shown centred over the activity's home_root view, which must exist in the
        // layout.
        popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);
        // popup_back is the popup's backdrop; tapping it dismisses the popup like the no button.
        RelativeLayout layout = (RelativeLayout) popupView.findViewById(R.id.popup_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }
}
