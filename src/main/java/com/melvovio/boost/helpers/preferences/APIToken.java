/*
 * Keeps one API token string in an app-private preferences file: saveToken overwrites it and
 * getToken reads it back, returning null until the first save.
 */
package com.melvovio.boost.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class APIToken {
	
	private static final String PREF_TAG = "API_TOKEN";
	private static final String TOKEN_TAG = "token";
	
	public static void saveToken(Context context, String token){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(TOKEN_TAG, token);
		// commit writes synchronously, so a getToken call right after saving already sees the new
		// value.
		editor.commit();
	}
	
	public static String getToken(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(TOKEN_TAG, null);
	}
}
