/*
 * Saves a chosen language string and reads it back, falling back to the device locale's language
 * when nothing was saved; getBoostLanguage returns the same value with "de" replaced by "gsw".
 */
package com.melvovio.boost.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Language {

	private static final String PREF_TAG = "LANG";
	
	public static void saveLanguage(Context context, String language){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The file name PREF_TAG also serves as the key, so all three methods share this single
		// entry.
		editor.putString(PREF_TAG, language);
		editor.commit();
	}
	
	public static  String getLanguage(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		return preferences.getString(PREF_TAG, context.getResources().getConfiguration().locale.getLanguage());
	}
	
	public static  String getBoostLanguage(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
		// String.replace swaps every occurrence of "de", so a stored or locale value of "de" comes
		// back as "gsw".
		return preferences.getString(PREF_TAG, context.getResources().getConfiguration().locale.getLanguage()).replace("de", "gsw");
	}
}
