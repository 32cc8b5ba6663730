/*
 * Builds the main screen's card for the newest puzzle and handles the taps that download it or
 * open it. The list passed to setData fills the card in onCreateView, and the puzzle's ID is
 * stored as a tag on the thumbnail and the card, where both click listeners read it back. The
 * fragment shares state with MainActivity: the board image, the progress bars, listTTSTerunduh
 * (the puzzles already downloaded) and the pager adapter's terunduh fragment, which is refreshed
 * by a detach and attach after each change. Downloads come through GetDetailTTS and are saved with
 * ActiveAndroid. Opening a puzzle sets it as GameManager's current puzzle, then starts
 * GameActivity.
 */
package com.galretec.ttskompas.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetDetailTTS;
import com.galretec.ttskompas.api.PostDownload;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Card fragment whose view is rebuilt from dataTTS each time onCreateView runs.
 */
public class MainTerbaruFragment extends Fragment {

        /**
         * Set from getActivity() in onCreateView, so it is null until the first view is built.
         * onDestroyView and both listeners rely on it.
         */
        MainActivity activity;
        /**
         * Starts empty, so a view built before setData shows a hidden card.
         */
        public List<TTSModel> dataTTS = new ArrayList<TTSModel>();

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them.
         */
        public MainTerbaruFragment() {
        }

        /**
         * Keeps the caller's list itself rather than a copy of its entries. The values shown are
         * read from it only when the next view is built.
         */
        public void setData(List<TTSModel> dataTTS){
            this.dataTTS = dataTTS;
        }

        @Override
        public void onDestroyView() {
            // Recycles the board bitmap held on the activity's terbaruBG. That field points at
            // whichever view onCreateView last stored, so it is this fragment's board only if no
            // other view has replaced it since.
            super.onDestroyView();

            if(activity.terbaruBG!=null) {
                final Drawable drawable = activity.terbaruBG.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    final Bitmap bitmap = bitmapDrawable.getBitmap();

                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


            View rootView = inflater.inflate(
                    R.layout.list_terbaru, container, false);
            // The cast fails for any host activity other than MainActivity, which every later step
            // assumes.
            activity = (MainActivity) getActivity();

            ImageView thumbnail = (ImageView) rootView.findViewById(R.id.imageView1);
            RelativeLayout fl = (RelativeLayout) rootView.findViewById(R.id.container_root);

            ProgressBar progressBar_terbaru = (ProgressBar) rootView.findViewById(R.id.progressBar_terbaru);
            // Visibility comes from the activity's flag as it stands at creation time. Later
            // changes to the flag do not reach this bar unless the view is rebuilt.
            progressBar_terbaru.setVisibility((activity.progressBar_terbaru_show ? View.VISIBLE : View.GONE));


            // The board view is published on the activity so that onDestroyView can find and
            // recycle its bitmap.
            activity.terbaruBG = (ImageView) rootView.findViewById(R.id.imageDelete);

            boolean isHigh = false;

            // large screens with low density get the high-resolution board
            float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
            float smallestWidthDp = activity.getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp;
            // A tablet with smallestScreenWidthDp 720 and density 1.0 passes and gets the high
            // board. A phone at 360 dp, or a 600 dp device at density 2.0, fails and falls through
            // to the normal board at the isHigh check below.
            if(smallestWidthDp >= 600 && density < 1.5f) {
                activity.terbaruBG.setImageResource(R.drawable.board_sample_high);

                // Decoded by hand so the bitmap can be wrapped in a BitmapDrawable with
                // anti-aliasing turned on. The drawable then replaces the one set just above.
                Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.board_sample_high);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bm);
                bitmapDrawable.setAntiAlias(true);
                activity.terbaruBG.setImageDrawable(bitmapDrawable);
                isHigh = true;
            }

