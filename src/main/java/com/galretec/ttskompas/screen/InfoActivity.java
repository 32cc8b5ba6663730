/*
 * Shows an about screen whose text sizes and margins are computed as fractions of the display
 * size, then filled from an about JSON record. The record cached by GameManager is applied first.
 * loadDataAbout then requests a fresh copy and, on success, redraws the same views and stores that
 * record back into the cache for the next visit. Taps on imgKompas and imgRadyalabs open the
 * addresses taken from whichever record was applied last. Google Analytics is set up at the end of
 * onCreate and reports the screen on each resume, while Flurry sessions follow onStart and onStop.
 */
package com.galretec.ttskompas.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetAbout;
import com.galretec.ttskompas.model.AboutModel;
import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

public class InfoActivity extends Activity {	
	
	/**
	 * Filled from publisherUri and developerUri of the last applied record, so a successful API
	 * response overwrites the cached values.
	 */
	String kompasURL,radyalabsURL;
	TextView title;
	TextView name_desc;
	TextView name_version;
	TextView desc;
	TextView web;
	TextView signature;
	TextView footer;
	ImageView imgKompas;
	ImageView imgRadyalabs;
	
	/**
	 * Created in initGA. onResume dereferences it, so initGA must run in onCreate before the first
	 * resume.
	 */
	Tracker tracker;
	
	/**
	 * Builds the tracker from the app_tracker XML config with advertising-ID collection on, then
	 * passes it to GameManager.registerCrashGA together with this activity.
	 */
	public void initGA() {
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(true);
		
		
		// register uncaughtexceptionhandler
		GameManager.registerCrashGA(this, tracker);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_info);		
		
		// Sizes below come from the real display in pixels, so the layout scales with the screen.
		// For example, on a 1080 x 1920 display, text at 0.03 of height is 57.6 px and side
		// margins at 0.05 of width are 54 px.
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int height = displaymetrics.heightPixels;
	    int width = displaymetrics.widthPixels;
		
		ImageView img = (ImageView) findViewById(R.id.imageView1);
		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(img.getLayoutParams());
        lpImage.setMargins(lpImage.leftMargin, (int) (0.03F * height), lpImage.rightMargin, (int) (0.03F * height));
        lpImage.gravity = Gravity.CENTER_HORIZONTAL;
        lpImage.weight = 1.0f;
        
		
        title = (TextView) findViewById(R.id.name_title);
        // COMPLEX_UNIT_PX makes the size raw pixels, so the user's font-scale setting does not
        // enlarge it.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03F * height);
        // A fresh LayoutParams copy is built from the current one so gravity can be set; the copy
        // only takes effect once it is passed to setLayoutParams.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(title.getLayoutParams());
        lpTitle.gravity = Gravity.CENTER_HORIZONTAL;
        title.setLayoutParams(lpTitle);
        
