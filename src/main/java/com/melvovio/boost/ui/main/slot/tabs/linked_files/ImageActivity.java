/*
 * Shows one linked image file and downloads it into a cache file on external storage the first
 * time it is needed. onCreate loads the Projectfile from the "id" extra and names the cache file
 * after the hash code of the file name. If that file exists, it is decoded at once. Otherwise a
 * DownloadBitmap thread copies fileurl into it, posts window progress to the UI thread, and then
 * hands the display back to the UI thread.
 */
package com.melvovio.boost.ui.main.slot.tabs.linked_files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Projectfile;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageActivity extends BaseActivity {

    private File file;

    private Projectfile projectfile;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView; this one enables the progress
        // bar that setProgress drives.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_image);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        long id = getIntent().getLongExtra("id", 0);
        projectfile = Projectfile.findById(Projectfile.class, id);
        String fileName = projectfile.getFilename();

        // The cache name is the file name's hashCode as decimal text, so the same file name maps
        // to the same file on every launch.
        file = new File(
                Environment.getExternalStorageDirectory(),
                String.valueOf(fileName.hashCode())
        );

        if (file.exists()) {
            showBitmap();
        } else {
            new DownloadBitmap().start();
        }
    }

    private void showBitmap() {
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageBitmap(bmp);
    }

    /**
     * Worker thread that streams the image into file; the progress runnables it posts read total
     * and length.
     */
    private class DownloadBitmap extends Thread {

        long total;
        long length;

        @Override
        public void run() {
            super.run();

            try {
                URL url = new URL(projectfile.getFileurl());
                URLConnection connection = url.openConnection();
                // getContentLength returns -1 when the server sends no length.
                length = connection.getContentLength();
                // Both streams are closed also when the download fails.
                try (InputStream is = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    BufferedInputStream in = new BufferedInputStream(is);
                    byte data[] = new byte[4096];
                    int count;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((count = in.read(data)) > 0) {
                        total += count;
                        out.write(data, 0, count);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Window progress runs from 0 to 10000, so 2048 of 4096 bytes gives
                                // 5000. The multiplication is done in long. An unknown length (-1)
                                // shows no progress.
                                if (length > 0) {
                                    int progress = (int) (total * 10000 / length);
                                    setProgress(progress);
                                }
                            }
                        });
                    }
                }

                // The image is shown only after both streams are closed, so the decoder reads a
                // complete file.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBitmap();
                    }
                });

            } catch (final Exception e) {
                e.printStackTrace();
                // Remove the created file if anything happens
                if (file.exists()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageActivity.this.setProgress(0);
                    }
                });
            }
        }
    }

}
