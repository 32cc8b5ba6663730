/*
 * Runs the app's home screen, a three-page swipe pager of main, tutorial and info fragments. It
 * sets up analytics, starts push registration when Play services are usable, and, if online, asks
 * the server whether to show an ad. The ad reply decides what happens next: the character
 * animation plays at once, or it waits until the ad overlay is dismissed. The analytics tracker,
 * charAnimation and the popup views are fields shared by the lifecycle callbacks and the
 * asynchronous handlers, so initGA must run before anything sends a hit. loadDataAbout and
 * showPopupLogout are public entry points that fill or show UI on request.
 */
package com.galretec.ttskompas.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galretec.ttskompas.GameManager;
import com.galretec.ttskompas.R;
import com.galretec.ttskompas.api.GetAbout;
import com.galretec.ttskompas.api.GetAds;
import com.galretec.ttskompas.fragment.HomeInfoFragment;
import com.galretec.ttskompas.fragment.HomeMainFragment;
import com.galretec.ttskompas.model.AboutModel;
import com.galretec.ttskompas.model.AdsModel;
import com.galretec.ttskompas.utility.gcm.RegistrationIntentService;
import com.galretec.ttskompas.utility.image.ImageDownloader;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * loginBtn, charBotak and the about text views are public fields that no method here assigns; the
 * lifecycle methods null-check loginBtn and charBotak, while loadDataAbout and showPopupLogout
 * expect theirs to be set already.
 */
public class HomeActivity extends AppCompatActivity {

	/**
	 * Gates the animation teardown in onPause and the animation screen hit in onResume; it starts
	 * false and nothing in this class sets it.
	 */
	public boolean isInit = false;
	public Tracker tracker;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	public ImageView viewer;
	View popupView;
	public ImageView pageBullet, charBotak;
	/**
	 * One-shot animation of twelve frames at 100 ms each, so a full run lasts 1200 ms; it is built
	 * in onCreate and started only from the ad reply handlers.
	 */
	public AnimationDrawable charAnimation;
	public ImageButton loginBtn;
	public PopupWindow popupWindow;
	
	public TextView title;
	public TextView name_desc;
	public TextView name_version;
	public TextView desc;
	public TextView web;
	public TextView signature;
	public TextView footer;

