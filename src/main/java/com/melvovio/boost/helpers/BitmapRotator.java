/*
 * Rewrites a JPEG file in place so that its pixels match its EXIF orientation. It reads the
 * orientation tag, decodes the image at half width and height, and rotates it by 90, 180 or 270
 * degrees when the tag asks for that. It then writes the result back to the same path at JPEG
 * quality 90. Any exception or OutOfMemoryError is printed and shown to the user as a long Toast,
 * and then swallowed.
 */
package com.melvovio.boost.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import com.melvovio.boost.App;

import java.io.FileOutputStream;

public class BitmapRotator {

    public static void rotate(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);

            // A file without an orientation tag counts as normal and is rewritten without
            // rotation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix m = new Matrix();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves each dimension, for example 4000x3000 becomes 2000x1500. The rewritten file
            // is therefore always smaller than the source.
            options.inSampleSize = 2;

            // decodeFile returns null for an undecodable file. The later getWidth or compress call
            // then throws, and the catch below handles it.
            Bitmap bitmapOrg = BitmapFactory.decodeFile(path, options);

            // Mirrored or transposed orientations match none of these branches and are saved
            // unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
                bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, true);
            }

            // Opening the stream truncates the source file, so a failure during compress can leave
            // it incomplete.
            FileOutputStream out = new FileOutputStream(path);

            try {
                bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(App.getApp(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
