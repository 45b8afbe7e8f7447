/*
 * Applies bundled typefaces to a view tree: setFont walks ViewGroups recursively, setTextFont
 * picks a face per TextView type, and get loads each asset once into a shared two-entry cache.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Font {
    /**
     * Capacity 2 matches the two asset paths used below, so neither face evicts the other.
     */
    private static LruCache<String, Typeface> fonts = new LruCache<>(2);

    public static void setFont(View view, Context context) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                setFont((ViewGroup) view, context);
            } else if (view instanceof TextView) {
                setTextFont(view, context);
            }
        }
    }

    private static void setFont(ViewGroup group, Context context) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) {
                // Sending a TextView back through the public overload routes it to setTextFont.
                setFont(v, context);
            } else if (v instanceof ViewGroup) {
                setFont((ViewGroup) v, context);
            }
        }
    }

    private static void setTextFont(View child, Context context) {
        // Checked first so calendar cells get CALIBRI rather than the Raleway face every other
        // TextView receives.
        if (child instanceof CalendarCellTextView) {
            ((CalendarCellTextView) child).setTypeface(get(context, "fonts/CALIBRI.otf"));
        } else if (child instanceof TextView) {
            ((TextView) child).setTypeface(get(context, "fonts/Raleway-Medium.otf"));
        }
    }

    private static Typeface get(Context context, String assetPath) {
        synchronized (fonts) {
            if (fonts.get(assetPath) == null) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    fonts.put(assetPath, t);
                } catch (Exception e) {
                    // A failed load caches nothing and returns null, so setTypeface receives null
                    // and the next call tries the asset again.
                    return null;
                }
            }
            return fonts.get(assetPath);
        }
    }
}
