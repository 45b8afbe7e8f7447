/*
 * Checks runtime permissions and requests them through Dexter. A PermissionGrantedListener is
 * called only when a request ends with everything asked for granted; otherwise a permission-denied
 * toast is shown. LOGIN_PERMISSIONS is a fixed list of eight permissions meant to be requested
 * together.
 */
package com.melvovio.boost.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.melvovio.boost.R;

import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PermissionUtil {

    public static final String[] LOGIN_PERMISSIONS = {
            GET_ACCOUNTS,
            WAKE_LOCK,
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            ACCESS_NETWORK_STATE,
            READ_PHONE_STATE
    };

    public static boolean checkPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if every listed permission is granted and stops at the first one that is
     * not. An empty list returns true.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A denial only shows the toast and never calls the listener. When Dexter asks for a rationale
     * nothing runs, so neither the listener nor the toast fires for that request.
     */
    public static void request(Activity activity, PermissionGrantedListener listener, String permission) {
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    }
                })
                .check();
    }

    /**
     * Passing a String[] binds to this overload. A single String argument binds to the
     * one-permission overload above, because Java prefers non-varargs matches.
     */
    public static void request(Activity activity, PermissionGrantedListener listener, String... keys) {
        Dexter.withActivity(activity)
                .withPermissions(keys)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Rechecks the real grant state instead of reading the report, so a
                        // partial grant, such as coarse without fine, leads to the toast and not
                        // the listener.
                        if (checkPermission(activity, keys)) {
                            listener.onPermissionGranted();
                        } else {
                            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The rationale case shows the denial toast and leaves the token as it is;
                        // the listener is not called from here.
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }
                })
                .check();
    }

    public interface PermissionGrantedListener {
        void onPermissionGranted();
    }
}
