/*
 * Reads the solved puzzle's extras, shows the time taken and, for a logged-in user, posts the
 * answer at once with PostAnswer. isGift is worked out from the stored TTSDBModel and decides
 * whether an accepted answer is followed by claimGift. The rating and nickname sections do not
 * depend on the answer, and each sends its own request on a tap. Each request reports on its own
 * TextView. The answer and gift lines become tap targets only after a failure, and a tap calls the
 * same sender again.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiPostGifts;
import com.galretec.ttskompas.api.PostAnswer;
import com.galretec.ttskompas.api.PostNickname;
import com.galretec.ttskompas.api.PostRate;
import com.galretec.ttskompas.model.ModelMessege;
import com.galretec.ttskompas.model.TTSDBModel;

import java.util.Locale;

/**
 * The submit screen of a solved puzzle (extras time, title, idtts and trial). The answer is sent
 * on open; the player can then rate the difficulty and give the name shown on the leaderboards.
 * For a competition puzzle the gift is claimed once the answer is sent. A failed send is tried
 * again by tapping its line.
 */
public class SubmitActivityFromNotification extends AppCompatActivity {

    /**
     * Seconds spent solving, from the "time" extra. It is shown through formatTime and sent as a
     * string with the answer.
     */
    int time;
    String title = "";
    String idTTS;
    /**
     * Sent with the answer. It stays 0 when the activity has no extras.
     */
    int trial;
    /**
     * Set in onCreate before any request starts. sendAnswer's callback reads it to decide whether
     * to claim the gift.
     */
    boolean isGift;

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;
    TextView textStatus;
    TextView textHadiah;
    TextView textRate;
    TextView textNama;
    Button buttonMudah;
    Button buttonBiasa;
    Button buttonSulit;
    EditText editNama;
    Button buttonNama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        // Without extras, time and trial stay 0, title stays empty and idTTS stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            time = b.getInt("time");
            title = b.getString("title", "");
            idTTS = b.getString("idtts");
            trial = b.getInt("trial");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textWaktu = (TextView) findViewById(R.id.text_waktu);
        // For example, a time of 125 shows "Waktu 02:05".
        textWaktu.setText("Waktu " + formatTime(time));
        textStatus = (TextView) findViewById(R.id.text_status_jawaban);
        textHadiah = (TextView) findViewById(R.id.text_hadiah);
        textRate = (TextView) findViewById(R.id.text_rate);
        textNama = (TextView) findViewById(R.id.text_nama);
        buttonMudah = (Button) findViewById(R.id.button_mudah);
        buttonBiasa = (Button) findViewById(R.id.button_biasa);
        buttonSulit = (Button) findViewById(R.id.button_sulit);
        editNama = (EditText) findViewById(R.id.edit_nama);
        buttonNama = (Button) findViewById(R.id.button_nama);

