/*
 * Lets the user send a voucher code and shows the server's reply in a full-screen popup. A
 * non-empty code goes to PostVoucher with the user id, and the progress bar stays visible until
 * onFinishAjax runs. The reply's message is shown whatever the status, and an "OK" status also
 * clears the input. An empty code shows the same popup with a prompt and sends nothing. The Google
 * Analytics tracker is created in onCreateView and used in onResume, and a Flurry session is
 * opened in onStart and closed in onStop. popupWindow always refers to the most recent popup,
 * which its buttons or onDestroyView dismiss.
 */
package com.galretec.ttskompas.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.PostVoucher;
import com.radyalabs.json.JSONObject;

public class MasukanKodeFragment extends Fragment {

    LinearLayout containerBody;
    TextView textKode;
    ProgressBar progressBar;
    Tracker tracker;

    /**
     * Builds the tracker from the XML config, turns on advertising id collection, and registers
     * crash reporting through GameManager. It must run before onResume, which uses the tracker.
     * onCreateView calls it, and that callback comes first in the fragment lifecycle.
     */
    public void initGA() {
        tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(R.xml.app_tracker);
        tracker.enableAdvertisingIdCollection(true);
        GameManager.registerCrashGA(getActivity(), tracker);
    }


    //popup
    private PopupWindow popupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_masukan_kode_voucher, container, false);

        //init ga
        initGA();

        //body
        containerBody = (LinearLayout) view.findViewById(R.id.container);
        //progressbar
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_voucher);
        // The bar stays hidden until a request is in flight.
        progressBar.setVisibility(View.GONE);

        //insert voucher kode
        textKode = (EditText) view.findViewById(R.id.voucher_kode);
        //button for send
        Button submit = (Button) view.findViewById(R.id.voucher_kirim);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String. Only an empty string is rejected,
                // so a code made only of spaces is still sent.
                String kodeVoucher = textKode.getText() + "";
                if (!kodeVoucher.isEmpty()) {

                    //api
                    PostVoucher postVoucher = new PostVoucher(getActivity()) {
                        @Override
                        public void onFinishAjax(boolean isSucces, String content) {
                            // The bar is hidden on both outcomes. On failure nothing else is
                            // shown.
                            progressBar.setVisibility(View.GONE);
                            if (isSucces) {
                                // All three keys are read before any popup is built. The message
                                // is shown whatever the status says.
                                JSONObject raw = new JSONObject(content);
                                String status = raw.getString("status");
                                String type = raw.getString("type");
                                String msg = raw.getString("message");

                                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                                View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
                                // A new popup is created for every reply, and the field is
                                // replaced, so only the latest one can be dismissed through it.
                                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);

                                TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                                // The heading is split across two views: the first letter goes in
                                // one and the rest in the other.
                                title1.setText("P");
                                TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                                title2.setText("remium");
                                // Matches "OK" in any case. On success the input is cleared so the
                                // same code is not sent again. On any other status the text is
                                // kept so the user can correct it.
                                if (status.equalsIgnoreCase("OK")) {
                                    TextView content1 = (TextView) popupView.findViewById(R.id.textContent);
                                    content1.setText(msg);
                                    textKode.setText("");
                                } else {
                                    TextView content1 = (TextView) popupView.findViewById(R.id.textContent);
                                    content1.setText(msg);
                                }
                                Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                                // The left button gets no label, and only the right button and the
                                // back area dismiss the popup.
                                leftBtn.setText("");
                                Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                                rightBtn.setText("OK");
                                rightBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The guard makes a tap on an already closed or missing
                                        // popup do nothing.
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                });
                                RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
                                back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                });
                                // The popup is centred over containerBody.
                                popupWindow.showAtLocation(containerBody, Gravity.CENTER, 0, 0);
                            }
                        }
                    };
                    // getData receives the user id from GameManager and the trimmed-free raw code,
                    // and it runs before executeAjax starts the request.
                    postVoucher.getData(GameManager.getInstance(getActivity()).getIdUser(), kodeVoucher);
                    postVoucher.executeAjax();
                    // The bar is shown once the request has been started, and onFinishAjax hides
                    // it again.
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    // On empty input, the same popup layout shows a prompt instead of a server
                    // message, and no request is made.
                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);

                    TextView title1 = (TextView) popupView.findViewById(R.id.textTitle1);
                    title1.setText("P");
                    TextView title2 = (TextView) popupView.findViewById(R.id.textTitle2);
                    title2.setText("remium");
                    TextView content1 = (TextView) popupView.findViewById(R.id.textContent);
                    content1.setText("Silahkan masukan kode anda");
                    Button leftBtn = (Button) popupView.findViewById(R.id.popup_button_kiri);
                    leftBtn.setText("");
                    Button rightBtn = (Button) popupView.findViewById(R.id.popup_button_kanan);
                    rightBtn.setText("OK");
                    rightBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                    RelativeLayout back = (RelativeLayout) popupView.findViewById(R.id.popup_back);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                    popupWindow.showAtLocation(containerBody, Gravity.CENTER, 0, 0);

                }

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session key comes from string resources. Each onStart opens a session, and the
        // matching onStop below ends it.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.flurry_key));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is set in onCreateView, which runs before onResume. A screen view hit is
        // sent every time the fragment resumes, not just once.
        tracker.setScreenName(getResources().getString(R.string.ga_voucher_entry));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A result popup still showing goes with the screen, so its window does not outlive it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
