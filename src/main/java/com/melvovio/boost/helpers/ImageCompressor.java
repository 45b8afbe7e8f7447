package com.melvovio.boost.helpers;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageCompressor {
    /**
     * Returns (null, false) when the decoded image already fits within width x height. Otherwise
     * writes a "temp_"-prefixed JPEG next to the original and returns its path with scaled=true.
     * Returns the original path with scaled=false if an error happens before the temp JPEG is
     * written.
     */
    public static ImageDto decodeFile(String filePath, int width, int height, int quality) {
        ImageDto imageDto;
        String tempFilePath = null;

        try {
            final Bitmap image = ScaleUtil.decodeFile(filePath, width, height, ScaleUtil.ScalingLogic.FIT);
            if (image.getWidth() <= width && image.getHeight() <= height) {
                image.recycle();
                return new ImageDto(null, false);
            }
            Bitmap out = ScaleUtil.createScaledBitmap(image, width, height, ScaleUtil.ScalingLogic.FIT);
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/TMMFOLDER");

            if (!myDir.exists()) {
                myDir.mkdir();
            }

            File originFile = new File(filePath);
            File file = new File(originFile.getParent(), "temp_" + originFile.getName());

            // The temp path is set only once the JPEG is written, so a failed write keeps the
            // original.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                if (out.compress(Bitmap.CompressFormat.JPEG, quality, fOut)) {
                    fOut.flush();
                    tempFilePath = file.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            out.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (tempFilePath == null) {
            imageDto = new ImageDto(filePath, false);
        } else {
            imageDto = new ImageDto(tempFilePath, true);
        }
        return imageDto;
    }
}