        // The rating values are the ones the lists count: 1 mudah, 2 biasa, 3 sulit.
        buttonMudah.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRate("1", buttonMudah);
            }
        });
        buttonBiasa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRate("2", buttonBiasa);
            }
        });
        buttonSulit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRate("3", buttonSulit);
            }
        });
        buttonNama.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNickname();
            }
        });

        // Looks up the local puzzle record by idTTS. A missing record or a missing detail just
        // means no gift.
        TTSDBModel currtts = new Select().from(TTSDBModel.class).where("ttsid = ?", idTTS).executeSingle();
        // A gift puzzle is recognised by its detail's id_tts being "TTS GIFT", compared in any
        // letter case.
        isGift = currtts != null && currtts.getDetail() != null
                && "TTS GIFT".equalsIgnoreCase(currtts.getDetail().getId_tts());

        // The answer, the name and the gift belong to a user, so they wait for a login.
        if (GameManager.getInstance(getApplicationContext()).isLogin()) {
            if (isGift) {
                textHadiah.setVisibility(View.VISIBLE);
                textHadiah.setText("Hadiah TTS ini diambil setelah jawaban terkirim");
            }
            sendAnswer();
        } else {
            textStatus.setText("Silahkan login terlebih dahulu untuk mengirim jawaban");
            // When logged out, only the name section is disabled; the rating buttons stay enabled.
            editNama.setEnabled(false);
            buttonNama.setEnabled(false);
        }
    }

    /**
     * Read from the GameManager singleton on every call rather than kept in a field, so it follows
     * the current login.
     */
    private String getIdUser() {
        return GameManager.getInstance(getApplicationContext()).getIdUser();
    }

    private void sendAnswer() {
        // Drops any retry listener first, so tapping the status while a send runs cannot start
        // another send.
        textStatus.setOnClickListener(null);
        textStatus.setText("Mengirim jawaban...");
        PostAnswer postAnswer = new PostAnswer(this) {
            @Override
            public void onFinishAjax(boolean success) {
                if (success) {
                    textStatus.setText("Jawaban telah terkirim");
                    // The gift is claimed only after the answer is accepted; a failed answer never
                    // leads to a claim.
                    if (isGift) claimGift();
                } else {
                    textStatus.setText("Pengiriman gagal, sentuh di sini untuk mengirim ulang");
                    // Retry handler. sendAnswer removes this listener again before it sends.
                    textStatus.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendAnswer();
                        }
                    });
                }
            }
        };
        // The timestamp is read at each send, retries included, and time and trial are sent as
        // decimal strings.
        postAnswer.getData(getIdUser(), idTTS, GameActivityFromNotificationBar.getTimeStamp(), "" + time, "" + trial);
        postAnswer.executeAjax();
    }

    /**
     * Shows every message of the reply, which says whether the gift was given and, if not, why.
     */
    private void claimGift() {
        // Same pattern as sendAnswer: any retry listener is removed before a new request starts.
        textHadiah.setOnClickListener(null);
        textHadiah.setText("Mengambil hadiah...");
        ApiPostGifts apiPostGifts = new ApiPostGifts(this, getIdUser(), idTTS) {
            @Override
            public void onFinishRequest(boolean success, String response) {
                // A reply counts only if it produced a modelGift with a message list. Any other
                // reply is shown as a failure with a tap-to-retry.
                if (success && modelGift != null && modelGift.getMessage() != null) {
                    String message = "";
                    for (ModelMessege m : modelGift.getMessage()) {
                        // The separator goes only before the second and later messages, so
                        // ["A","B"] gives "A\nB". An empty list leaves the text empty.
                        message += (message.isEmpty() ? "" : "\n") + m.getMessage();
                    }
                    textHadiah.setText(message);
                } else {
                    textHadiah.setText("Hadiah gagal diambil, sentuh di sini untuk mencoba lagi");
                    textHadiah.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            claimGift();
                        }
                    });
                }
            }
        };
        apiPostGifts.executeAjax();
    }

    private void setRateEnabled(boolean enabled) {
        buttonMudah.setEnabled(enabled);
        buttonBiasa.setEnabled(enabled);
        buttonSulit.setEnabled(enabled);
    }

    /**
     * One rating per visit: the buttons stay off once it is sent, and come back only after a
     * failure.
     */
    private void sendRate(String rate, final Button chosen) {
        // All three buttons are turned off before sending, so another tap cannot send a second
        // rating while one is pending.
        setRateEnabled(false);
        textRate.setText("Mengirim penilaian...");
        PostRate postRate = new PostRate(this) {
            @Override
            public void onFinishAjax(boolean success) {
                if (success) {
                    // Names the choice by the tapped button's own label, which the final variable
                    // keeps for the callback.
                    textRate.setText("Terima kasih atas penilaian anda: " + chosen.getText());
                } else {
                    textRate.setText("Penilaian gagal terkirim, silahkan coba lagi");
                    setRateEnabled(true);
                }
            }
        };
        postRate.getData(getIdUser(), idTTS, rate);
        postRate.executeAjax();
    }

    private void sendNickname() {
        final String nama = editNama.getText().toString().trim();
        // Input made only of whitespace trims to empty and is refused without a request.
        if (nama.isEmpty()) {
            textNama.setText("Nama tidak boleh kosong");
            return;
        }
        // Off only while the request runs. It is turned back on for either result, so a name can
        // be sent again or changed.
        buttonNama.setEnabled(false);
        textNama.setText("Mengirim nama...");
        PostNickname postNickname = new PostNickname(this) {
            @Override
            public void onFinishAjax(boolean success) {
                buttonNama.setEnabled(true);
                if (success) {
                    textNama.setText("Nama anda di papan peringkat: " + nama);
                } else {
                    textNama.setText("Nama gagal terkirim, silahkan coba lagi");
                }
            }
        };
        postNickname.getData(getIdUser(), nama);
        postNickname.executeAjax();
    }

    /**
     * mm:ss, or hh:mm:ss once an hour has passed, as the game's timer shows it.
     */
    private String formatTime(int seconds) {
        // For example, 3725 s gives hour 1, minute 2 and second 5, shown as "01:02:05". 125 s
        // gives hour 0 and is shown as "02:05".
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;
        if (hour > 0) {
            // Locale.US keeps the digits in ASCII whatever the device locale is.
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