	/**
	 * Becomes true only after loadDataAbout gets a successful reply and has filled the about
	 * views.
	 */
	public boolean isAboutInfo = false;
	
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = "HomeActivity";
	/**
	 * Request code handed to the Play services error dialog; no method here reads it back.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GameManager.registerCrashlytics(this);
		setContentView(R.layout.activity_home_screen);
		AppUtility.ENABLE_LOG = true;
		// Must run before the pager listener and the ad callbacks, which use tracker without a
		// null check.
		initGA();

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Created once, but it is registered only between onResume and onPause. It reads the
		// "sentTokenToServer" preference, and a missing preference defaults to false, so the error
		// message is logged.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("sentTokenToServer", false);
				if (sentToken) {
					AppUtility.logD("Register GCM", "GCM MESSEGE : Token retrieved and sent to server! You can now use gcmsender to send downstream messages to this app.");
				} else {
					AppUtility.logD("Register GCM", "GCM MESSEGE : An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic. Please try running the sample again.");
				}
			}
		};

		// On failure checkPlayServices has already shown a dialog or finished the activity, so the
		// registration service starts only when the services report success.
		if (checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
		pageBullet = (ImageView) findViewById(R.id.imageBullet);
		mViewPager = (ViewPager) findViewById(R.id.pagerHome);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Fires on changes of page. Each of the three pages sends its own screen hit and swaps
			// the bullet image to match; positions above 2 cannot occur because getCount returns
			// 3.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tracker.setScreenName(getResources().getString(
							R.string.ga_animation));
					tracker.send(new HitBuilders.AppViewBuilder().build());
					pageBullet.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_bulet0));
					break;
				case 1:
					tracker.setScreenName(getResources().getString(
							R.string.ga_tutorial));
					tracker.send(new HitBuilders.AppViewBuilder().build());
					pageBullet.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_bulet1));
					break;
				case 2:
					tracker.setScreenName(getResources().getString(
							R.string.ga_info));
					tracker.send(new HitBuilders.AppViewBuilder().build());
					pageBullet.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_bulet2));
					break;
				default:
					break;
				}
			}
		});

		charAnimation = new AnimationDrawable();
		// One-shot means the animation stops on its last frame instead of looping.
		charAnimation.setOneShot(true);

		int frameDur = 100;
		ArrayList<Integer> animRes = new ArrayList<Integer>();
		animRes.add(R.drawable.char_01);
		animRes.add(R.drawable.char_04);
		animRes.add(R.drawable.char_07);
		animRes.add(R.drawable.char_10);
		animRes.add(R.drawable.char_13);
		animRes.add(R.drawable.char_16);
		animRes.add(R.drawable.char_19);
		animRes.add(R.drawable.char_22);
		animRes.add(R.drawable.char_25);
		animRes.add(R.drawable.char_28);
		animRes.add(R.drawable.char_31);
		animRes.add(R.drawable.char_34);

		// Each frame is decoded into its own bitmap up front; onPause recycles these when isInit
		// is set.
		for (int res : animRes) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
			bitmapDrawable.setAntiAlias(true);
			charAnimation.addFrame(bitmapDrawable, frameDur);
		}
		// When offline, requestAds is skipped, and nothing else in this class starts
		// charAnimation. The animation then stays idle.
		if(isOnline())
			requestAds();

		getHashForFacebook();
	}

	/**
	 * Returns true only for SUCCESS. A user-resolvable error shows Google's dialog and leaves the
	 * activity open; any other error finishes it. Both failure paths return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install loads the secondary dex files before the activity's context is
		// attached.
		MultiDex.install(base);
		super.attachBaseContext(base);
	}

	public void initGA() {
		// Get tracker.
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(true);
		
		GameManager.registerCrashGA(this, tracker);
		// Flushes hits that were queued locally, without waiting for the next scheduled dispatch.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.setLogEnabled(false);
		// Opens a Flurry session for each start; onStop closes it, so the two stay paired.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_sceen, menu);
		return true;
	}

	@Override
	protected void onPause() {

		// Pairs with the registration in onResume, so broadcasts arrive only while the activity is
		// in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
		if (isInit) {
			charAnimation.stop();
			// The loop stops before the last index: with twelve frames, the bitmaps of frames 0 to
			// 10 are recycled.
			for (int i=0; i<charAnimation.getNumberOfFrames()-1; i++) {
				((BitmapDrawable) charAnimation.getFrame(i)).getBitmap().recycle();
			}
			
			// charBotak gets a freshly decoded char_34 bitmap, the same image as the final frame,
			// rather than one of the animation's bitmaps.
			if (charBotak != null) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.char_34);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
				bitmapDrawable.setAntiAlias(true);
				charBotak.setImageDrawable(bitmapDrawable);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		
		if (isInit) {
			tracker.setScreenName(getResources().getString(
					R.string.ga_animation));
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
		// Reapplies the login icon from GameManager on every resume, so a login or logout made on
		// another screen shows up on return.
		if (loginBtn != null) {
			if (GameManager.getInstance(getApplicationContext()).isLogin() ) {
				loginBtn.setImageResource(R.drawable.ic_action_ico_logout);
			} else {
				loginBtn.setImageResource(R.drawable.ic_ico_login);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment
	 * corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new HomeMainFragment();
				break;
			case 1:
				fragment = new HomeTutorialFragment();
				break;
			case 2:
				fragment = new HomeInfoFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "HomeMain";
			case 1:
				return "HomeTutorial";
			case 2:
				return "HomeInfo";
			}
			return null;
		}
	}

	/**
	 * A fragment containing a simple tutorial view.
	 */
	public static class HomeTutorialFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_home_tutorial, container, false);
			return rootView;
		}
	}

	/**
	 * Three outcomes. A failed request, or an is_ads value other than "1" (case ignored, so "1"
	 * only), starts the animation and sends the animation hit straight away. An is_ads of "1"
	 * shows the ad overlay and sends the ads hit instead, and the animation waits for the overlay
	 * to be dismissed.
	 */
	public void requestAds() {
		GetAds getAds = new GetAds(HomeActivity.this) {
			@Override
			public void onFinishAjax(boolean isSucces, final AdsModel result) {
				if (isSucces) {
					if(result.getIs_ads().equalsIgnoreCase("1")){

						LayoutInflater layoutInflater = (LayoutInflater) HomeActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Kept in a field so that both click handlers can remove this overlay from
						// home_root later.
						HomeActivity.this.popupView = layoutInflater.inflate(R.layout.popup_ads, null);

						final Button next = (Button) HomeActivity.this.popupView.findViewById(R.id.button1);
						next.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Dismisses the overlay and then plays the animation that was held
								// back while the ad was shown.
								RelativeLayout rootView = (RelativeLayout) findViewById(R.id.home_root);
								rootView.removeView(HomeActivity.this.popupView);
								charAnimation.start();
								tracker.setScreenName(getResources().getString(R.string.ga_animation));
								tracker.send(new HitBuilders.AppViewBuilder().build());
							}
						});

						viewer = (ImageView) HomeActivity.this.popupView.findViewById(R.id.imageView1);

						String url = result.getUri();

						// Loads the ad image from the reply's URI in the background; when no
						// bitmap comes back, the viewer simply stays empty.
						ImageDownloader imageDownloader = new ImageDownloader(url, HomeActivity.this,
								new ImageDownloader.OnImageFinishDownload() {
									@Override
									public void onFinish(Bitmap bitmap, int returnCode) {
										if (bitmap != null) {
											viewer.setImageBitmap(bitmap);
										} else if (bitmap != null) {
											bitmap.recycle();
										}

									}
								});
						Point size = AppUtility.getScreenSize(HomeActivity.this);

						// Scales the download to the screen width in pixels.
						imageDownloader.setSizeOption(size.x, true);
						imageDownloader.execute();


						viewer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								RelativeLayout rootView = (RelativeLayout) findViewById(R.id.home_root);
								rootView.removeView(HomeActivity.this.popupView);
								AppUtility.logD(TAG, "Uri " + result.getLinkto());
								// A null linkto, or one that no installed app can open (an empty
								// string, say), makes the ad tap behave like the next button. Any
								// other value is handed to ACTION_VIEW instead, and the animation
								// is not started.
								if(result.getLinkto() !=null && new Intent(Intent.ACTION_VIEW, Uri.parse(result.getLinkto())).resolveActivity(getPackageManager()) != null){
									Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getLinkto()));
									startActivity(linkIntent);
								}else {
									charAnimation.start();
									tracker.setScreenName(getResources().getString(R.string.ga_animation));
									tracker.send(new HitBuilders.AppViewBuilder().build());
								}
							}
						});

						// Added as the last child of home_root, so it is drawn above the pager.
						RelativeLayout rootView = (RelativeLayout) findViewById(R.id.home_root);
						rootView.addView(HomeActivity.this.popupView);

						tracker.setScreenName(getResources().getString(R.string.ga_ads));
						tracker.send(new HitBuilders.AppViewBuilder().build());

					}else{
						charAnimation.start();
						tracker.setScreenName(getResources().getString(R.string.ga_animation));
						tracker.send(new HitBuilders.AppViewBuilder().build());
					}
				}else{
					charAnimation.start();
					tracker.setScreenName(getResources().getString(R.string.ga_animation));
					tracker.send(new HitBuilders.AppViewBuilder().build());
				}
			}
		};
		// getData is called before executeAjax, the same order loadDataAbout uses.
		getAds.getData();
		getAds.executeAjax();
	}

	public void doToast(String text) {
	}
	
    /**
     * On success, parses the reply as a JSON array and uses its first object to fill the about
     * views. It caches that object's string in GameManager and sets isAboutInfo. On failure
     * nothing changes.
     */
    public void loadDataAbout(){
		GetAbout mAbout = new GetAbout(HomeActivity.this) {
			
			@Override
			public void onFinishAjax(boolean isSuccess, String dataJson) {
				if (isSuccess) {

					JSONArray data_json = new JSONArray(dataJson);
					// Starts as an empty object, so AboutModel still gets an object when data_json
					// is null.
					JSONObject item = new JSONObject();
					if (data_json != null)
						item = data_json.getJSONObject(0);

					AboutModel data = new AboutModel(item);
					title.setText(data.name_title);
					// Description and version are joined by one space in name_desc, and the
					// release date goes into name_version.
					name_desc.setText(data.name_description + " " + data.name_version);
					name_version.setText(data.name_releaseDate);
					
					String temp = "";
					// Every entry of contents is added to the description, each followed by a
					// space.
					for (int i=0; i<data.contents.size(); i++) {
						temp += data.contents.get(i) + " ";
					}
					// For contents ["A", "B"] the text is "A B ", with a trailing space.
					desc.setText(temp);
			        
			        web.setClickable(true);
			        web.setMovementMethod(LinkMovementMethod.getInstance());
					// With greet "Visit", name "site" and uri "u", the HTML is "Visit <a
					// href='u'>site</a>". LinkMovementMethod makes the anchor open when tapped.
					String text = data.web_greet + " <a href='" + data.web_uri + "'>" + data.web_name + "</a>";
					web.setText(Html.fromHtml(text));
			        
					signature.setText(data.signature_greet + " " + data.signature_description);
					footer.setText(data.copyright);
					
					GameManager.getInstance(getApplicationContext()).setAboutString(item.toString());
					isAboutInfo = true;
				}
			}
		};
		
		mAbout.getData();
		mAbout.executeAjax();
    }
    
    /**
     * Logs a Base64 SHA digest of each signing certificate of this package, in the form Facebook
     * expects for a key hash. Base64.DEFAULT adds a trailing newline.
     */
    private void getHashForFacebook(){
    	try {
            // Looks up this app's own package by its fixed name to read its signing certificates.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.galretec.ttskompas",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" resolves to SHA-1, a 20-byte digest that Base64 encodes as 28 characters
                // before the newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                AppUtility.logD("hash key", "FB HASH KEY = " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

	/**
	 * Reports true while the active network is connected or connecting; when there is no active
	 * network, getActiveNetworkInfo returns null and the method returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = 
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Shows a full-screen, focusable logout confirmation. "YA" logs the user out and resets the
	 * login icon. "TIDAK", a tap on the dimmed background or a touch outside only dismiss it.
	 */
	public void showPopupLogout() {
		LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_cek, null);
		// The popup is kept in a field so that every dismiss handler closes the same window.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		TextView txtTitle1 = (TextView) popupView.findViewById(R.id.textTitle1);
		// The title is split across two text views, "L" and "og Out".
		txtTitle1.setText("L");
		TextView txtTitle2 = (TextView) popupView.findViewById(R.id.textTitle2);
		txtTitle2.setText("og Out");
		TextView txtContent = (TextView) popupView.findViewById(R.id.textContent);
		txtContent.setText("Apakah anda ingin log out?");

		Button button = (Button) popupView.findViewById(R.id.popup_button_kiri);
		button.setText("YA");

		Button buttonClose2 = (Button) popupView.findViewById(R.id.popup_button_kanan);
		buttonClose2.setText("TIDAK");

		float dens = getResources().getDisplayMetrics().density;
		// Converts 1 dp to pixels and truncates: density 2.0 gives 2 px, while density 0.75 gives
		// (int)0.75 = 0.
		int bord = (int)(1*dens);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)buttonClose2.getLayoutParams();
		// Gives the right-hand button its border on the top, right and bottom only, none on the
		// left.
		params2.setMargins(0, bord, bord, bord);

		buttonClose2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Expects loginBtn to be assigned; the icon is reset before the login flag is
				// cleared.
				loginBtn.setImageResource(R.drawable.ic_ico_login);
				GameManager.getInstance(getApplicationContext()).setLogin(false);
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});

		// Centers the popup over home_root; since it is MATCH_PARENT in both directions, it covers
		// the whole window.
		popupWindow.showAtLocation(findViewById(R.id.home_root), Gravity.CENTER, 0, 0);

		RelativeLayout popup = (RelativeLayout) popupView.findViewById(R.id.popup_back);
		// The full-screen background view also dismisses the popup, so a tap anywhere outside the
		// dialog content closes it.
		popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});
	}

}
