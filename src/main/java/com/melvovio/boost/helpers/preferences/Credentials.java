/*
 * Stores an email and a pass salt together in an app-private preferences file; setCredentials
 * writes both, and each getter reads one back, returning null if setCredentials has never run.
 */
package com.melvovio.boost.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Credentials {

	private static final String PREF_TAG = "CREDENTIALS";
	private static final String EMAIL_TAG = "email";
	private static final String PASS_SALT_TAG = "pass_salt";
	
	public static void setCredentials(Context context, String email, String passSalt){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(EMAIL_TAG, email);
		editor.putString(PASS_SALT_TAG, passSalt);
		// Both keys go into one edit and one commit, so they are saved together; the boolean
		// result of commit is not checked.
		editor.commit();
	}
	
	public static String getEmail(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(EMAIL_TAG, null);
	}
	
	public static String getPassSalt(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(PASS_SALT_TAG, null);
	}
}