            // isHigh is false only when the tablet check failed, so exactly one of the two boards
            // is installed.
            if(!isHigh){
                Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.board_sample);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bm);
                bitmapDrawable.setAntiAlias(true);
                activity.terbaruBG.setImageDrawable(bitmapDrawable);
            }

            // The count is taken once and reused by the scan below. listTTSTerunduh is not changed
            // between here and that loop.
            int size = activity.listTTSTerunduh.size();
            boolean found = false;
            String IDTTS = null;
            // INVISIBLE rather than GONE, so the card keeps its space in the layout while showing
            // nothing.
            if (dataTTS.size() == 0)
                fl.setVisibility(View.INVISIBLE);
            // Every pass writes to the same views and tags. With more than one entry, the last
            // entry is the one shown and the one whose ID ends up in IDTTS.
            for (int i = 0; i < dataTTS.size(); i++) {

                TextView title = (TextView) rootView.findViewById(R.id.title);
                title.setText(MainActivity.formatTitle(dataTTS.get(i).getDate_of_publish()));
                TextView download = (TextView) rootView.findViewById(R.id.terbaru_download);
                download.setText(dataTTS.get(i).getDownload_count());
                TextView mudah = (TextView) rootView.findViewById(R.id.terbaru_mudah);
                mudah.setText(dataTTS.get(i).getRating_count1mudah());
                TextView sedang = (TextView) rootView.findViewById(R.id.terbaru_sedang);
                sedang.setText(dataTTS.get(i).getRating_count2biasa());
                TextView sulit = (TextView) rootView.findViewById(R.id.terbaru_sulit);
                sulit.setText(dataTTS.get(i).getRating_count3sulit());
                TextView no = (TextView) rootView.findViewById(R.id.no);
                no.setText("" + dataTTS.get(i).getPromo_desc());

                // The same ID goes on the thumbnail and the card, because each listener reads the
                // ID from the view that was clicked.
                thumbnail.setTag(dataTTS.get(i).getID());
                fl.setTag(dataTTS.get(i).getID());
                IDTTS = dataTTS.get(i).getID();
            }

            // Case-insensitive scan of the downloaded list. It does not stop at a match, but found
            // stays true once set. With no data, IDTTS stays null and found stays false.
            if (IDTTS != null) {
                for (int i = 0; i < size; i++) {
                    if (activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase(IDTTS)) {
                        found = true;
                    }
                }
            }

            int imgPlay = R.drawable.ico_play_large;
            int imgDownload = R.drawable.ico_download_large;
            // Only the first entry decides the icon pair. The isEmpty check keeps get(0) from
            // throwing on an empty list. An id_tts of "tts gift" in any case picks the competition
            // icons.
            if(!dataTTS.isEmpty() && dataTTS.get(0).getId_tts().equalsIgnoreCase("TTS GIFT") )
            {
                imgPlay = R.drawable.ico_play_large_kompetisi;
                imgDownload = R.drawable.ico_download_large_kompetisi;
            }

            // A listener on the thumbnail is attached only for puzzles not yet downloaded. Clicks
            // on a downloaded puzzle's thumbnail go on to the card listener, which opens the game:
            // they pass through, or this listener hands them on once it has downloaded the puzzle.
            if (found == true) {
                // Play icon for a downloaded puzzle. No listener is attached to the thumbnail in
                // this branch.
                thumbnail.setImageResource(imgPlay);
            } else {
                thumbnail.setImageResource(imgDownload);
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Checked again at click time, because another screen may have changed
                        // listTTSTerunduh since this view was built.
                        String IDTTS = (String) v.getTag();
                        int size = activity.listTTSTerunduh.size();
                        boolean found = false;
                        if (IDTTS != null) {
                            for (int i = 0; i < size; i++) {
                                if (activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase(IDTTS)) {
                                    found = true;
                                }
                            }
                        }

                        if (found == false) {
                            // Looks for a stored row for this ID. executeSingle gives one row, or
                            // null when the puzzle was never saved.
                            TTSDBModel data = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).executeSingle();
                            if (data != null) {
                                found = true;
                                // The row exists but was hidden. Marking it visible and saving it
                                // makes it show up in the visible-rows query right after.
                                data.setVisible(true);
                                data.save();
                                // The downloaded list is rebuilt from every visible row rather
                                // than appended to, so it matches the database. Each row
                                // contributes its getDetail() model.
                                List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class).where("visible = ?", true).execute();
                                if (downloaded != null) {
                                    AppUtility.logD("terunduh", "test DB: " + downloaded.size());
                                    int rowCount = downloaded.size();
                                    activity.listTTSTerunduh.clear();
                                    for (int i = 0; i < rowCount; i++) {
                                        activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
                                    }
                                }
                                // Detach and attach make the terunduh fragment rebuild its view
                                // from the new data. This is done only when it is added to the
                                // activity.
                                activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
                                if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
                                    final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                    ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
                                    ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
                                    ft.commit();
                                }

                                // Here v is the thumbnail itself, and findViewById on a view
                                // returns that view when its own id matches.
                                ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
                                if(data.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT"))
                                {
                                    thumbnail.setImageResource(R.drawable.ico_play_large_kompetisi);
                                }
                                else
                                {
                                    thumbnail.setImageResource(R.drawable.ico_play_large);
                                }
                            }
                        } else {
                            // Downloaded already: the tap goes on to the card, which opens the game.
                            fl.performClick();
                        }

                        // Reached only when the puzzle is in neither the list nor the database. A
                        // database hit set found to true and skips the request.
                        if (found == false) {
                            // Anonymous GetDetailTTS whose onFinishAjax receives the result of the
                            // detail request started below.
                            GetDetailTTS getDetailTTS = new GetDetailTTS(activity) {
                                @Override
                                public void onFinishAjax(boolean isSucces, TTSModel listData) {

                                    // The main progress bar is hidden on success and failure
                                    // alike. On failure nothing else changes and the download icon
                                    // stays.
                                    activity.progressBar_main.setVisibility(View.GONE);

                                    if (isSucces == true) {

                                        // Each question row is saved one by one, then the puzzle
                                        // model, then a TTSDBModel entry that wraps it under the
                                        // same ID.
                                        int length = listData.getQuestions().size();
                                        for (int i = 0; i < length; i++) {
                                            listData.getQuestions().get(i).save();
                                        }

                                        listData.save();
                                        final TTSDBModel entry = new TTSDBModel();
                                        entry.setID(listData.getID());
                                        entry.setDetail(listData);
                                        entry.save();

                                        // Same rebuild as in the database-hit case, so the new
                                        // entry counts only if the visible query returns it.
                                        List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class).where("visible = ?", true).execute();
                                        if (downloaded != null) {
                                            AppUtility.logD("terunduh", "test DB: " + downloaded.size());
                                            int size = downloaded.size();
                                            activity.listTTSTerunduh.clear();
                                            for (int i = 0; i < size; i++) {
                                                activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
                                            }

                                        }
                                        activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
                                        if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
                                            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                            ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
                                            ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
                                            // commitAllowingStateLoss is used because this runs in
                                            // a network callback, possibly after the activity has
                                            // saved its state, where a plain commit throws
                                            // IllegalStateException.
                                            ft.commitAllowingStateLoss();
                                        }
                                        ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);

                                        if(listData.getId_tts().equalsIgnoreCase("TTS GIFT"))
                                        {
                                            thumbnail.setImageResource(R.drawable.ico_play_large_kompetisi);
                                        }
                                        else
                                        {
                                            thumbnail.setImageResource(R.drawable.ico_play_large);
                                        }
                                        // The callback is empty, so the result of this request is
                                        // ignored and the flow never waits for it.
                                        PostDownload postDownload = new PostDownload(activity) {
                                            @Override
                                            public void onFinishAjax(boolean isSucces) {
                                            }
                                        };

                                        postDownload.getData(listData.getID());
                                        postDownload.executeAjax();


                                    }
                                }
                            };
                            // Nothing is sent when the thumbnail has no ID tag. The progress bar
                            // is shown only once the request has started.
                            if (IDTTS != null) {
                                getDetailTTS.getData(IDTTS);
                                getDetailTTS.executeAjax();
                                activity.progressBar_main.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

            }

            // The card listener has three paths. A puzzle in the downloaded list opens from the
            // database. A stored but hidden puzzle is made visible and then opened through the
            // same path. Any other puzzle is fetched first, then opened.
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int size = activity.listTTSTerunduh.size();
                    boolean found = false;
                    String IDTTS = (String ) v.getTag();
                    if(IDTTS!=null) {
                        for (int i = 0; i < size; i++) {
                            if (activity.listTTSTerunduh.get(i).getID().equalsIgnoreCase(IDTTS)) {
                                found = true;
                            }
                        }
                    }

                    if (found == false) {
                        // Same lookup as on the thumbnail. A hit sets found, which sends control
                        // to the open-from-database branch further down.
                        TTSDBModel data = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).executeSingle();
                        if (data != null){
                            found = true;
                            data.setVisible(true);
                            data.save();
                            // Unlike the thumbnail path, this appends the one entry instead of
                            // rebuilding the whole list from the database.
                            activity.listTTSTerunduh.add(data.getDetail());
                            activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
                            if(activity.mSectionsPagerAdapter.terunduhFragment.isAdded()){
                                final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
                                ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
                                ft.commit();
                            }

                            // v is the card, so this finds the thumbnail among its descendants.
                            ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
                            if(data.getDetail().getId_tts().equalsIgnoreCase("TTS GIFT"))
                            {
                                thumbnail.setImageResource(R.drawable.ico_play_large_kompetisi);
                            }
                            else
                            {
                                thumbnail.setImageResource(R.drawable.ico_play_large);
                            }
                        }
                    }

                    // Only a puzzle missing from both the list and the database gets here. Every
                    // other case takes the else branch that opens the game.
                    if (found == false) {
                        GetDetailTTS getDetailTTS = new GetDetailTTS(activity) {
                            @Override
                            public void onFinishAjax(boolean isSucces, TTSModel listData) {
                                activity.progressBar_main.setVisibility(View.GONE);
                                if (isSucces == true) {

                                    int length = listData.getQuestions().size();
                                    for (int i = 0; i < length; i++) {
                                        listData.getQuestions().get(i).save();
                                    }


                                    listData.save();
                                    final TTSDBModel entry = new TTSDBModel();
                                    entry.setID(listData.getID());
                                    entry.setDetail(listData);
                                    // The new entry is saved as visible, so the query below
                                    // includes it in the rebuilt downloaded list.
                                    entry.setVisible(true);
                                    entry.save();

                                    List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class).where("visible = ?", true).execute();
                                    if (downloaded != null) {
                                        int size = downloaded.size();
                                        activity.listTTSTerunduh.clear();
                                        for (int i = 0; i < size; i++) {
                                            activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
                                        }

                                    }
                                    activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);
                                    if (activity.mSectionsPagerAdapter.terunduhFragment.isAdded()) {
                                        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                        ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
                                        ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
                                        ft.commitAllowingStateLoss();
                                    }

                                    ImageView thumbnail = (ImageView) v.findViewById(R.id.imageView1);
                                    if(listData.getId_tts().equalsIgnoreCase("TTS GIFT"))
                                    {
                                        thumbnail.setImageResource(R.drawable.ico_play_large_kompetisi);
                                    }
                                    else
                                    {
                                        thumbnail.setImageResource(R.drawable.ico_play_large);
                                    }


                                    // The result of this request is ignored too. The game is
                                    // started right after without waiting for it.
                                    PostDownload postDownload = new PostDownload(activity) {
                                        @Override
                                        public void onFinishAjax(boolean isSucces) {
                                        }
                                    };

                                    postDownload.getData(listData.getID());
                                    postDownload.executeAjax();

                                    // The entry built above becomes the current puzzle before
                                    // GameActivity is started, so the game opens on this download.
                                    GameManager.getInstance(activity.getApplicationContext()).setCurrTTS(entry);
                                    Intent gamepage = new Intent(activity , GameActivity.class);
                                    // Not once the screen has closed: the fragment has no activity then.
                                    if (getActivity() != null)
                                        startActivity(gamepage);
                                }
                            }
                        };
                        // As on the thumbnail, nothing is sent without an ID tag.
                        if (IDTTS != null) {
                            getDetailTTS.getData(IDTTS);
                            getDetailTTS.executeAjax();
                            activity.progressBar_main.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // Only a visible row counts here. The questions are loaded separately by
                        // the puzzle ID in ttsdata and attached to the detail model.
                        TTSDBModel savedTTS = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).and("visible = ?", true).executeSingle();
                        List<Question> questions = new Select().from(Question.class).where("ttsdata = ?", IDTTS).execute();

                        // Questions are attached only when the row exists. Without that check,
                        // getDetail() would be called on null.
                        if (questions != null && savedTTS != null) {
                            savedTTS.getDetail().setQuestions(questions);
                        }

                        // With no saved row this code leaves GameManager's current puzzle
                        // unchanged and only logs. GameActivity is still started below in either
                        // case.
                        if (savedTTS != null) {
                            GameManager gm = GameManager.getInstance(activity.getApplicationContext());
                            gm.setCurrTTS(savedTTS);
                        } else {
                            AppUtility.logD("play", "data entry not found");
                        }
                        Intent gamepage = new Intent(activity, GameActivity.class);
                        startActivity(gamepage);

                        // Hidden after the game is started, in case an earlier request left the
                        // bar showing.
                        activity.progressBar_main.setVisibility(View.GONE);
                    }
                }
            });
            return rootView;
        }
    }
