package com.galretec.ttskompas.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galretec.ttskompas.R;
import com.galretec.ttskompas.screen.VoucherHistoryActivity;

/**
 * The "Daftar Kode" tab of KodeVoucherActivity: the user's voucher codes, the list
 * VoucherHistoryActivity shows. It is read each time the tab comes into view, so a code just
 * entered on the first tab is listed.
 */
public class KodeVoucherFragment extends Fragment {

    private VoucherHistoryActivity.VoucherHistoryAdapter adapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kode_voucher, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_voucher_list);
        progressBar.setVisibility(View.GONE);
        adapter = new VoucherHistoryActivity.VoucherHistoryAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.voucher_list);
        listView.setAdapter(adapter);

        // This covers the page that is already visible when its view is made; later showings go
        // through setUserVisibleHint.
        if (getUserVisibleHint()) {
            loadData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager keeps this page alive beside the first one, so its view exists before it shows.
        if (isVisibleToUser && adapter != null && getActivity() != null) {
            loadData();
        }
    }

    private void loadData() {
        // The list is read again on each showing, so a code entered on the first tab appears here.
        VoucherHistoryActivity.loadVoucherHistory(getActivity(), adapter, progressBar);
    }
}
