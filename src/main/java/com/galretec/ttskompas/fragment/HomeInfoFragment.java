/*
 * Fills the about page of HomeActivity. It stores its TextViews in the activity's public fields,
 * then shows the about text that GameManager keeps as a JSON string, when one is present. The
 * activity's isAboutInfo flag decides whether loadDataAbout() is called from here.
 */
package com.galretec.ttskompas.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.model.AboutModel;
import com.galretec.ttskompas.screen.HomeActivity;
import com.radyalabs.json.JSONObject;

/**
 * Page 2 of HomeActivity, the about page: hands HomeActivity its views, shows the cached about text
 * and lets HomeActivity load the fresh one.
 */
public class HomeInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_info, container, false);
		HomeActivity activity = (HomeActivity) getActivity();

		// Assigned first, because every line below writes through these activity fields rather
		// than through local views.
		activity.title = (TextView) rootView.findViewById(R.id.name_title);
		activity.name_desc = (TextView) rootView.findViewById(R.id.name_desc);
		activity.name_version = (TextView) rootView.findViewById(R.id.name_version);
		activity.desc = (TextView) rootView.findViewById(R.id.contents);
		activity.web = (TextView) rootView.findViewById(R.id.web);
		activity.signature = (TextView) rootView.findViewById(R.id.signature);
		activity.footer = (TextView) rootView.findViewById(R.id.copyright);

		String about = GameManager.getInstance(activity.getApplicationContext()).getAboutString();
		// An empty string means nothing is cached, and the views are left as inflated.
		if (!"".equals(about)) {
			AboutModel data = new AboutModel(new JSONObject(about));
			activity.title.setText(data.name_title);
			// The version is appended to the description in one view, while the view named
			// name_version shows the release date.
			activity.name_desc.setText(data.name_description + " " + data.name_version);
			activity.name_version.setText(data.name_releaseDate);
			String temp = "";
			// The paragraphs are joined with a space after each one, so ["A", "B"] gives "A B ".
			for (int i = 0; i < data.contents.size(); i++) {
				temp += data.contents.get(i) + " ";
			}
			activity.desc.setText(temp);
			// LinkMovementMethod makes the anchor built by Html.fromHtml clickable; without it the
			// link text would show but would not open.
			activity.web.setMovementMethod(LinkMovementMethod.getInstance());
			activity.web.setText(Html.fromHtml(data.web_greet + " <a href='" + data.web_uri + "'>" + data.web_name + "</a>"));
			activity.signature.setText(data.signature_greet + " " + data.signature_description);
			activity.footer.setText(data.copyright);
		}
		// Runs whether or not cached text was shown, so a cached page can still be followed by a
		// load.
		if (!activity.isAboutInfo)
			activity.loadDataAbout();
		return rootView;
	}
}
