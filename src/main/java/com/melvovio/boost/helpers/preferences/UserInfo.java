/*
 * Persists a user's details, each under its own key in one app-private preferences file: a user
 * id, a day flag, telephone, country, login and name. Every setter opens an edit, writes one value
 * and commits synchronously; every getter reads the same key back, and the string getters return
 * null when nothing was saved. The day flag is the one value not stored as given: its setter turns
 * a string into a boolean, and its getter defaults to true.
 */
package com.melvovio.boost.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserInfo {
	
	public static final String CH = "CH";
	public static final String NL = "NL";
	
	/**
	 * All the keys below live in this one preferences file, so each key name must stay distinct
	 * from the others.
	 */
	private static final String PREF_TAG = "USER";
	
	private static final String USER_ID_TAG = "userid";
	private static final String USER_DAY_TAG = "day";
	private static final String USER_TEL_TAG = "tel";
	private static final String USER_COUNTRY_TAG = "country";
	private static final String USER_LOGIN= "login";
	private static final String USER_NAME_TAG= "name";
		
	public static void saveUserId(Context context, String userId){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(USER_ID_TAG, userId);
		editor.commit();
	}
	
	/**
	 * The request threads read this for their user id header, which is null when saveUserId was
	 * never called.
	 */
	public static String getUserId(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(USER_ID_TAG, null);
	}
	
	public static void saveUserDay(Context context, String day){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Only the exact string "day" stores true; any other text, e.g. "night" or "Day", stores
		// false, and a null argument throws NullPointerException.
		editor.putBoolean(USER_DAY_TAG, day.equals("day"));
		editor.commit();
	}
	
	public static boolean isUserDay(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		// Returns true when saveUserDay has never been called, so day is the default state.
		return preferences.getBoolean(USER_DAY_TAG, true);
	}
	
	public static void saveUserTel(Context context, String tel){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(USER_TEL_TAG, tel);
		editor.commit();
	}
	
	public static String getUserTel(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(USER_TEL_TAG, null);
	}
	
	public static void saveUserCountry(Context context, String country){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(USER_COUNTRY_TAG, country);
		editor.commit();
	}
	
	public static String getUserCountry(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(USER_COUNTRY_TAG, null);
	}
	
	public static void saveLogin(Context context, String login){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(USER_LOGIN, login);
		editor.commit();
	}
	
	public static String getLogin(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(USER_LOGIN, null);
	}
	
	public static void saveUserName(Context context, String name){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(USER_NAME_TAG, name);
		editor.commit();
	}
	
	public static String getUserName(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(USER_NAME_TAG, null);
	}
}
