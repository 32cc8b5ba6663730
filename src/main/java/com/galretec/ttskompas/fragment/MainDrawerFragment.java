/*
 * Navigation drawer fragment that inflates the drawer menu, shows or hides entries according to
 * the login state held by GameManager, and starts one screen per tapped entry. onCreateView binds
 * every view and applies the current login state. The host must then call setUp, because onClick
 * closes the drawer through mDrawerLayout and containerView, which are only assigned there. The
 * host can call setLogin again whenever the login state changes; before the views exist that call
 * does nothing.
 */
package com.galretec.ttskompas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.screen.HadiahActivity2;
import com.galretec.ttskompas.screen.InfoActivity;
import com.galretec.ttskompas.screen.KodeVoucherActivity;
import com.galretec.ttskompas.screen.LeaderboardActivity;
import com.galretec.ttskompas.screen.LoginActivity2;
import com.galretec.ttskompas.screen.MainActivity;
import com.galretec.ttskompas.screen.MyProfileActivity;
import com.galretec.ttskompas.screen.RedeemActivity;
import com.galretec.ttskompas.screen.SettingActivity;
import com.galretec.ttskompas.screen.TutorialActivity;
import com.galretec.ttskompas.screen.VoucherHistoryActivity;
import com.galretec.ttskompas.utility.GlobalVariable;

public class MainDrawerFragment extends Fragment implements View.OnClickListener {

    private TextView menuDrawerKlasemen;
    private TextView menuDrawerMasukanKode;
    private TextView menuDrawerHadiah;
    private TextView menuDrawerRedeemPoin;
    private TextView menuDrawerCaraBermain;
    private TextView menuDrawerTentang;
    private TextView menuDrawerLogin;
    private TextView menuDrawerDaftarVoucher;
    private TextView menuDrawerPengaturan;
    private TextView menuDrawerKeluar;
    private LinearLayout container_menu_hadiah;
    private TextView headerText;

    private ImageView icAccount;
    private LinearLayout containerKeluar;

