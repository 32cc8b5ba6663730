/*
 * Shows a scrolling grid of TTSModel entries with endless loading, working through shared fields
 * on the hosting LeaderboardActivity. onCreateView gives the activity its SwipeRefreshLayout and
 * sets a scroll listener. When the list end comes into view, that listener sets the activity's
 * loadingArsip flag and asks it for more entries. New lists come back through setData, which hands
 * them to the adapter if the view exists or stores them for the next onCreateView. Tapping a row
 * opens LeaderboardTTSActivity for that entry.
 */
package com.galretec.ttskompas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.TTSModel;
import com.galretec.ttskompas.screen.LeaderboardActivity;
import com.galretec.ttskompas.screen.LeaderboardTTSActivity;
import com.galretec.ttskompas.screen.MainActivity;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardTTSFragment extends Fragment {

    public List<TTSModel> dataTTS = new ArrayList<>();
    LeaderboardActivity activity;
    LeaderboardTTSListAdapter adapter;

    /**
     * Safe to call before or after the view exists. With no adapter yet, the list is only stored
     * and is picked up when onCreateView builds the adapter. With an adapter, the list is swapped
     * in and the grid redrawn.
     */
    public void setData(List<TTSModel> data) {
        this.dataTTS = data;
        AppUtility.logD("leaderboard - tts", "set data");
        if (adapter != null){
            adapter.setData(this.dataTTS);
        }else{
            AppUtility.logD("leaderboard - tts", "set data adapter null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtility.logD("leaderboard - tts", "fragment recreated");
        View rootView = inflater.inflate(R.layout.fragment_leader_soal, container, false);
        activity = (LeaderboardActivity) getActivity();
        // Storing the layout on the activity lets activity code reach the same refresh indicator
        // that the scroll listener turns on below.
        activity.swipeViewArsip = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        activity.swipeViewArsip.setColorSchemeColors(Color.rgb(123, 152, 38),
                Color.rgb(152, 186, 50),
                Color.rgb(213, 248, 110),
                Color.rgb(255, 255, 255)
        );
        activity.swipeViewArsip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh does not reload anything; the indicator is hidden straight
                // away.
                activity.swipeViewArsip.setRefreshing(false);
            }
        });
        GridView listContainer = (GridView) rootView.findViewById(R.id.section_list);
        adapter = new LeaderboardTTSListAdapter(dataTTS,activity.getApplicationContext());
        listContainer.setAdapter(adapter);

        AppUtility.logD("leaderboard - tts", "datasize: "+ dataTTS.size());
        listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                if (!(activity.loadingArsip)) {
                        // Fires when the last visible row reaches the total. For example, first 0
                        // and visible 10 with total 10 gives 10 >= 10. An empty list (0 + 0 >= 0)
                        // also triggers a load as soon as scrolling is reported.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            activity.loadingArsip = true;
                            activity.loadMoreDataArsip();
                            activity.swipeViewArsip.setRefreshing(true);
                        }
                }
            }
        });
        return rootView;
    }

    /**
     * Adapter over a List of TTSModel that can swap its list in place through setData. The field's
     * initial empty list is replaced by the constructor argument.
     */
    public class LeaderboardTTSListAdapter extends BaseAdapter {
        private Context mContext;
        private List<TTSModel> dataTTS = new ArrayList<>();

        public LeaderboardTTSListAdapter(List<TTSModel> data, Context c) {
            mContext = c;
            dataTTS = data;
        }

        public int getCount() {
            return dataTTS.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * notifyDataSetChanged makes the grid ask getCount and getView again against the new list.
         */
        public void setData(List<TTSModel> data){
            dataTTS = data;
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            AppUtility.logD("listview", "generate" +position);
            View listTemp = convertView;
            if (listTemp ==null){
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listTemp = inflater.inflate(R.layout.list_arsip, null);
            }
            // The entry's ID and formatted title are stored as tags on each bind. The click
            // listener reads them from the clicked view, so a recycled row always opens the entry
            // it currently shows.
            listTemp.setTag(R.id.idtts, dataTTS.get(position).getID());

            TextView title = (TextView) listTemp.findViewById(R.id.title);
            title.setText(MainActivity.formatTitle(dataTTS.get(position).getDate_of_publish()));

            listTemp.setTag(R.id.titletts, MainActivity.formatTitle(dataTTS.get(position).getDate_of_publish()));

            TextView download = (TextView) listTemp.findViewById(R.id.download);
            // Concatenating with an empty string turns the promo description into text before it
            // is passed to setText.
            download.setText(dataTTS.get(position).getPromo_desc()+"");

            ImageView img = (ImageView) listTemp.findViewById(R.id.imageView1);
            img.setImageResource(R.drawable.ico_board_play);

            listTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String IDTTS = (String) v.getTag(R.id.idtts);
                    String title = (String) v.getTag(R.id.titletts);
                    // Without an ID tag nothing opens. Otherwise the ID and title are passed as
                    // the "idtts" and "title" extras of the LeaderboardTTSActivity intent.
                    if (IDTTS != null) {
                        Intent leaderboardIntent = new Intent(activity, LeaderboardTTSActivity.class);
                        Bundle b = new Bundle();
                        b.putString("idtts", IDTTS);
                        b.putString("title", title);
                        leaderboardIntent.putExtras(b);
                        startActivity(leaderboardIntent);
                    }
                }
            });

            return listTemp;
        }

    }
}
