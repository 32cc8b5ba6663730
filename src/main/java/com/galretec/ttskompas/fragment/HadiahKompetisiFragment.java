/*
 * Lists the competition gifts of the user whose id GameManager holds. onCreateView attaches an
 * empty adapter to the RecyclerView and then starts one request. That request's callback appends
 * each returned gift to the adapter's own list. A new adapter and a new request are made each time
 * the view is created, so a recreated view starts empty and asks the server again.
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

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetGifts2;
import com.galretec.ttskompas.model.ModelGiftItem;
import com.galretec.ttskompas.utility.SimpleDividerItemDecoration;
import com.galretec.ttskompas.utility.adapter.HadiahKompetisiAdapter;

/**
 * Competition gifts the user holds, shown inside HadiahActivity2; each card's Detail button opens
 * the gift.
 */
public class HadiahKompetisiFragment extends Fragment {
    HadiahKompetisiAdapter adapter;

    private LinearLayoutManager linearLayoutManager;
    RecyclerView listHadiahKompetisi;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hadiah_kompetisi, container, false);

        // A fresh adapter per view, so rows added by an earlier request never carry over into this
        // one.
        adapter = new HadiahKompetisiAdapter(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());

        listHadiahKompetisi = (RecyclerView) view.findViewById(R.id.recyclerview);
        listHadiahKompetisi.setLayoutManager(linearLayoutManager);
        listHadiahKompetisi.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        listHadiahKompetisi.setAdapter(adapter);

        // Started only after setAdapter, so the callback's inserts reach an adapter that is
        // already attached to the list.
        loadAPI();

        return view;
    }

    private void loadAPI(){
        ApiGetGifts2 apiGetGifts = new ApiGetGifts2(getActivity(), GameManager.getInstance(getActivity()).getIdUser()) {
            @Override
            public void onFinishRequest(boolean isSuccess, String returnItem) {
                // A failed request leaves the list empty.
                if (isSuccess && modelGift != null && modelGift.getItem() != null) {
                    // Each gift is added to the list the adapter reads and announced at its new
                    // last index. For example, with 2 rows already shown, the third gift is
                    // inserted and notified at index 2.
                    for (ModelGiftItem modelItemGift : modelGift.getItem()) {
                        adapter.getListHadiahKompetisi().add(modelItemGift);
                        adapter.notifyItemInserted(adapter.getListHadiahKompetisi().size()-1);
                    }
                }
            }
        };
        apiGetGifts.executeAjax();
    }
}
