/*
 * Shows a grid of player rankings with a spinner for picking the time period, backed by the
 * hosting LeaderboardActivity. Spinner picks go to the activity, which loads the data for that
 * period and tracks the active one in activeTypePlayer. The grid adapter is built in onCreateView
 * from whatever dataPlayer holds at that moment. setData must therefore run before the view is
 * created: a later call only replaces the field, and the adapter keeps the object it already
 * holds.
 */
package com.galretec.ttskompas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetLeaderboardTTS;
import com.galretec.ttskompas.model.LeaderboardPlayer;
import com.galretec.ttskompas.screen.LeaderboardActivity;

public class LeaderboardPemainFragment extends Fragment {

    LeaderboardActivity activity;
    /**
     * Starts as an empty object, so a fragment created without setData still builds a grid;
     * getCount then reports zero rows if its player list is null.
     */
    LeaderboardPlayer dataPlayer = new LeaderboardPlayer();

    public void setData(LeaderboardPlayer data){
        dataPlayer = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leader_tts, container, false);
        // The fragment assumes its host is a LeaderboardActivity; any other host fails this cast.
        activity = (LeaderboardActivity)getActivity();
        Spinner dropdown = (Spinner)rootView.findViewById(R.id.spinner1);
        // Spinner positions map by index to the period cases below: 0 this year, 1 this month, 2
        // this week, 3 today.
        String[] items = new String[]{"Tahun ini", "Bulan ini", "Minggu ini","Hari ini"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.drawer_list_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each case reloads only when the chosen period differs from
                // activity.activeTypePlayer. Picking the current period again, or the spinner's
                // first report of position 0 while the activity is already on bythisyear, causes
                // no request.
                switch (position){
                    case 0:
                        if (activity.activeTypePlayer != GetLeaderboardTTS.LeaderboardType.bythisyear) {
                            // The load starts before activeTypePlayer is updated, so the activity
                            // still sees the previous period while loadDataPlayer runs.
                            activity.loadDataPlayer(GetLeaderboardTTS.LeaderboardType.bythisyear);
                            activity.activeTypePlayer = GetLeaderboardTTS.LeaderboardType.bythisyear;
                        }
                        break;
                    case 1:
                        if (activity.activeTypePlayer != GetLeaderboardTTS.LeaderboardType.bythismonth){
                            activity.loadDataPlayer(GetLeaderboardTTS.LeaderboardType.bythismonth);
                            activity.activeTypePlayer = GetLeaderboardTTS.LeaderboardType.bythismonth;
                        }
                        break;
                    case 2:
                        if (activity.activeTypePlayer != GetLeaderboardTTS.LeaderboardType.bythisweek){
                            activity.loadDataPlayer(GetLeaderboardTTS.LeaderboardType.bythisweek);
                            activity.activeTypePlayer = GetLeaderboardTTS.LeaderboardType.bythisweek;
                        }
                        break;
                    case 3:
                        if (activity.activeTypePlayer != GetLeaderboardTTS.LeaderboardType.bythisday){
                            activity.loadDataPlayer(GetLeaderboardTTS.LeaderboardType.bythisday);
                            activity.activeTypePlayer = GetLeaderboardTTS.LeaderboardType.bythisday;
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        GridView listContainer = (GridView) rootView.findViewById(R.id.grid_leaderboard);
        LeaderboardPlayerListAdapter adapterGrid = new LeaderboardPlayerListAdapter(dataPlayer,activity.getApplicationContext());
        listContainer.setAdapter(adapterGrid);
        return rootView;
    }

    /**
     * Adapter that reads rows straight from the LeaderboardPlayer's player list. It keeps its own
     * reference, separate from the fragment's dataPlayer field.
     */
    public class LeaderboardPlayerListAdapter extends BaseAdapter {
        private Context mContext;
        private LeaderboardPlayer dataPlayer;

        public LeaderboardPlayerListAdapter(LeaderboardPlayer data, Context c) {
            mContext = c;
            dataPlayer = data;
        }

        public int getCount() {
            // Treats a missing LeaderboardPlayer and a missing player list alike, as an empty
            // grid.
            return (dataPlayer == null || dataPlayer.getPlayers() == null ? 0 : dataPlayer.getPlayers().size());
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row view when the grid supplies one and inflates a new row only
            // otherwise. Every field is reset below, so no stale text survives reuse.
            View listTemp = convertView;
            if (listTemp ==null){
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listTemp = inflater.inflate(R.layout.list_leaderboard_tts, null);
            }

            TextView nomor = (TextView) listTemp.findViewById(R.id.lead_nomor);
            // The rank is the one-based position, so position 0 shows "1" and position 9 shows
            // "10".
            nomor.setText(""+(position+1));

            TextView nama = (TextView) listTemp.findViewById(R.id.lead_nama);
            nama.setText((dataPlayer.getPlayers().get(position).getNama()));

            TextView value = (TextView) listTemp.findViewById(R.id.lead_value);
            value.setText(dataPlayer.getPlayers().get(position).getScore());

            return listTemp;
        }

    }
}
