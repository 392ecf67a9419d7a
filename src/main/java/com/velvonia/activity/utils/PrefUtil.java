/*
 * Stores string settings in private SharedPreferences files through static save and get pairs.
 * saveData, getData and the numbered pairs take any key. The named pairs fix one key each and
 * return the result of commit, which saveData, saveData1 and saveData2 discard. Every call reopens
 * the file by name from the given Context, so anything opening the same name sees these values.
 * That includes HttpUtil's DELETE helpers, which read "user_id" and "log_in_token" through
 * getData.
 */
package com.velvonia.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings are spread over four files: "velvonia" for session and social tokens, "sarmallocation",
 * "sarmalcity" and "sarmalnotification". Getters return the empty string for a missing key, except
 * getAccessToken, which returns null.
 */
public class PrefUtil {
    /**
     * File names shared by the methods below. The city file "sarmalcity" has no constant and is
     * spelled out in both saveData2 and getData2, so the two must change together.
     */
    public static final String VELVONIA="velvonia";
    public static final String SARMALLOCATION="sarmallocation";
    public static final String SARMALNOTIFICATION="sarmalnotification";
    /**
     * Writes to the location file. commit writes to disk before returning, so this blocks the
     * calling thread, and its success flag is dropped.
     */
    public static void saveData1(String strKey, String strValue, Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences(SARMALLOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(strKey, strValue);
        edit.commit();
    }

    /**
     * Reads from the location file only, so a key saved with saveData or saveData2 is not found
     * here and yields "".
     */
    public static String getData1(String strKey, Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences(SARMALLOCATION, Context.MODE_PRIVATE);
        return preferences.getString(strKey, "");
    }
    /**
     * Works like saveData1 but writes to the "sarmalcity" file.
     */
    public static void saveData2(String strKey, String strValue, Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("sarmalcity", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(strKey, strValue);
        edit.commit();
    }

    public static String getData2(String strKey, Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("sarmalcity", Context.MODE_PRIVATE);
        return preferences.getString(strKey, "");
    }

    /**
     * General writer for the session file; any key written here is erased by clearSession.
     */
    public static void saveData(String strKey, String strValue, Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(strKey, strValue);
        edit.commit();
    }

    /**
     * Returns "" for a missing key, so an absent value and a stored empty string look the same.
     */
    public static String getData(String strKey, Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return preferences.getString(strKey, "");
    }


    /**
     * Clears only the "velvonia" file, which holds session and social tokens. The location, city and
     * notification settings are kept.
     */
    public static void clearSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Removes every key in the "velvonia" file, including access_token and the Twitter and
        // Instagram values saved by the methods below, since they all share that file.
        edit.clear();
        edit.commit();
    }
    /**
     * Returns true when commit wrote the value to storage, false otherwise; every boolean save
     * method below works the same way.
     */
    public static boolean saveTwitImg(String value,Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("twitimg",value);
        return   edit.commit();
    }
    /**
     * Reads the "twitimg" key written by saveTwitImg, or "" if unset.
     */
    public static String geTwitImg(Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return  preferences.getString("twitimg","");
    }
    public static boolean saveTwitUserName(String value,Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("twitusername",value);
        return   edit.commit();
    }
    public static String getTwitUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return  preferences.getString("twitusername","");
    }
    /**
     * The Twitter token and secret are stored under "twittoken" and "token_secret"; the secret's
     * key lacks the twit prefix, so a key rename must cover it separately.
     */
    public static boolean saveTwitToken(String value,Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("twittoken",value);
        return   edit.commit();
    }
    public static String getTwitToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return  preferences.getString("twittoken","");
    }

    public static boolean saveTwitSecret(String value,Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("token_secret",value);
        return   edit.commit();
    }
    public static String getTwitSecret(Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return  preferences.getString("token_secret","");
    }
    /**
     * Instagram values use the keys "instapic" and "instatoken" in the session file, so
     * clearSession removes them too.
     */
    public static boolean saveInstagramPic(String value,Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("instapic",value);
        return   edit.commit();
    }
    public static String getInstagramPic(Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return  preferences.getString("instapic","");
    }
    public static boolean saveInstaToken(String value,Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("instatoken",value);
        return   edit.commit();
    }
    public static String getInstaToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        return  preferences.getString("instatoken","");
    }

    /**setAccessToken**/
    public static boolean setAccessToken(Context context, String accessToken)
    {
        // Takes the Context first, unlike the other savers. Passing null for accessToken removes
        // the key, so getAccessToken returns null again afterwards.
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("access_token",accessToken);
        return  prefsEditor.commit();
    }
    public static String getAccessToken(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(VELVONIA, Context.MODE_PRIVATE);
        // The default here is null, not "", so callers must null-check; an empty string comes back
        // only if one was stored.
        return preferences.getString("access_token",null);
    }
    /**
     * Each notification pair below keeps one string under one key in the "sarmalnotification"
     * file. Method names and keys do not always match, so the key in each body is what links a
     * save to its get; this one uses "reviewemail".
     */
    public static boolean saveReviewStatus(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("reviewemail",val);
        return   edit.commit();
    }
    /**
     * Returns "" until saveReviewStatus has stored a value; clearSession leaves this file alone,
     * so the value survives it.
     */
    public static String getReviewStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("reviewemail","");
    }
    /**
     * Writes "reviewphone", the key getReviewStatusmail reads.
     */
    public static boolean saveReviewStatusmail(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("reviewphone",val);
        return   edit.commit();
    }
    public static String getReviewStatusmail(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("reviewphone","");
    }
    /**
     * Writes "photophone", read back by getPhoneStatus.
     */
    public static boolean savePhoneStatus(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("photophone",val);
        return   edit.commit();
    }
    public static String getPhoneStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("photophone","");
    }
    /**
     * Writes "photoemail", read back by getPhoneStatusmail.
     */
    public static boolean savePhoneStatusmail(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("photoemail",val);
        return   edit.commit();
    }
    public static String getPhoneStatusmail(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("photoemail","");
    }
    /**
     * Writes "followemail"; the matching reader is getFolowStatus.
     */
    public static boolean saveFollowStatus(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("followemail",val);
        return   edit.commit();
    }
    public static String getFolowStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("followemail","");
    }
    /**
     * Writes "followphone"; the matching reader is getFolowStatusemail.
     */
    public static boolean saveFollowStatusemail(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("followphone",val);
        return   edit.commit();
    }
    public static String getFolowStatusemail(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("followphone","");
    }
    /**
     * Writes "inviteemail"; the matching reader is getInviteFriends.
     */
    public static boolean saveInviteFriends(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("inviteemail",val);
        return   edit.commit();
    }
    public static String getInviteFriends(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("inviteemail","");
    }
    /**
     * Writes "invitephone"; the matching reader is getInviteFriendsemail.
     */
    public static boolean saveInviteFriendsemail(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("invitephone",val);
        return   edit.commit();
    }
    public static String getInviteFriendsemail(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("invitephone","");
    }
    /**
     * Writes "updateemail"; the matching reader is getupdates.
     */
    public static boolean saveupdates(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("updateemail",val);
        return   edit.commit();
    }
    public static String getupdates(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("updateemail","");
    }
    /**
     * Writes "updatephone"; the matching reader is getupdatesemail.
     */
    public static boolean saveupdatesemail(String val,Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("updatephone",val);
        return   edit.commit();
    }
    public static String getupdatesemail(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SARMALNOTIFICATION, Context.MODE_PRIVATE);
        return  preferences.getString("updatephone","");
    }


}
