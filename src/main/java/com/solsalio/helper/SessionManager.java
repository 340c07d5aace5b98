/*
 * Stores the login session and profile details in one private SharedPreferences file and the push
 * token in a second one. Each setter writes one key and commits at once. createLoginSession sets
 * the login flag with the basic profile, and both it and setToken start
 * NotificationSubscribeService once the user is logged in. logoutUser empties both files, so every
 * getter then returns its default.
 */
package com.solsalio.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsalio.fcm.NotificationSubscribeService;
import com.google.firebase.iid.FirebaseInstanceId;

@SuppressLint("CommitPrefEdits")
public class SessionManager extends Activity {

    /**
     * All these keys live in the first file except TOKEN, which is read and written only through
     * pref2.
     */
    public static final String USERID = "USERID";
    public static final String FNAME = "FNAME";
    public static final String LNAME = "LNAME";
    public static final String EMAIL = "EMAIL";
    public static final String MOBILE = "MOBILE";
    public static final String TYPE = "TYPE";
    public static final String CREDIT = "CREDIT";
    public static final String PASSWORD = "PASSWORD";
    public static final String ADDRESS1 = "ADDRESS1";
    public static final String ADDRESS2 = "ADDRESS2";
    public static final String CITY = "CITY";
    public static final String POSTCODE = "POSTCODE";
    public static final String STATE = "STATE";
    public static final String STATEID = "STATEID";
    public static final String NOTI = "NOTI";
    public static final String TOKEN = "TOKEN";

    // Shared Preferences reference
    SharedPreferences pref;
    /**
     * Holds only the push token, kept apart from the profile file.
     */
    SharedPreferences pref2;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor2;

    // Context
    Context _context;

    // Shared preferences mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "Doveera";
    private static final String PREF_NAME2 = "Doveera2";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";


    // Constructor
    public SessionManager() {
    }

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

        pref2 = _context.getSharedPreferences(PREF_NAME2, PRIVATE_MODE);
        editor2 = pref2.edit();
    }

    /**
     * The login flag and the five fields go in one commit; mobile, address and password are stored
     * by their own setters.
     */
    public void createLoginSession(String userid, String fname, String lname, String email, String type){

        editor.putBoolean(IS_LOGIN, true);

        editor.putString(USERID, userid);
        editor.putString(FNAME, fname);
        editor.putString(LNAME, lname);
        editor.putString(EMAIL, email);
        editor.putString(TYPE, type);
        editor.commit();

        // IS_LOGIN was just committed as true, so this test passes and the subscribe service
        // starts right after login.
        if(isLoggedIn()) {
            Intent i = new Intent(_context, NotificationSubscribeService.class);
            _context.startService(i);
        }
    }

    /**
     * Every setter commits synchronously, so a getter called straight after sees the new value.
     */
    public void setEmail(String value){
        editor.putString(EMAIL, value);
        editor.commit();
    }

    public void setMobile(String value){
        editor.putString(MOBILE, value);
        editor.commit();
    }

    /**
     * Each getter returns null for a key that was never written or was cleared by logoutUser.
     */
    public String getId(){
        return pref.getString(USERID, null);
    }

    public String getFname(){
        return pref.getString(FNAME, null);
    }

    public String getLname(){
        return pref.getString(LNAME, null);
    }

    public String getEmail(){
        return pref.getString(EMAIL, null);
    }

    public String getMobile(){
        return pref.getString(MOBILE, null);
    }

    public void setType(String value){
        editor.putString(TYPE, value);
        editor.commit();
    }

    public String getType(){
        return pref.getString(TYPE, null);
    }

    /** Keeps only the password's SHA-256, never the password itself; callers test it for null. */
    public void setPassword(String value){
        editor.putString(PASSWORD, new Functions(_context).sha256(value));
        editor.commit();
    }

    public String getPassword(){
        return pref.getString(PASSWORD, null);
    }

    public void setAddress1(String value){
        editor.putString(ADDRESS1, value);
        editor.commit();
    }

    public String getAddress1(){
        return pref.getString(ADDRESS1, null);
    }

    public void setAddress2(String value){
        editor.putString(ADDRESS2, value);
        editor.commit();
    }

    public String getAddress2(){
        return pref.getString(ADDRESS2, null);
    }

    public void setCity(String value){
        editor.putString(CITY, value);
        editor.commit();
    }

    public String getCity(){
        return pref.getString(CITY, null);
    }

    public void setPostcode(String value){
        editor.putString(POSTCODE, value);
        editor.commit();
    }

    public String getPostcode(){
        return pref.getString(POSTCODE, null);
    }

    public void setState(String value){
        editor.putString(STATE, value);
        editor.commit();
    }

    public String getState(){
        return pref.getString(STATE, null);
    }

    public void setStateID(String value){
        editor.putString(STATEID, value);
        editor.commit();
    }

    public String getStateID(){
        return pref.getString(STATEID, null);
    }

    /**
     * Both files are cleared, so the token goes too and isLoggedIn falls back to false.
     */
    public void logoutUser(){
        editor.clear();
        editor.commit();

        editor2.clear();
        editor2.commit();


        finish();
    }

    /**
     * Whether a user is logged in
     * */
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void setToken(String value){
        editor2.putString(TOKEN, value);
        editor2.commit();
        // The token is saved either way, but the service starts only for a logged-in user;
        // createLoginSession starts it later for one who logs in after the token arrives.
        if(isLoggedIn()) {
            Intent i = new Intent(_context, NotificationSubscribeService.class);
            _context.startService(i);
        }
    }

    public String getToken(){
        // A stored token wins; otherwise Firebase's current token is returned. That fallback is
        // looked up on every call, even when a token is stored.
        return pref2.getString(TOKEN, FirebaseInstanceId.getInstance().getToken());
    }

}
