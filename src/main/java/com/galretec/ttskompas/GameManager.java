/*
 * Keeps the app's login session and a few settings in one process-wide instance backed by a
 * private SharedPreferences file. The constructor reads the stored username, token, premium value,
 * delete-key flag and about text, and applies them only when the username is non-empty.
 * restoreData repeats that read and also rebuilds the current puzzle from the ActiveAndroid
 * database, using the ID that setCurrTTS stored. Some setters write through to preferences with
 * commit and others change only the field, so what a later restore sees depends on which setter
 * was called.
 */
package com.galretec.ttskompas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.Tracker;
import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSDBModel;
import com.radyalabs.irfan.util.AppUtility;

import java.util.List;

public class GameManager
{
    private static final String TAG = GameManager.class.getName();
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_USERNAME = "username";
    public static final String PREFS_TOKEN = "token";
    public static final String PREFS_PREMIUM = "premium";
    public static final String PREFS_DELKEY = "delkey";
    public static final String PREFS_ABOUT = "about";
    public static final String PREFS_CURRTTS = "currtts";
    /**
     * volatile so that the unsynchronized first null check in getInstance sees a fully built
     * instance when another thread published it.
     */
    private static volatile GameManager instance = null;
    private TTSDBModel currTTS;
    private boolean isLogin = false;

    private String idUser = "";
    private String tokenUser = "";
    private String isPremium = "0"; //1 = premium, selain 1 not premium

    private boolean canDetectDelKey = false;
    private String aboutString = "";

    public static final boolean CRASH_REPORT = false;

    /**
     * restoreData rebinds this, and every write-through setter then uses the rebound object.
     */
    SharedPreferences preferences;

    /**
     * With an empty stored username nothing is applied, so the fields keep their defaults: isLogin
     * false, isPremium "0", canDetectDelKey false. With a username, setCanDetectDelKey and
     * setAboutString also commit the values they were just given straight back to preferences.
     */
    private GameManager(Context c) {
        preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Restore preferences
        String username = preferences.getString(PREFS_USERNAME,"");
        String token = preferences.getString(PREFS_TOKEN,"");
        String premium = preferences.getString(PREFS_PREMIUM,"0");
        boolean canDetect = preferences.getBoolean(PREFS_DELKEY,false);
        String aboutTemp = preferences.getString(PREFS_ABOUT, "");

        if (!"".equals(username)) {
            setLogin(true);
            setIdUser(username);
            setTokenUser(token);
            setIsPremium(premium);
            setCanDetectDelKey(canDetect);
            setAboutString(aboutTemp);
        }
    }

    private GameManager(Parcel in) {
        preferences = (SharedPreferences) in.readValue(SharedPreferences.class.getClassLoader());

        // Restore preferences
        String username = preferences.getString(PREFS_USERNAME,"");
        String token = preferences.getString(PREFS_TOKEN,"");
        String premium = preferences.getString(PREFS_PREMIUM,"0");
        boolean canDetect = preferences.getBoolean(PREFS_DELKEY,false);
        String aboutTemp = preferences.getString(PREFS_ABOUT, "");

        if (!"".equals(username)) {
            setLogin(true);
            setIdUser(username);
            setTokenUser(token);
            setIsPremium(premium);
            setCanDetectDelKey(canDetect);
            setAboutString(aboutTemp);
        }
    }

    public static void registerCrashGA(Context context, Tracker tracker){
    }

    public static void registerCrashlytics(Context context){
    }

    /**
     * The Context is used only on the first call; later calls return the existing instance and
     * ignore c. The second null check inside the lock stops two threads that both passed the first
     * check from each building an instance.
     */
    public static GameManager getInstance(Context c) {
        if (instance == null) {
            synchronized (GameManager.class) {
                if (instance == null) {
                    instance = new GameManager(c);
                }
            }
        }
        return instance;
    }

    /**
     * Only the puzzle's ID goes to preferences; the object itself stays in memory, and restoreData
     * rebuilds it from the database by that ID. commit writes synchronously on the calling thread.
     */
    public void setCurrTTS(TTSDBModel data){
        currTTS = data;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_CURRTTS, data.getID());
        editor.commit();
    }

    public TTSDBModel getCurrTTS(){
        return currTTS;
    }

    /**
     * Passing true only sets the flag. Passing false blanks the stored username and token, stores
     * premium as "0" and resets isPremium, so the next constructor or restoreData run finds an
     * empty username and skips the session restore.
     */
    public void setLogin(boolean isLogin){
        this.isLogin = isLogin;

        if(!isLogin){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFS_USERNAME, "");
            editor.putString(PREFS_TOKEN, "");
            editor.putString(PREFS_PREMIUM, "0");
            editor.commit();

            isPremium="0";
        }
    }

    public boolean isLogin(){
        return isLogin;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getTokenUser() {
        return tokenUser;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

    public String getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(String isPremium) {
        this.isPremium = isPremium;
    }

    public boolean isCanDetectDelKey() {
        return canDetectDelKey;
    }

    /**
     * Written through to preferences at once, but the constructor and restoreData load it back
     * only while a username is stored.
     */
    public void setCanDetectDelKey(boolean canDetectDelKey) {
        this.canDetectDelKey = canDetectDelKey;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFS_DELKEY, canDetectDelKey);
        editor.commit();
    }

    public String getAboutString() {
        return aboutString;
    }

    /**
     * Committed immediately, like the delete-key flag, and likewise loaded back only when a
     * username is stored.
     */
    public void setAboutString(String aboutString) {
        this.aboutString = aboutString;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_ABOUT, aboutString);
        editor.commit();
    }

    public int getPointInUser(){
        //masih false
        return 100;
    }

    /**
     * Rebinds preferences to the given Context and re-applies the session as the constructor does,
     * then reloads the current puzzle. An empty stored username leaves the in-memory session
     * fields as they are rather than clearing them.
     */
    public void restoreData(Context c){
        preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Restore preferences
        String username = preferences.getString(PREFS_USERNAME,"");
        String token = preferences.getString(PREFS_TOKEN,"");
        String premium = preferences.getString(PREFS_PREMIUM,"0");
        boolean canDetect = preferences.getBoolean(PREFS_DELKEY,false);
        String aboutTemp = preferences.getString(PREFS_ABOUT, "");
        String currTTSID = preferences.getString(PREFS_CURRTTS, "");

        if (!"".equals(username)) {
            setLogin(true);
            setIdUser(username);
            setTokenUser(token);
            setIsPremium(premium);
            setCanDetectDelKey(canDetect);
            setAboutString(aboutTemp);
        }

        // An empty stored ID skips both queries and leaves currTTS unchanged.
        if(!"".equals(currTTSID)){
            // Matches on the ttsid column and only on rows whose visible column is true, so a
            // stored ID whose row is hidden is treated as not found.
            TTSDBModel data = new Select()
                    .from(TTSDBModel.class)
                    .where("ttsid = ?",currTTSID)
                    .and("visible = ?", true)
                    .executeSingle();

            // Questions are matched on the ttsdata column with the same ID string; the query runs
            // even when the puzzle row turns out to be missing.
            List<Question> quest = new Select()
                    .from(Question.class)
                    .where("ttsdata = ?", currTTSID)
                    .execute();

            // When no row matches, currTTS keeps its previous value and only a debug line is
            // logged. An empty question list still replaces the detail's questions.
            if(data!=null){
                if(quest!=null)
                    data.getDetail().setQuestions(quest);
                currTTS = data;
            }
            else AppUtility.logD("play", "data entry not found");
        }
    }
}
