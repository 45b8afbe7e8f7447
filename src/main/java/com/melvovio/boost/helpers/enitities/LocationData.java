/*
 * Collects one location reading together with device details and connectivity flags. Coordinates
 * and task name are plain fields. The nested DeviceInfo and DeviceStatus holders each serialize
 * themselves to a JSONObject through Gson, using their SerializedName keys. A status timestamp of
 * 0 marks that no location was obtained, and both isLocationExist and the diagnostic toString
 * report branch on it.
 */
package com.melvovio.boost.helpers.enitities;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melvovio.boost.BuildConfig;
import com.melvovio.boost.helpers.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationData {

    public double latitude;
    public double longitude;
    public String taskName;

    public DeviceInfo deviceInfo = new DeviceInfo();
    public DeviceStatus deviceStatus = new DeviceStatus();

    /**
     * True once a timestamp is recorded. Only then are latitude and longitude meaningful, since 0
     * is also a valid coordinate.
     */
    public boolean isLocationExist() {
        return deviceStatus.timestamp != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("========================================================\n");
        sb.append("getting last known location").append("\n");
        sb.append("task: ").append(this.taskName).append("\n");
        sb.append("Is internet connected: ").append(this.deviceStatus.isInternetConnected).append("\n");
        sb.append("Is wifi enabled: ").append(this.deviceStatus.isWifiEnabled).append("\n");
        sb.append("Is GPS location enabled: ").append(this.deviceStatus.isGPSLocationEnabled).append("\n");
        sb.append("Is GPS network enabled: ").append(this.deviceStatus.isGPSNetworkEnabled).append("\n");
        sb.append("Is airplane mode enabled: ").append(this.deviceStatus.isAirplaneModeEnabled).append("\n");
        sb.append("Is location permission enabled: ").append(this.deviceStatus.isLocationPermissionEnabled).append("\n");
        sb.append("Android device model: ").append(this.deviceInfo.device).append("\n");
        sb.append("Android OS Version: ").append(this.deviceInfo.androidOSVersion).append("\n");

        // Without a timestamp the coordinates are left out and the report says the location is
        // null, so the default 0;0 is never printed as a position.
        if (this.deviceStatus.timestamp != 0) {
            sb.append("Location: ").append(this.latitude).append("; ").append(this.longitude).append("\n");
            sb.append("Date: ").append(StringUtil.formatDateToString(new Date(this.deviceStatus.timestamp))).append("\n");
            sb.append("Location source: ").append(this.deviceStatus.locationSource).append("\n");
        } else {
            sb.append("Location is null").append("\n");
        }
        sb.append("========================================================");
        return sb.toString();
    }

    /**
     * Shared serializer for the nested holders. Gson reflects on the runtime subclass, so each
     * subclass's annotated fields become the JSON keys.
     */
    private static class BaseJSONObject {

        JSONObject generate() {
            Gson gson = new Gson();
            try {
                // Round-trips through a JSON string to get an org.json object. On a parse failure
                // the error is printed and null is returned, which callers must tolerate.
                return new JSONObject(gson.toJson(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class DeviceInfo extends BaseJSONObject {
        @SerializedName("os_type")
        public String osType = "android";
        @SerializedName("device")
        public String device;
        @SerializedName("os_version")
        public String androidOSVersion;
        /**
         * os_type and app_version have defaults, the latter from the build, so callers only need
         * to set device and os_version.
         */
        @SerializedName("app_version")
        public String appVersion = BuildConfig.VERSION_NAME;
    }

    public static class DeviceStatus extends BaseJSONObject {
        @SerializedName("isInternetConnected")
        public boolean isInternetConnected;
        @SerializedName("isWifiEnabled")
        public boolean isWifiEnabled;
        @SerializedName("isGPSLocationEnabled")
        public boolean isGPSLocationEnabled;
        @SerializedName("isGPSNetworkEnabled")
        public boolean isGPSNetworkEnabled;
        @SerializedName("isAirplaneModeEnabled")
        public boolean isAirplaneModeEnabled;
        @SerializedName("isLocationPermissionEnabled")
        public boolean isLocationPermissionEnabled;
        @SerializedName("locationSource")
        public String locationSource;
        /**
         * Epoch milliseconds, as passed to new Date in toString; 0 means no location.
         */
        @SerializedName("timestamp")
        public long timestamp;
    }
}