        name_desc = (TextView) findViewById(R.id.name_desc);
        name_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.015F * height);
        LinearLayout.LayoutParams lpNameDesc = new LinearLayout.LayoutParams(name_desc.getLayoutParams());
        lpNameDesc.gravity = Gravity.CENTER_HORIZONTAL;
        name_desc.setLayoutParams(lpNameDesc);
        
        name_version = (TextView) findViewById(R.id.name_version);
        name_version.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.015F * height);
        LinearLayout.LayoutParams lpNameVersion = new LinearLayout.LayoutParams(name_version.getLayoutParams());
        // Left, top and right margins are copied from the name_desc params, not from this view's
        // own. Only the bottom margin, 0.01 of height, is new.
        lpNameVersion.setMargins(lpNameDesc.leftMargin, lpNameDesc.topMargin, lpNameDesc.rightMargin, (int) (0.01f * height));
        lpNameVersion.gravity = Gravity.CENTER_HORIZONTAL;
        name_version.setLayoutParams(lpNameVersion);
        
        desc = (TextView) findViewById(R.id.contents);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.02F * height);
        LinearLayout.LayoutParams lpDesc = new LinearLayout.LayoutParams(desc.getLayoutParams());
        // Top margin is zero; the sides are 5% of width and the bottom is 1% of height.
        lpDesc.setMargins((int) (0.05F * width), 0, (int) (0.05F * width), (int) (0.01f * height));
        lpDesc.gravity = Gravity.CENTER_HORIZONTAL;
        desc.setLayoutParams(lpDesc);
        
        web = (TextView) findViewById(R.id.web);
        web.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.02F * height);
        LinearLayout.LayoutParams lpWeb = new LinearLayout.LayoutParams(web.getLayoutParams());
        lpWeb.setMargins((int) (0.05F * width), 0, (int) (0.05F * width), 0);
        lpWeb.gravity = Gravity.CENTER_HORIZONTAL;
        web.setLayoutParams(lpWeb);
        
        signature = (TextView) findViewById(R.id.signature);
        signature.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.02F * height);
        LinearLayout.LayoutParams lpSignature = new LinearLayout.LayoutParams(signature.getLayoutParams());
        // The negative top margin pulls the signature up toward the web line. At height 1920 it is
        // -15.36, cast to -15 px.
        lpSignature.setMargins((int) (0.05F * width), (int) (0 - (0.008F * height)), (int) (0.05F * width), (int) (0.01F * height));
        lpSignature.gravity = Gravity.CENTER_HORIZONTAL;
        signature.setLayoutParams(lpSignature);
        
        footer = (TextView) findViewById(R.id.copyright);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.015F * height);
        LinearLayout.LayoutParams lpFooter = new LinearLayout.LayoutParams(footer.getLayoutParams());
        // Keeps the layout's own left, top and right margins and adds a bottom margin of 2% of
        // height, e.g. 38.4 cast to 38 px at height 1920.
        lpFooter.setMargins(lpFooter.leftMargin, lpFooter.topMargin, lpFooter.rightMargin, (int) (0.02f * height));
        lpFooter.gravity = Gravity.CENTER_HORIZONTAL;
        footer.setLayoutParams(lpFooter);
        
        imgKompas = (ImageView) findViewById(R.id.img_kompas);
        imgRadyalabs = (ImageView) findViewById(R.id.img_radyalabs);
        
        // An empty cached string skips this block, leaving the layout's own texts in place until
        // the API answers.
        if(!"".equals(GameManager.getInstance(getApplicationContext()).getAboutString())){
        	// Parses the cached string as a single JSON object, the same shape that onFinishAjax
        	// stores.
        	JSONObject raw = new JSONObject(GameManager.getInstance(getApplicationContext()).getAboutString());
        	
        	AboutModel data = new AboutModel(raw);
            
            title.setText(data.name_title);
            // Description and version share one view, separated by a space, while the name_version
            // view shows the release date.
            name_desc.setText(data.name_description + " " + data.name_version);
            name_version.setText(data.name_releaseDate);
            
            /*GET ACUAN CONTENT*/
            String temp = "";
            // Every contents entry is shown, each followed by a space. An empty list gives an
            // empty description.
            for(int i=0; i<(data.contents.size()); i++){
            	temp += data.contents.get(i)+" ";
            }
            desc.setText(temp);
            web.setClickable(true);
            web.setMovementMethod(LinkMovementMethod.getInstance());
            // The link markup is built by hand and rendered with Html.fromHtml. The
            // LinkMovementMethod set above makes the anchor respond to taps.
            String text = data.web_greet+" <a href='"+data.web_uri+"'>" + data.web_name + "</a>";
            web.setText(Html.fromHtml(text));
            signature.setText(data.signature_greet + " " + data.signature_description);
            footer.setText(data.copyright);
            kompasURL = data.publisherUri;
            radyalabsURL = data.developerUri;
        }
        // Called after the cached values are applied, so a successful response replaces them
        // rather than being replaced.
        loadDataAbout();
        
        // kompasURL and radyalabsURL are set by the cached about or a successful API response. A
        // tap while neither has given them does nothing.
        imgKompas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kompasURL == null)
					return;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(kompasURL));
				startActivity(i);
			}
		});
        
        imgRadyalabs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radyalabsURL == null)
					return;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(radyalabsURL));
				startActivity(i);
			}
		});
        
        // Must stay in onCreate, because onResume sends a screen view through tracker right after.
        initGA();
	}
	
	
	/**
	 * Fetches the about record through GetAbout and applies it with the same steps as the cached
	 * branch in onCreate, so the two copies must be changed together. When isSuccess is false
	 * nothing changes and the cached values stay on screen.
	 */
	private void loadDataAbout(){
		GetAbout getAbout = new GetAbout(InfoActivity.this) {
			@Override
			public void onFinishAjax(boolean isSuccess, String dataJson) {
				if(isSuccess){
					// The response is a JSON array, and only its first element is used.
					JSONArray jsonArray = new JSONArray(dataJson);
					JSONObject raw = new JSONObject();
					if(jsonArray != null){
						raw = jsonArray.getJSONObject(0);
					}
					
					// get model from api
					AboutModel data = new AboutModel(raw);
							
					title.setText(data.name_title);
		            name_desc.setText(data.name_description + " " + data.name_version);
		            name_version.setText(data.name_releaseDate);
		            
		            /*GET ACUAN CONTENT*/
		            String temp = "";
		            for(int i=0; i<(data.contents.size()); i++){
		            	temp += data.contents.get(i)+" ";
		            }
		            desc.setText(temp);
		            web.setClickable(true);
		            web.setMovementMethod(LinkMovementMethod.getInstance());
		            String text = data.web_greet+" <a href='"+data.web_uri+"'>" + data.web_name + "</a>";
		            web.setText(Html.fromHtml(text));
		            signature.setText(data.signature_greet + " " + data.signature_description);
		            footer.setText(data.copyright);
		            
		            kompasURL = data.publisherUri;
		            radyalabsURL = data.developerUri;
		            // Saving the applied object lets the next onCreate show it straight from the
		            // cache.
		            GameManager.getInstance(getApplicationContext()).setAboutString(raw.toString());
		            
				}
			}
		};
		getAbout.getData();
		getAbout.executeAjax();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts a Flurry session with the key from resources. onStop ends it, so sessions follow
		// the activity's visible lifetime.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();

		// GA
		tracker.setScreenName(getResources().getString(R.string.ga_info));
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Posts the toast to the UI thread, so callers on any thread can use it. The toast uses the
	 * application context.
	 */
	public void doToast(final String text){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();				
			}});
	}
	
}
