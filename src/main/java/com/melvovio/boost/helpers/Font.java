/*
 * Sets Raleway Medium or Bold on a TextView or on every TextView in a view tree, loading both
 * typefaces from assets once into static fields on the first call with a non-null view.
 */
package com.melvovio.boost.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Font {

	public static void setFont(View v, Context c) {
		if(v == null)
			return;

		// Both faces are set together, so checking one is enough.
		if(ralewayMedium == null){
			ralewayMedium = Typeface.createFromAsset(c.getAssets(), "fonts/Raleway-Medium.otf");
			ralewayBold = Typeface.createFromAsset(c.getAssets(), "fonts/Raleway-Bold.otf");
		}

		if (v instanceof ViewGroup)
			setFont((ViewGroup) v);
		else if (v instanceof TextView)
			setFont((TextView) v);
	}

	private static void setFont(ViewGroup v) {
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = v.getChildAt(i);
			if (child instanceof TextView)
				setFont((TextView) child);
			else if (child instanceof ViewGroup)
				setFont((ViewGroup) child);
		}
	}

	private static void setFont(TextView v) {

		// Only a typeface whose style is exactly BOLD gets the bold face; bold-italic gets medium.
		if(v.getTypeface() != null && v.getTypeface().getStyle() == Typeface.BOLD)
			v.setTypeface(ralewayBold);
		else
			v.setTypeface(ralewayMedium);

	}

	private static Typeface ralewayBold,ralewayMedium;
}
