/*
 * Keeps the app's settings and account details in one private SharedPreferences file, named by
 * PREF_NAME, through static save and get pairs that each own one key. Every save opens the file,
 * puts one value and calls apply, so later gets in the same process see the new value at once
 * while the disk write finishes in the background. A get whose key was never saved returns a fixed
 * default: null for strings, false for booleans and 0 for the unread count. No call order is
 * needed, and nothing is shared between the methods except the preferences file itself.
 */
package com.galretec.ttskompas.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVariable {
	/**
	 * These keys and PREF_NOTIFICATION_STAT are private, so their values can only be reached
	 * through the matching methods below; the public keys can also be used by other code on the
	 * same file.
	 */
	private static final String PREF_DEVICE_REGISTRATION_ID = "registrationId";
	private static final String PREF_DEVICE_TOKEN = "deviceToken";
	private static final String PREF_REGISTER_SERVER_BEFORE = "registerServerBefore";
	private static final String PREF_REGISTER_GCM_BEFORE = "registerGCMBefore";
	public static final String PREF_REGISTER_BEFORE = "RegisterBefore";
	private static final String PREF_NOTIFICATION_STAT = "notificationStat";

	public static final String PREF_UNREAD_MESSAGE = "UnreadMessage";
	public static final String PREF_SHOW_GIFT_POP_UP = "ShowPopUp";
	public static final String PREF_DEVICE_ID = "DeviceId";
	/**
	 * Every method opens the file with this name; renaming it leaves values saved earlier in the
	 * old file, so every get falls back to its default.
	 */
	public static final String PREF_NAME = "MyPrefsFile";
	
	/**
	 * The PREF_SOCIAL_LOGIN, PREF_FB_*, PREF_GMAIL_* and PREF_KOMPAS_ID_* values are independent
	 * strings: saving one never changes or clears another.
	 */
	public static final String PREF_SOCIAL_LOGIN = "socialLogin";
	public static final String PREF_FB_PP_URL = "fbPPUrl";
	public static final String PREF_FB_NAME = "fbName";
	public static final String PREF_FB_EMAIL = "fbEmail";
	
	public static final String PREF_GMAIL_PP_URL = "gmailPPUrl";
	public static final String PREF_GMAIL_NAME = "gmailName";
	public static final String PREF_GMAIL_EMAIL = "gmailEmail";
	
	public static final String PREF_KOMPAS_ID_EMAIL = "kompasIdEmail";
	public static final String PREF_KOMPAS_ID_NAME = "kompasIdName";
	
	/**
	 * Passing null removes the key, as putString with null does, so getDeviceId returns null again
	 * afterwards.
	 */
	public static void saveDeviceId(Context context, String deviceid) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_DEVICE_ID, deviceid);
		editor.apply();
	}
	
	/**
	 * Returns null until saveDeviceId has stored a value, so callers must handle null.
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_DEVICE_ID, null);
	}
	
	/**
	 * Stored under the public PREF_REGISTER_BEFORE key, apart from the GCM and server flags
	 * further down.
	 */
	public static void saveRegisterBefore(Context context, boolean runBefore) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_REGISTER_BEFORE, runBefore);
		editor.apply();
	}
	
	/**
	 * Returns false both when false was saved and when nothing was saved, so the two cases can't
	 * be told apart.
	 */
	public static boolean getRegisterBefore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_REGISTER_BEFORE, false);
	}
	
	/**
	 * The count is stored as given, with no check for negatives; getUnreadMessage returns 0 until
	 * the first save.
	 */
	public static void saveUnreadMessage(Context context, int unreadMessage) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_UNREAD_MESSAGE, unreadMessage);
		editor.apply();
	}
	
	public static int getUnreadMessage(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt(PREF_UNREAD_MESSAGE, 0);
	}
	
	/**
	 * getGiftPopUp returns false until this has been called with true.
	 */
	public static void saveGiftPopUp(Context context, boolean showPopUp) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_SHOW_GIFT_POP_UP, showPopUp);
		editor.apply();
	}
	
	public static boolean getGiftPopUp(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_SHOW_GIFT_POP_UP, false);
	}
	
	/**
	 * Independent of saveRegisterServerBefore: each flag is set on its own, and neither save
	 * touches the other key.
	 */
	public static void saveRegisterGCMBefore(Context context,
			boolean registerGCMBefore) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_REGISTER_GCM_BEFORE, registerGCMBefore);
		editor.apply();
	}

	public static boolean getRegisterGCMBefore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_REGISTER_GCM_BEFORE, false);
	}

	public static void saveRegisterServerBefore(Context context,
			boolean registerServerBefore) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_REGISTER_SERVER_BEFORE, registerServerBefore);
		editor.apply();
	}

	/**
	 * As with the other boolean gets, a missing key and a saved false both come back as false.
	 */
	public static boolean getRegisterServerBefore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_REGISTER_SERVER_BEFORE, false);
	}

	/**
	 * A null token removes the stored one, after which getDeviceToken returns null.
	 */
	public static void saveDeviceToken(Context context, String deviceToken) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_DEVICE_TOKEN, deviceToken);
		editor.apply();
	}

	public static String getDeviceToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_DEVICE_TOKEN, null);
	}

	/**
	 * Same pattern as saveDeviceToken but under its own key, so the two strings can hold different
	 * values.
	 */
	public static void saveDeviceRegistrationId(Context context,
			String deviceRegistrationId) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_DEVICE_REGISTRATION_ID, deviceRegistrationId);
		editor.apply();
	}

	public static String getDeviceRegistrationId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_DEVICE_REGISTRATION_ID, null);
	}

	public static void saveNotificationStat(Context context, boolean notificationOn) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_NOTIFICATION_STAT, notificationOn);
		editor.apply();
	}

	/**
	 * Returns false until saveNotificationStat has been called with true.
	 */
	public static boolean getNotificationStat(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_NOTIFICATION_STAT, false);
	}
	/**
	 * Stores the picture URL under PREF_FB_PP_URL.
	 */
	public static void saveFBPPUrl(Context context, String ppUrl) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_FB_PP_URL, ppUrl);
		editor.apply();
	}
	
	/**
	 * Returns null when no URL was saved or when saveFBPPUrl was last called with null.
	 */
	public static String getFBPPUrl(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_FB_PP_URL, null);
	}
	
	public static void saveGmailPPUrl(Context context, String ppURL) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_GMAIL_PP_URL, ppURL);
		editor.apply();
	}
	
	public static String getGmailPPUrl(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_GMAIL_PP_URL, null);
	}
	
	/**
	 * Any string, including null, is stored as given; it is not checked against the FB or gmail
	 * values.
	 */
	public static void saveSocialLogin(Context context, String socialLogin) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SOCIAL_LOGIN, socialLogin);
		editor.apply();
	}
	
	public static String getSocialLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_SOCIAL_LOGIN, null);
	}
	
	public static void saveFBName(Context context, String name) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_FB_NAME, name);
		editor.apply();
	}
	
	public static String getFBName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_FB_NAME, null);
	}
	
	public static void saveFBEmail(Context context, String email) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_FB_EMAIL, email);
		editor.apply();
	}
	
	public static String getFBEmail(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_FB_EMAIL, null);
	}
	
	public static void saveGmailName(Context context, String name) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_GMAIL_NAME, name);
		editor.apply();
	}
	
	public static String getGmailName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_GMAIL_NAME, null);
	}
	
	public static void saveGmailEmail(Context context, String email) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_GMAIL_EMAIL, email);
		editor.apply();
	}
	
	public static String getGmailEmail(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_GMAIL_EMAIL, null);
	}
	
	public static void saveKompasIdEmail(Context context, String email) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KOMPAS_ID_EMAIL, email);
		editor.apply();
	}
	
	/**
	 * As with every string get here, null means nothing is stored under the key.
	 */
	public static String getKompasIdEmail(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_KOMPAS_ID_EMAIL, null);
	}
	
	public static void saveKompasIdName(Context context, String name) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KOMPAS_ID_NAME, name);
		editor.apply();
	}
	
	/**
	 * Returns null until saveKompasIdName has stored a value.
	 */
	public static String getKompasIdName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(PREF_KOMPAS_ID_NAME, null);
	}
}
