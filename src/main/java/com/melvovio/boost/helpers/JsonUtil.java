/*
 * Converts a JSONArray into a String array or a HashSet of its elements, returning an empty result
 * for a null array.
 */
package com.melvovio.boost.helpers;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonUtil {

    public static String[] jsonArrayToStringArray(JSONArray jsonArray) {
        String[] strArr = new String[0];

        if (jsonArray != null) {
            strArr = new String[jsonArray.length()];

            // A JSONException stops the loop, leaving the remaining slots null.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    strArr[i] = jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strArr;
    }

    public static HashSet<String> jsonArrayToStringHashSet(JSONArray jsonArray) {
        // Duplicates collapse into one entry, and on a JSONException the set keeps the elements
        // read so far.
        HashSet<String> stringHashSet = new HashSet<String>();

        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    stringHashSet.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return stringHashSet;
    }

}
