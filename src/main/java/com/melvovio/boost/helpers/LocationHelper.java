/*
 * Builds a LocationData snapshot of the device's connectivity, Wi-Fi, location providers, airplane
 * mode and location permission, plus its model and OS release, then tries to attach coordinates
 * and passes the result to the CallbackResult. find() fills the status fields and calls
 * startFindLocation. That method may request permission, ask the user to enable location settings,
 * or read the fused provider's last known fix. The first two paths report null at once and can
 * call find() again later, so one find() may produce more than one report. A fresh fix is saved to
 * PreferenceUtil, and a null fix falls back to the saved one.
 */
package com.melvovio.boost.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.melvovio.boost.App;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.LocationData;

import java.util.Date;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class LocationHelper {

    private static final String TAG = "LocationHelper";

    private Activity activity;
    private CallbackResult callback;

    /**
     * Set by onDestroy and never cleared. It is checked when find starts and inside the
     * asynchronous listeners, so late results are dropped after the owner is gone.
     */
    private boolean destroyed;

    /**
     * checkPermission fails on the first permission that is not granted, so fine and coarse must
     * both be granted.
     */
    private String[] permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    public LocationHelper(Activity activity, CallbackResult callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public interface CallbackResult {
        void onAttachedLocation(LocationData data);
    }

    /**
     * Link between startFindLocation and find. It receives null whenever no fresh fix is
     * available.
     */
    public interface CallbackLocation {
        void onAttachedLocation(Location location);
    }

    public void find() {
        if (destroyed) return;

        // The status fields are filled synchronously, so they describe the moment find was called,
        // not the moment the callback fires.
        LocationData data = new LocationData();
        data.deviceStatus.isInternetConnected = Internet.isConnected(App.getApp());
        data.deviceStatus.isWifiEnabled = isWiFiEnabled();
        data.deviceStatus.isGPSLocationEnabled = isGpsLocationEnabled();
        data.deviceStatus.isGPSNetworkEnabled = isGpsNetworkEnabled();
        data.deviceStatus.isAirplaneModeEnabled = isAirplaneModeOn();
        data.deviceStatus.isLocationPermissionEnabled = PermissionUtil.checkPermission(activity, permissions);
        data.deviceInfo.device = Build.MODEL;
        data.deviceInfo.androidOSVersion = Build.VERSION.RELEASE;

        startFindLocation(location -> {
            Logger.log(Logger.Type.INFO, TAG, "Result location: "+location);

            if (location == null) {
                // PreferenceUtil.getLastLocation always returns an object, so this branch always
                // runs. When nothing was ever saved, the restored coordinates are 0,0 and the
                // check below drops them.
                location = PreferenceUtil.getLastLocation();
                if (location != null) {
                    String strDate = StringUtil.formatDateToString(new Date(PreferenceUtil.getLastLocationTime()));
                    data.deviceStatus.locationSource = "Restore last location (" + strDate + ")";

                    Logger.log(Logger.Type.INFO, TAG, "Restore last location (" + strDate + "): " + location);
                }
            } else {
                PreferenceUtil.saveLocation(location);

                data.deviceStatus.locationSource = "GPS";
            }

            // A fix at exactly 0,0 is treated as no location. For example, empty preferences give
            // lat 0f and lon 0f, so location becomes null and data keeps its default coordinates
            // and no timestamp.
            if (location != null && location.getLatitude() == 0d && location.getLongitude() == 0d) {
                location = null;
            }

            if (location != null) {
                data.latitude = location.getLatitude();
                data.longitude = location.getLongitude();
                // The timestamp is the time the callback ran, not the fix's own time, and restored
                // locations get it too.
                data.deviceStatus.timestamp = new Date().getTime();
            }

            // Called on every path, including when no coordinates were set, so the receiver must
            // cope with a snapshot that has no location.
            callback.onAttachedLocation(data);
        });
    }

    /**
     * Calls locationCallback synchronously with null on the permission, settings and
     * SecurityException paths. Otherwise it calls once from the task listener, or not at all if
     * destroyed is set by then.
     */
    private void startFindLocation(final CallbackLocation locationCallback) {
        if (!PermissionUtil.checkPermission(activity, permissions)) {
            // The request runs asynchronously. If permission is granted it calls find() again,
            // while this call reports null straight away.
            PermissionUtil.request(activity, () -> find(), permissions);
            locationCallback.onAttachedLocation(null);
            return;
        }

        LocationManager locationManager = (LocationManager) App.getApp().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers must be on. A null LocationManager also counts as
        // disabled and leads to turnGPSOn.
        boolean isGPSEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled) {
            turnGPSOn();
            locationCallback.onAttachedLocation(null);
        } else {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(App.getApp());
            try {
                // getLastLocation returns the cached fix only, and getResult() can be null when
                // the device has none; that null reaches the fallback in find.
                fusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
                    if (destroyed) return;

                    if (task.isSuccessful()) {
                        locationCallback.onAttachedLocation(task.getResult());
                    } else {
                        locationCallback.onAttachedLocation(null);
                    }
                });
            } catch (SecurityException ex) {
                // Covers a permission that is missing at call time; it reports null like the other
                // failure paths.
                locationCallback.onAttachedLocation(null);
            }
        }
    }

    /**
     * Asks Play services whether a high-accuracy request with a 10 s interval and 2 s fastest
     * interval can be met with the current settings.
     */
    private void turnGPSOn() {
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(2 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // If settings already fit, find runs again and gives a second report after the null one.
        // Listeners registered with an activity are removed when it stops.
        task.addOnSuccessListener(activity, locationSettingsResponse -> find());

        task.addOnFailureListener(activity, e -> {
            if (destroyed) return;

            // The cast assumes the failure is an ApiException. Status codes other than the two
            // below fall through with no action.
            switch (((ApiException) e).getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's choice arrives at the activity's onActivityResult with
                        // request code 1; this class does not call find again for it.
                        resolvable.startResolutionForResult(activity, 1);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.i(TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // When settings cannot be fixed through a dialog, the user is offered the
                    // system location settings screen; Cancel only closes the dialog.
                    new AlertDialog.Builder(activity).setMessage(R.string.gps_network_not_enabled)
                            .setPositiveButton(R.string.open_location_settings, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    break;
            }
        });
    }

    private boolean isWiFiEnabled() {
        WifiManager wifi = (WifiManager) App.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    private boolean isGpsLocationEnabled() {
        // Checks only the GPS provider, unlike the combined GPS-and-network check in
        // startFindLocation.
        LocationManager locationManager = (LocationManager) App.getApp().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isGpsNetworkEnabled() {
        LocationManager locationManager = (LocationManager) App.getApp().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reads the airplane-mode setting, where 0 means off. Below API 17 it always reports false.
     */
    private boolean isAirplaneModeOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(App.getApp().getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return false;
        }
    }

}
