/*
 * Reuses HadiahActivity's screen but puts a RedeemAdapter on its recyclerview after
 * super.onCreate, so redeem rows take over the list. The list starts empty and is filled once,
 * when ApiGetPoin answers, from the items in the points reply. The button handler looks rows up by
 * position in listRedeem, the same list given to the adapter, so both must only change together.
 */
package com.galretec.ttskompas.screen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.ApiGetPoin;
import com.galretec.ttskompas.model.ModelPoinItemAvailable;
import com.galretec.ttskompas.model.RedeemModel;
import com.galretec.ttskompas.utility.adapter.RedeemAdapter;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

/**
 * The drawer's "Redeem Poin" screen: HadiahActivity's list shows the items to buy with points
 * through RedeemAdapter, and a row's button opens the point-redeem confirmation.
 */
public class RedeemActivity extends HadiahActivity {

    private RedeemAdapter redeemAdapter;
    private final ArrayList<RedeemModel> listRedeem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redeemAdapter = new RedeemAdapter(this, AppUtility.getScreenSize(this).x);
        redeemAdapter.setListItems(listRedeem);
        redeemAdapter.setOnButtonClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupPointRedeemConfirmation(listRedeem.get(position));
            }
        });
        ((RecyclerView) findViewById(R.id.recyclerview)).setAdapter(redeemAdapter);

        // The items are the ones the points list offers (ApiGetPoin's ItemAvailable).
        new ApiGetPoin(this, GameManager.getInstance(this).getIdUser()) {
            @Override
            public void onFinishRequest(boolean isSuccess, String returnItem) {
                // Rows are appended, not replaced; this request runs once per onCreate, while the
                // list is still empty. A failure or a null item array leaves the list empty.
                if (isSuccess && modelPoin.getItemAvailable() != null) {
                    for (ModelPoinItemAvailable item : modelPoin.getItemAvailable()) {
                        listRedeem.add(new RedeemModel(item.getName(), item.getDescription(),
                                item.getImageUri(), (int) item.getCost()));
                    }
                    redeemAdapter.notifyDataSetChanged();
                }
            }
        }.executeAjax();
    }
}
