/*
 * Sets up the voucher list screen and fills it through the static loadVoucherHistory, which any
 * caller can use with its own adapter and progress bar. loadVoucherHistory checks the login and
 * starts GetVoucherHistory for the stored user id. It shows the progress bar until the callback
 * hides it and then either replaces the adapter's rows or toasts a failure. VoucherHistoryAdapter
 * turns each VoucherHistory into one row of three texts.
 */
package com.galretec.ttskompas.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetVoucherHistory;
import com.galretec.ttskompas.model.VoucherHistory;

import java.util.ArrayList;

/**
 * The logged-in user's voucher codes from GetVoucherHistory. KodeVoucherFragment shows the same
 * list through loadVoucherHistory and VoucherHistoryAdapter.
 */
public class VoucherHistoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView buttonBack;

    /**
     * Created once in onCreate and handed to loadVoucherHistory, which replaces its rows when a
     * load succeeds.
     */
    private VoucherHistoryAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_history);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.account_voucher_title);

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar_voucher_list);
        // Hidden at first, so a logged-out visit, which returns before any request, shows no
        // spinner.
        progressBar.setVisibility(View.GONE);
        adapter = new VoucherHistoryAdapter(this);
        ListView listView = (ListView) findViewById(R.id.voucher_list);
        listView.setAdapter(adapter);

        loadVoucherHistory(this, adapter, progressBar);
    }

    /**
     * Fills the adapter with the voucher history of the logged-in user. Logged out, nothing is
     * sent, as the stored user id may be a previous user's.
     */
    public static void loadVoucherHistory(final Context context, final VoucherHistoryAdapter adapter, final ProgressBar progressBar) {
        if (!GameManager.getInstance(context).isLogin()) {
            // Empties the list so rows from an earlier load do not stay on screen once there is no
            // login.
            adapter.clear();
            Toast.makeText(context.getApplicationContext(), "Silahkan login terlebih dahulu", Toast.LENGTH_SHORT).show();
            return;
        }
        GetVoucherHistory getVoucherHistory = new GetVoucherHistory(context) {
            @Override
            public void onFinishAjax(boolean success, ArrayList<VoucherHistory> listData) {
                // Hidden on both outcomes, so a failed load does not leave the spinner running.
                progressBar.setVisibility(View.GONE);
                if (success) {
                    // Clearing before addAll makes a reload replace the rows instead of appending
                    // to them. On failure the previous rows are left as they were.
                    adapter.clear();
                    adapter.addAll(listData);
                } else {
                    Toast.makeText(context.getApplicationContext(), "Gagal memuat daftar voucher", Toast.LENGTH_SHORT).show();
                }
            }
        };
        getVoucherHistory.getData(GameManager.getInstance(context).getIdUser());
        getVoucherHistory.executeAjax();
        // Shown only once the request has started; the callback hides it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rows of item_voucher_history: the code, its date and what it gave.
     */
    public static class VoucherHistoryAdapter extends ArrayAdapter<VoucherHistory> {

        public VoucherHistoryAdapter(Context context) {
            // The layout id is given to ArrayAdapter, but getView is overridden and binds the rows
            // itself, so ArrayAdapter's own text binding is not used.
            super(context, R.layout.item_voucher_history);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one. Only a new row is inflated, using
            // parent for its layout params without attaching it.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher_history, parent, false);
            }
            // All three texts are set again on every call, so a reused row keeps nothing from its
            // previous item.
            VoucherHistory item = getItem(position);
            ((TextView) view.findViewById(R.id.voucher_code)).setText(item.getId_voucher());
            ((TextView) view.findViewById(R.id.voucher_date)).setText(item.getDate());
            ((TextView) view.findViewById(R.id.voucher_type)).setText(item.getType());
            return view;
        }
    }
}
