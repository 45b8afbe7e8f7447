/*
 * Holds a store or site location as a Sugar ORM record. One factory copies fields from a server
 * JSON object into a new or given instance and saves it. The other builds an unsaved instance from
 * a marketplace slot's coordinates and address. Getters return the stored values, with the phone
 * number normalized to an empty string.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;

import org.json.JSONException;
import org.json.JSONObject;

public class Location extends SugarRecord<Location> {

    private String guid;
    private String locationnumber;
    private String name;
    private String address;
    private String layout;
    private String storetype;
    private String zip;
    private String city;
    private String country;
    private String tel;
    private String attributes;
    private float latitude;
    private float longitude;

    public Location() {
    }

    /**
     * Reuses the passed instance when one is given, so an existing row is updated rather than
     * duplicated; with null, save() inserts a new row. The context argument is not read.
     */
    public static Location getLocation(Context context, Location location, JSONObject object) throws JSONException {
        if (location == null) location = new Location();

        // optString yields an empty string for absent keys, so missing text fields become ""
        // instead of null.
        location.guid = object.optString("guid");
        location.locationnumber = object.optString("locationnumber");
        location.name = object.optString("name");
        location.address = object.optString("address");
        location.zip = object.optString("zip");
        location.city = object.optString("city");
        location.attributes = object.optString("attributes");
        location.country = object.optString("country");
        location.tel = object.optString("tel");
        // Coordinates are parsed only when the key exists and its value is not JSON null, which
        // getString reads as the text "null". Otherwise the field keeps its previous value, 0 for
        // a new instance. A non-numeric string makes parseFloat throw NumberFormatException.
        if(object.has("latitude") && !object.getString("latitude").equals("null")) {
            String latitudeString = object.optString("latitude", "0");
            location.latitude = Float.parseFloat(latitudeString);
        }
        if(object.has("longitude") && !object.getString("longitude").equals("null")) {
            String longitudeString = object.optString("longitude", "0");
            location.longitude = Float.parseFloat(longitudeString);
        }

        location.layout = object.optString("layout");
        // The store type is read from the key customerstoretype, not storetype.
        location.storetype = object.optString("customerstoretype");
        location.save();
        return location;
    }

    /**
     * Builds a transient location from a slot without saving it; guid, number, layout, store type,
     * country, phone and attributes stay null.
     */
    public static Location getLocation(MarketPlaceSlot slot) {
        Location location = new Location();
        location.latitude = slot.latitude;
        location.longitude = slot.longitude;
        location.city = slot.city;
        location.zip = slot.zip;
        location.address = slot.street;
        location.name = slot.productName;
        return location;
    }

    public String getLocationnumber() {
        return locationnumber;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLayout() {
        return layout;
    }

    public String getStoretype() {
        return storetype;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getCountry() {
        return country;
    }

    public String getTel() {
        // Null is mapped to "" so callers can use the phone number without a null check.
        if(tel == null) return "";
        return tel;
    }


    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public static void deleteAll() {
        try {
            deleteAll(Location.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
