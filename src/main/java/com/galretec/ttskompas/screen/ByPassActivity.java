package com.galretec.ttskompas.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetDetailTTS;
import com.galretec.ttskompas.api.PostDownload;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.irfan.util.AppUtility;

import java.util.List;

/**
 * Opened by a competition notification with the puzzle id in "TTSID". It makes that puzzle the
 * current one, from the local database or downloaded and stored as the lists store it, opens it in
 * GameActivityFromNotificationBar and finishes.
 */
public class ByPassActivity extends AppCompatActivity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bypass);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_bypass);
        progressBar.setVisibility(View.GONE);

        // A notification without "TTSID" has nothing to open, so it falls back to the main screen.
        final String IDTTS = getIntent().getStringExtra("TTSID");
        if (IDTTS == null) {
            showFailed();
            return;
        }

        // A puzzle removed from Terunduh is only hidden, so it is shown again instead of being
        // downloaded a second time.
        TTSDBModel data = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).executeSingle();
        if (data != null) {
            // The entry is saved as visible before the lookup below, which asks for visible =
            // true.
            data.setVisible(true);
            data.save();

            TTSDBModel savedTTS = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).and("visible = ?", true).executeSingle();
            // The questions are matched by the puzzle id that they were saved with when
            // downloaded.
            List<Question> questions = new Select().from(Question.class).where("ttsdata = ?", IDTTS).execute();
            if (questions != null) {
                savedTTS.getDetail().setQuestions(questions);
            }
            GameManager.getInstance(getApplicationContext()).setCurrTTS(savedTTS);
            openGame();
        } else {
            GetDetailTTS getDetailTTS = new GetDetailTTS(this) {
                @Override
                public void onFinishAjax(boolean isSucces, TTSModel listData) {
                    progressBar.setVisibility(View.GONE);
                    if (isSucces) {
                        // The questions are saved before the puzzle, and the puzzle is saved
                        // before the entry, so detail has a row id to store.
                        int length = listData.getQuestions().size();
                        for (int i = 0; i < length; i++) {
                            listData.getQuestions().get(i).save();
                        }
                        listData.save();
                        TTSDBModel entry = new TTSDBModel();
                        entry.setID(listData.getID());
                        entry.setDetail(listData);
                        entry.setVisible(true);
                        entry.save();

                        // The download count is reported without waiting, and the game opens
                        // whatever the result.
                        PostDownload postDownload = new PostDownload(ByPassActivity.this) {
                            @Override
                            public void onFinishAjax(boolean isSucces) {
                            }
                        };
                        postDownload.getData(listData.getID());
                        postDownload.executeAjax();

                        GameManager.getInstance(getApplicationContext()).setCurrTTS(entry);
                        openGame();
                    } else {
                        showFailed();
                    }
                }
            };
            getDetailTTS.getData(IDTTS);
            getDetailTTS.executeAjax();
            // This runs on the main thread before the callback can, so the bar is shown first and
            // hidden by the reply.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void openGame() {
        Intent gamepage = new Intent(this, GameActivityFromNotificationBar.class);
        startActivity(gamepage);
        finish();
    }

    /**
     * Without the puzzle there is nothing to play, so the main screen opens instead, as Back does
     * on the other screens a notification opens.
     */
    private void showFailed() {
        AppUtility.logD("bypass", "tts not found");
        Toast.makeText(getApplicationContext(), "TTS gagal diunduh, silahkan cek koneksi internet anda",
                Toast.LENGTH_SHORT).show();
        // Opening MainActivity gives the user a screen to land on, since this activity finishes
        // right after.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
