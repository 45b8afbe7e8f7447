/*
 * Decodes image files at a reduced sample size, reads an image stream's EXIF rotation, and resizes
 * bitmaps so the longer side has a given length. Decoding reads only the bounds first, computes a
 * sample size from them, then decodes, retrying once at double the sample size if the result is
 * null.
 */
package com.melvovio.boost.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final int DEGREE_90 = 90;
    private static final int DEGREE_180 = 180;
    private static final int DEGREE_270 = 270;

    /**
     * Wraps the decoded bitmap in a drawable; if the retry also fails, the drawable holds a null
     * bitmap.
     */
    @SuppressWarnings("deprecation")
    public static Drawable decodeSampledBitmapFromPath(String filePath,
                                                       int reqWidth, int reqHeight, Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeFile(filePath, options);
        if (bitmap == null) {
            options.inSampleSize *= 2; //retry at half the size
            bitmap = decodeFile(filePath, options);
        }
        return new BitmapDrawable(res, bitmap);
    }

    @SuppressWarnings("unused")
    public static Bitmap decodeBitmapFromPath(String filePath, int reqWidth,
                                              int reqHeight, Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //first check how much the bitmap will be scaled
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        //Then actually scale it
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeFile(filePath, options);
        if (bitmap == null) {
            options.inSampleSize *= 2; //retry at half the size
            bitmap = decodeFile(filePath, options);
        }

        return bitmap;
    }

    /**
     * Turns decode exceptions and out-of-memory errors into a null result, which the callers take
     * as the cue to retry smaller.
     */
    private static Bitmap decodeFile(String filePath,
                                     BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uses the ratio of the shorter side, rounded: 4000x3000 into 1000x1000 takes the height,
     * round(3000/1000) = 3. Images within both limits keep 1, and a ratio under 1.5 also rounds to
     * 1, e.g. 1200x1200.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation of the image read from in to clockwise degrees. Returns 0 for a
     * missing or unreadable tag, for values other than the three rotations, and before API 24,
     * which reads no EXIF from a stream.
     */
    public static int getExifOrientation(InputStream in) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) exif = new ExifInterface(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            // The -1 default marks a missing tag, which keeps degree at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = DEGREE_90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = DEGREE_180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = DEGREE_270;
                        break;
                }

            }
        }

        return degree;
    }

    /**
     * For 4000x3000 and newSize 1000 the ratio is 1.333, giving 1000x750; for 3000x4000 it is
     * 0.75, giving 750x1000. The cast truncates the shorter side, a square takes the else branch,
     * and smaller images are scaled up.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newSize) {
        int width;
        int height;
        float ratio = bm.getWidth() / (float) bm.getHeight();

        // the longer side becomes newSize, the other keeps the aspect ratio
        if(ratio>1) {
            width = newSize;
            height = (int)(newSize / ratio);
        } else {
            height = newSize;
            width = (int)(newSize * ratio);
        }

        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
