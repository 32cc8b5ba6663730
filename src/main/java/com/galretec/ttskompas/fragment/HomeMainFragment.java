/*
 * Builds the first page of HomeActivity and hands its character image and login button to the
 * activity's fields. The image is given the activity's charAnimation drawable. The button's icon
 * and its click action both follow GameManager's login state. The start button opens MainActivity.
 */
package com.galretec.ttskompas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.screen.HomeActivity;
import com.galretec.ttskompas.screen.LoginActivity2;
import com.galretec.ttskompas.screen.MainActivity;

/**
 * Page 0 of HomeActivity: the character, whose animation HomeActivity starts, the login/logout
 * button and the way into the puzzle lists.
 */
public class HomeMainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_main, container, false);
		final HomeActivity activity = (HomeActivity) getActivity();

		activity.charBotak = (ImageView) rootView.findViewById(R.id.char_botak);
		activity.charBotak.setImageDrawable(activity.charAnimation);
		// Set right after charBotak exists and holds charAnimation, so the flag marks that the
		// image is in place.
		activity.isInit = true;

		activity.loginBtn = (ImageButton) rootView.findViewById(R.id.login_btn);
		// The icon is picked from the login state at view creation: the logout icon when logged
		// in, the login icon otherwise.
		activity.loginBtn.setImageResource(GameManager.getInstance(activity.getApplicationContext()).isLogin()
				? R.drawable.ic_action_ico_logout : R.drawable.ic_ico_login);
		activity.loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read again at click time rather than taken from creation, so a
				// login made since then is seen. Logged in opens the logout popup; logged out
				// opens LoginActivity2.
				if (GameManager.getInstance(activity.getApplicationContext()).isLogin())
					activity.showPopupLogout();
				else
					startActivity(new Intent(activity, LoginActivity2.class));
			}
		});

		rootView.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, MainActivity.class));
			}
		});
		return rootView;
	}
}
