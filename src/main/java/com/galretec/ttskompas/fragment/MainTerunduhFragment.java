/*
 * Shows a grid of TTSModel entries that were handed in through setData, one cell per entry, and
 * shows or hides a progress bar from a flag on MainActivity. The adapter is built only in
 * onCreateView, so data set later appears only once the view is rebuilt. The delete icon hides the
 * matching stored TTSDBModel, refills the activity's list from every still-visible record, and
 * detaches and reattaches the three fragments held by the activity's pager adapter so they redraw.
 * Tapping a cell loads the stored record and its questions into GameManager and opens
 * GameActivity.
 */
package com.galretec.ttskompas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.screen.GameActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class MainTerunduhFragment extends Fragment {
    MainActivity activity;
    /**
     * setData stores the caller's list reference as given. The delete handler clears and refills
     * activity.listTTSTerunduh and then passes that same object back here.
     */
    public ArrayList<TTSModel> dataTTS = new ArrayList<>();
    public void setData(ArrayList<TTSModel> data) {
        dataTTS = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_terunduh, container, false);

        // The host must be a MainActivity, or this cast throws. The click listeners below read its
        // lists, pager adapter and progress bar through this field.
        activity = (MainActivity) getActivity();

        ProgressBar progressBar_terunduh = (ProgressBar) rootView.findViewById(R.id.progressBar_terunduh);
        // The flag is read only when the view is created. A later change shows up only after the
        // view is rebuilt, for example by the detach and attach in the delete handler.
        progressBar_terunduh.setVisibility(activity.progressBar_terunduh_show ? View.VISIBLE:View.GONE);

        GridView listContainer = (GridView) rootView.findViewById(R.id.section_list);
        // With an empty list no adapter is set, so the freshly inflated grid shows nothing.
        if(dataTTS.size() > 0){

            TerunduhListAdapter adapter = new TerunduhListAdapter(dataTTS, activity.getApplicationContext());
            listContainer.setAdapter(adapter);
        }
        return rootView;
    }

    public class TerunduhListAdapter extends BaseAdapter {
        private ArrayList<TTSModel> dataTTS = new ArrayList<TTSModel>();
        private Context mContext;

        public TerunduhListAdapter(ArrayList<TTSModel> data, Context c) {
            mContext = c;
            dataTTS = data;
        }

        public int getCount() {
            return dataTTS.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View listTemp = convertView;
            // Recycled cells are reused as they are. Every field below (title, thumbnail, promo
            // text, tags, listeners) is set again on every call, so nothing from the previous
            // position stays.
            if(listTemp == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listTemp = mInflater.inflate(R.layout.list_terunduh,null);
            }

            TextView title = (TextView) listTemp.findViewById(R.id.title);
            // The title defaults to the formatted publish date. The premium branch below replaces
            // it with getJudul().
            title.setText(MainActivity.formatTitle((dataTTS.get(position).getDate_of_publish())));

            ImageView thumbnail = (ImageView) listTemp.findViewById(R.id.imageView1);
            // The id is matched case-insensitively, so "tts gift" also counts. Every branch sets
            // an image, so a recycled thumbnail never keeps the previous cell's image.
            if(dataTTS.get(position).getId_tts().equalsIgnoreCase("TTS GIFT")) {
                thumbnail.setImageResource(R.drawable.ico_board_play_kompetisi);
            }else if(dataTTS.get(position).getId_tts().equalsIgnoreCase("TTS PREMIUM")) {
                thumbnail.setImageResource(R.drawable.ico_board_play_premium);
                title.setText(dataTTS.get(position).getJudul());
            }
            else thumbnail.setImageResource(R.drawable.ico_board_play);

            TextView no = (TextView) listTemp.findViewById(R.id.no);
            String prom = dataTTS.get(position).getPromo_desc();
            // A null promo shows "-". An empty string shows as empty.
            if(prom == null) no.setText("-");
            else no.setText(prom+"");

            ImageView deleteImg = (ImageView) listTemp.findViewById(R.id.imageDelete);
            // The id is stored on the icon and read back from the clicked view, so it must be a
            // String or the cast in onClick throws.
            deleteImg.setTag(dataTTS.get(position).getID());
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String IDTTS = (String)v.getTag();
                    // When no stored record has this ttsid, the click does nothing at all.
                    TTSDBModel data = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS).executeSingle();
                    if(data != null) {
                        // The record is kept but marked not visible. That drops it from the
                        // visible query below and from the play query, which also requires visible
                        // = true.
                        data.setVisible(false);
                        data.save();

                        List<TTSDBModel> downloaded = new Select().from(TTSDBModel.class).where("visible = ?",true).execute();
                        // If the query returns null, the activity list is left as it was, and
                        // setData below still receives it.
                        if (downloaded != null) {
                            int size = downloaded.size();
                            activity.listTTSTerunduh.clear();
                            for (int i = 0; i < size; i++) {
                                activity.listTTSTerunduh.add(downloaded.get(i).getDetail());
                            }
                        }
                        activity.mSectionsPagerAdapter.terunduhFragment.setData(activity.listTTSTerunduh);

                        // Detaching and then attaching in one transaction destroys and recreates
                        // each fragment's view, so onCreateView runs again with the list set just
                        // before. Only the downloaded list was rebuilt; the other two fragments
                        // get their existing lists back.
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.detach(activity.mSectionsPagerAdapter.terunduhFragment);
                        ft.attach(activity.mSectionsPagerAdapter.terunduhFragment);
                        activity.mSectionsPagerAdapter.terpopulerFragment.setData(activity.listTTSTerpopuler);
                        ft.detach(activity.mSectionsPagerAdapter.terpopulerFragment);
                        ft.attach(activity.mSectionsPagerAdapter.terpopulerFragment);
                        activity.mSectionsPagerAdapter.arsipFragment.setData(activity.listTTSArsip);
                        ft.detach(activity.mSectionsPagerAdapter.arsipFragment);
                        ft.attach(activity.mSectionsPagerAdapter.arsipFragment);
                        ft.commit();
                    }
                }
            });

            // The row and the thumbnail both carry the id. The row listener below reads it from
            // the row view.
            listTemp.setTag(dataTTS.get(position).getID());
            thumbnail.setTag(dataTTS.get(position).getID());

            //to next page
            listTemp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String IDTTS = (String) v.getTag();
                    // Only a visible record is loaded, so a hidden entry gives null here.
                    TTSDBModel savedTTS = new Select().from(TTSDBModel.class).where("ttsid = ?", IDTTS)
                            .and("visible = ?", true).executeSingle();
                    // Questions are queried even when no record is found. They are attached only
                    // when the record exists.
                    List<Question> questions = new Select().from(Question.class).where("ttsdata = ?", IDTTS).execute();

                    if (questions != null && savedTTS != null) {
                        savedTTS.getDetail().setQuestions(questions);
                    }
                    // With no record, this only logs. GameActivity is still started with whatever
                    // current TTS GameManager already holds.
                    if (savedTTS != null) {
                        GameManager.getInstance(activity.getApplicationContext()).setCurrTTS(savedTTS);
                    } else
                        AppUtility.logD("play", "data entry not found");

                    Intent gamepage = new Intent(activity, GameActivity.class);
                    startActivity(gamepage);
                    activity.progressBar_main.setVisibility(View.GONE);
                }
            });

            return listTemp;
        }
    }
}