    /**
     * The drawer's own view, looked up in the host activity by the id passed to setUp, and the
     * view that onClick asks the DrawerLayout to close.
     */
    private View containerView;
    private DrawerLayout mDrawerLayout;
    /**
     * Ties the drawer to the toolbar's navigation icon and receives the drawer's open, close and
     * slide callbacks.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Android needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restart.
     */
    public MainDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_drawer_main, container, false);
        menuDrawerKlasemen = rootView.findViewById(R.id.menu_drawer_klasemen);
        menuDrawerMasukanKode = rootView.findViewById(R.id.menu_drawer_masukan_kode);
        menuDrawerHadiah = rootView.findViewById(R.id.menu_drawer_hadiah);
        menuDrawerRedeemPoin = rootView.findViewById(R.id.menu_drawer_redeem_poin);
        menuDrawerCaraBermain = rootView.findViewById(R.id.menu_drawer_cara_bermain);
        menuDrawerTentang =  rootView.findViewById(R.id.menu_drawer_tentang);
        menuDrawerLogin = rootView.findViewById(R.id.menu_drawer_login);
        menuDrawerDaftarVoucher =  rootView.findViewById(R.id.menu_drawer_daftar_voucher);
        menuDrawerPengaturan = rootView.findViewById(R.id.menu_drawer_setting);
        menuDrawerKeluar = rootView.findViewById(R.id.menu_drawer_logout);
        container_menu_hadiah = rootView.findViewById(R.id.container_menu_hadiah);
        headerText = rootView.findViewById(R.id.header_text);
        icAccount = rootView.findViewById(R.id.ic_account);
        containerKeluar = rootView.findViewById(R.id.container_menu_keluar);
        menuDrawerKlasemen.setOnClickListener(this);
        menuDrawerMasukanKode.setOnClickListener(this);
        menuDrawerHadiah.setOnClickListener(this);
        menuDrawerRedeemPoin.setOnClickListener(this);
        menuDrawerCaraBermain.setOnClickListener(this);
        menuDrawerTentang.setOnClickListener(this);
        menuDrawerLogin.setOnClickListener(this);
        menuDrawerDaftarVoucher.setOnClickListener(this);
        menuDrawerPengaturan.setOnClickListener(this);
        menuDrawerKeluar.setOnClickListener(this);

        // Runs only after all views are bound, since setLogin writes to several of them.
        setLogin(GameManager.getInstance(getContext()).isLogin());
        // Set after setLogin, and setLogin never touches this entry, so the redeem entry stays
        // hidden in both login states.
        menuDrawerRedeemPoin.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Logged in, the login entry reads as a profile link, and the logout and rewards containers
     * appear. Logged out, those containers are hidden and the header shows a fixed label instead
     * of the user id. The voucher list is visible in both states. Checking for null skips the
     * whole update when views are not yet bound, so a call before onCreateView has no effect and
     * the state is applied later from onCreateView.
     */
    public void setLogin(boolean isLogin){
        if(menuDrawerLogin!=null){
            if(isLogin) {
                menuDrawerLogin.setText("Profil Saya");
                icAccount.setImageResource(R.drawable.ic_ico_myprofile_menu);
                containerKeluar.setVisibility(View.VISIBLE);
                container_menu_hadiah.setVisibility(View.VISIBLE);
                menuDrawerDaftarVoucher.setVisibility(View.VISIBLE);
                headerText.setText(GameManager.getInstance(getContext()).getIdUser());
            } else{
                menuDrawerLogin.setText("Masuk");
                icAccount.setImageResource(R.drawable.ic_ico_login_menu);
                containerKeluar.setVisibility(View.GONE);
                container_menu_hadiah.setVisibility(View.GONE);
                menuDrawerDaftarVoucher.setVisibility(View.VISIBLE);
                headerText.setText("Kompas ID");
            }
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        // Closes the drawer on every tap, before the switch, including ids that match no case.
        mDrawerLayout.closeDrawer(containerView);

        switch(id){
            case R.id.menu_drawer_klasemen:
                Intent leaderboard = new Intent(getContext(), LeaderboardActivity.class);
                startActivity(leaderboard);
                break;
            case R.id.menu_drawer_masukan_kode:
                Intent kodeVoucher = new Intent(getContext(), KodeVoucherActivity.class);
                startActivity(kodeVoucher);
                break;
            case R.id.menu_drawer_cara_bermain:
                Intent tutorialIntent = new Intent(getContext(), TutorialActivity.class);
                startActivity(tutorialIntent);
                break;
            case R.id.menu_drawer_tentang:
                Intent infoIntent = new Intent(getContext(), InfoActivity.class);
                startActivity(infoIntent);
                break;
            case R.id.menu_drawer_setting:
                Intent setting = new Intent(getContext(), SettingActivity.class);
                startActivity(setting);
                break;
            case R.id.menu_drawer_hadiah:
                Intent hadiah = new Intent(getContext(), HadiahActivity2.class);
                startActivity(hadiah);
                break;
            case R.id.menu_drawer_redeem_poin:
                Intent redeemPoint = new Intent(getContext(), RedeemActivity.class);
                startActivity(redeemPoint);
                break;
            case R.id.menu_drawer_daftar_voucher:
                Intent historyIntent = new Intent(getContext(), VoucherHistoryActivity.class);
                startActivity(historyIntent);
                break;
            // Reads the login state from GameManager again rather than relying on the label set by
            // setLogin, so the entry opens the right screen even if setLogin was not called after
            // the state changed.
            case R.id.menu_drawer_login:
                if(GameManager.getInstance(getContext()).isLogin()) {
                    Intent profil = new Intent(getContext(), MyProfileActivity.class);
                    startActivity(profil);
                }else{
                    Intent loginpage = new Intent(getContext(),LoginActivity2.class);
                    startActivity(loginpage);
                }
                break;
            // The logout popup appears only when the host is MainActivity. The register-before
            // flag is cleared in either case, without waiting for the popup.
            case R.id.menu_drawer_logout:
                Activity mainActivity= getActivity();
                if(mainActivity!=null && mainActivity instanceof MainActivity)
                    ((MainActivity) mainActivity).showPopupLogout();
                GlobalVariable.saveRegisterBefore(getActivity(),false);
                break;
        }
    }

    /**
     * Must run after the fragment is attached, since getActivity is dereferenced at once.
     * fragmentId is the id of the view in the activity layout that holds this fragment.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar){
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Forces the options menu to be rebuilt so it can reflect the drawer's new state.
                // The same happens when the drawer closes.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar to half opacity as the drawer opens. For example, slideOffset
                // 0 (closed) gives alpha 1, 0.5 gives 0.75, and 1 (fully open) gives 0.5.
                toolbar.setAlpha(1-slideOffset/2);
            }
        };

        // Sets the toggle as the layout's single drawer listener, replacing any listener set
        // earlier.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Deferred to a posted Runnable so syncState runs after the layout has restored the
        // drawer's open or closed state, keeping the toolbar icon consistent with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
