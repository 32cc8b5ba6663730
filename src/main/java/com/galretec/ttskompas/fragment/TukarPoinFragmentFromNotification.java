/*
 * Fetches the user's point data through ApiGetPoin and lists the available items, for a host
 * activity of type HadiahActivityFromNotificationBar. onCreateView builds a new adapter and starts
 * the request. When the request succeeds, onFinishRequest shows the available points, passes them
 * to the host, and appends each available item to the adapter's list. Any other host makes the
 * cast in the callback throw.
 */
package com.galretec.ttskompas.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetPoin;
import com.galretec.ttskompas.model.ModelPoinItemAvailable;
import com.galretec.ttskompas.screen.HadiahActivityFromNotificationBar;
import com.galretec.ttskompas.utility.SimpleDividerItemDecoration;
import com.galretec.ttskompas.utility.adapter.TukarPoinAdapter;

public class TukarPoinFragmentFromNotification extends Fragment{
    TukarPoinAdapter adapter;
    ModelPoinItemAvailable[] itemGift;

    private LinearLayoutManager linearLayoutManager;
    RecyclerView listTukarPoin;

    private TextView txt_poin;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tukar_poin, container, false);

        // A new, separate adapter is built for each view. Rows arrive only from the request
        // callback.
        adapter = new TukarPoinAdapter(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());

        txt_poin = (TextView) view.findViewById(R.id.txt_poin);

        listTukarPoin = (RecyclerView) view.findViewById(R.id.recyclerview);
        listTukarPoin.setLayoutManager(linearLayoutManager);
        listTukarPoin.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // The request only starts here. The list fills later, and only if onFinishRequest reports
        // success.
        loadAPI();
        listTukarPoin.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });


        return view;
    }

    private void loadAPI(){
        // The user id is taken from GameManager at the moment the request is built.
        ApiGetPoin apiGetPoin = new ApiGetPoin(getActivity(), GameManager.getInstance(getActivity()).getIdUser()) {
            @Override
            public void onFinishRequest(boolean isSuccess, String returnItem) {
                if (isSuccess){

                    // modelPoin is filled by the ApiGetPoin base class on success. On failure the
                    // screen keeps its empty state.
                    itemGift = modelPoin.getItemAvailable();
                    // The point count is shown as text, and then the same value is passed to the
                    // host activity.
                    txt_poin.setText(modelPoin.getProfile().getUser_point_available() + "");

                    ((HadiahActivityFromNotificationBar)getActivity()).setPoint(modelPoin.getProfile().getUser_point_available());

                    // With a null item array no rows are added, though the point count is still
                    // shown.
                    if (itemGift != null) {
                        for (ModelPoinItemAvailable modelItemGift : itemGift) {
                            adapter.getListTukarPoin().add(modelItemGift);
                            // Rows are inserted one by one at the current last index. Two items
                            // added to an empty list go to 0 and 1. The list is never cleared
                            // here, so repeated successes add to it.
                            adapter.notifyItemInserted(adapter.getListTukarPoin().size()-1);
                        }
                    }
                }
            }
        };
        apiGetPoin.executeAjax();
    }
}
