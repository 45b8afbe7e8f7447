/*
 * Contract for objects that can supply a Bitmap.
 */
package com.melvovio.boost.helpers.view.utils;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	Bitmap getBitmap();
}
