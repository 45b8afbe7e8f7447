/*
 * Wraps picture capture metadata in a JSONObject so it can be stored as text and parsed back.
 * Typed setters and getters use fixed keys for the gallery flag, coordinates, date, and nested
 * device status and info objects. setLocationData copies these from a LocationData, and
 * fromStringJson rebuilds an instance from saved text, copying only the keys present.
 */
package com.melvovio.boost.helpers.enitities;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureData extends JSONObject {

    private static String FROM_GALLERY = "from_gallery";
    private static String LATITUDE = "latitude";
    private static String LONGITUDE = "longitude";
    private static String DATE = "date";
    private static String DEVISE_INFO = "device_info";
    private static String DEVISE_STATUS = "device_status";

    /**
     * Malformed text is printed and yields whatever was copied before the failure, possibly an
     * empty instance, but never null.
     */
    public static PictureData fromStringJson(String jsonString) {
        PictureData pictureData = new PictureData();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if(jsonObject.has(FROM_GALLERY)) pictureData.setFromGallery(jsonObject.getBoolean(FROM_GALLERY));
            if(jsonObject.has(LATITUDE)) pictureData.setLatitude(jsonObject.getDouble(LATITUDE));
            if(jsonObject.has(LONGITUDE)) pictureData.setLongitude(jsonObject.getDouble(LONGITUDE));
            if(jsonObject.has(DATE)) pictureData.setDate(jsonObject.getString(DATE));
            // getJSONObject throws JSONException for a JSON null or a non-object value, which ends
            // the copy early.
            if(jsonObject.has(DEVISE_STATUS)) pictureData.putDeviceStatus(jsonObject.getJSONObject(DEVISE_STATUS));
            if(jsonObject.has(DEVISE_INFO)) pictureData.putDeviceInfo(jsonObject.getJSONObject(DEVISE_INFO));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pictureData;
    }

    public PictureData() {
        try {
            // Putting null removes any mapping for the key, so a new instance starts with none of
            // these entries and the getters fall back to their defaults.
            this.put(FROM_GALLERY, null);
            this.put(LATITUDE, null);
            this.put(LONGITUDE, null);
            this.put(DATE, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFromGallery(boolean fromGallery) throws JSONException {
        this.put(FROM_GALLERY, fromGallery);
    }

    public void setLatitude(double latitude) throws JSONException {
        this.put(LATITUDE, latitude);
    }

    public void setLongitude(double longitude) throws JSONException {
        this.put(LONGITUDE, longitude);
    }

    public void setDate(String date) throws JSONException {
        this.put(DATE, date);
    }

    /**
     * optBoolean returns false when the key is absent, so a missing flag reads the same as false.
     */
    public Boolean isFromGallery() {
        return this.optBoolean(FROM_GALLERY);
    }

    /**
     * optDouble returns NaN for a missing or non-numeric value; check with Double.isNaN before
     * use.
     */
    public Double getLatitude() {
        return this.optDouble(LATITUDE);
    }

    public Double getLongitude() {
        return this.optDouble(LONGITUDE);
    }

    public String getDate() {
        return this.optString(DATE);
    }

    /**
     * Coordinates are written only when the reading has a timestamp, but device status and info
     * are always attached. A null result from generate is put as null, which removes that key.
     */
    public void setLocationData(LocationData locationData) throws JSONException {
        if(locationData.isLocationExist()) {
            // set location
            this.setLatitude(locationData.latitude);
            this.setLongitude(locationData.longitude);
        }

        // set device status info
        this.putDeviceStatus(locationData.deviceStatus.generate());
        this.putDeviceInfo(locationData.deviceInfo.generate());
    }

    private void putDeviceStatus(JSONObject deviceStatus) throws JSONException {
        this.put(DEVISE_STATUS, deviceStatus);
    }

    private void putDeviceInfo(JSONObject deviceInfo) throws JSONException {
        this.put(DEVISE_INFO, deviceInfo);
    }

    public JSONObject getDeviceStatus() {
        return this.optJSONObject(DEVISE_STATUS);
    }

    public JSONObject getDeviceInfo() {
        return this.optJSONObject(DEVISE_INFO);
    }

    /**
     * Removes only the device info object and keeps the other keys.
     */
    public void clearDeviceInfo() {
        this.remove(DEVISE_INFO);
    }
}
