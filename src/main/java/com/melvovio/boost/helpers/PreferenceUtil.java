/*
 * Typed wrappers around one private SharedPreferences file named BOOST_PREF. It holds a sync date,
 * image tag info, a one-time database-clear flag, marketplace sort and filter settings,
 * notification filters kept apart for system and manual lists, a chat visibility flag and the last
 * saved location. Each setter opens an editor and applies the change, and each getter supplies a
 * default for an absent key. The location entries connect to LocationHelper, which saves fresh
 * fixes here and reads the stored one back when no fix is available.
 */
package com.melvovio.boost.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.melvovio.boost.App;

import java.util.Date;

public final class PreferenceUtil {

    /**
     * Read by isClearDBOnStart. A different key string would be absent on the device, so the flag
     * would read true once more.
     */
    private static final String CLEAR_DB = "clear_db_2020_01";
    private static final String NEW_SYNC_DATE = "newSyncDate";
    private static final String IMAGEVIEW_TAG_INFO = "imageviewTagInfo";

    //Маркетплейс
    /** то, по чему сортируем */
    private static final String MARKETPLACE_SORT_TYPE = "MARKETPLACE_SORT_TYPE";
    /** true - по возрастанию */
    private static final String MARKETPLACE_SORT_ORDER_ASC = "MARKETPLACE_SORT_ORDER_ASC";
    /** максимальное расстояние до маркетплейс-продукта */
    private static final String MARKETPLACE_MAX_DISTANCE = "MARKETPLACE_MAX_DISTANCE";
    /** true - только новые */
    private static final String MARKETPLACE_ONLY_NEW = "MARKETPLACE_ONLY_NEW";
    private static final String MARKETPLACE_APPLIED_STATUS = "MARKETPLACE_APPLIED_STATUS";
    private static final String MARKETPLACE_TYPE = "MARKETPLACE_TYPE";

    //Уведомления
    /** то, по чему сортируем */
    private static final String NOTIFICATIONS_SORT_TYPE = "notification_sort_type";
    /** true - по возрастанию */
    private static final String NOTIFICATIONS_SORT_ORDER_ASC = "notification_sort_type_order_asc";
    /** тип уведомления (категория) */
    private static final String NOTIFICATIONS_CATEGORY = "notification_category";
    /** статус прочтения уведомления */
    private static final String NOTIFICATIONS_READ_STATUS = "notification_read_status";

    /**
     * Latitude and longitude are stored as floats and the save time as milliseconds since the
     * epoch.
     */
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGITUDE = "LONGITUDE";
    private static final String LAST_LOCATION_TIME = "LAST_LOCATION_TIME";

    //Показывать чат
    private static final String SHOW_CHAT = "show_chat";


    public static void setNewSyncDate(String date) {
        put(NEW_SYNC_DATE, date);
    }

    public static String getNewSyncDate() {
        // Returns an empty string until a date is stored.
        return get(NEW_SYNC_DATE, "");
    }

    public static void setTagInfo(String simpleString) {
        put(IMAGEVIEW_TAG_INFO, simpleString);
    }

    public static String getTagInfo() {
        return get(IMAGEVIEW_TAG_INFO, "");
    }

    /**
     * Read-and-clear flag. The first call finds no key, gets the default true and writes false, so
     * every later call returns false. apply updates the in-memory copy at once, so even an
     * immediate second call sees false.
     */
    public static boolean isClearDBOnStart() {
        boolean isClearDB = get(CLEAR_DB, true);
        if (isClearDB) {
            put(CLEAR_DB, false);
        }

        return isClearDB;
    }

    //==================================================================================================================
    //Маркетплейс
    public static void setMarketplaceSortType(int sortType) {
        put(MARKETPLACE_SORT_TYPE, sortType);
    }

    public static int getMarketplaceSortType() {
        // Like the other marketplace getters, it returns its default (2 here, 80, 1 and 1 for the
        // others) until a value is stored.
        return get(MARKETPLACE_SORT_TYPE, 2);
    }

    public static void changeMarketplaceSortOrderAsc() {
        // Toggles the stored flag. Because the default is false, the first call stores true.
        setMarketplaceSortOrderAsc(!isMarketplaceSortOrderAsc());
    }

    public static void setMarketplaceSortOrderAsc(boolean sortOrderAsc) {
        put(MARKETPLACE_SORT_ORDER_ASC, sortOrderAsc);
    }

    public static boolean isMarketplaceSortOrderAsc() {
        return get(MARKETPLACE_SORT_ORDER_ASC, false);
    }

    public static void setMarketplaceMaxDistance(int maxDistance) {
        put(MARKETPLACE_MAX_DISTANCE, maxDistance);
    }

    public static int getMarketplaceMaxDistance() {
        return get(MARKETPLACE_MAX_DISTANCE, 80);
    }

    public static void setMarketplaceOnlyNew(boolean onlyNew) {
        put(MARKETPLACE_ONLY_NEW, onlyNew);
    }

    public static boolean isMarketplaceOnlyNew() {
        return get(MARKETPLACE_ONLY_NEW, false);
    }

    public static void setMarketplaceAppliedStatus(int appliedStatus) {
        put(MARKETPLACE_APPLIED_STATUS, appliedStatus);
    }

    public static int getMarketplaceAppliedStatus() {
        return get(MARKETPLACE_APPLIED_STATUS, 1);
    }

    public static void setMarketplaceType(int marketplaceType) {
        put(MARKETPLACE_TYPE, marketplaceType);
    }

    public static int getMarketplaceType() {
        return get(MARKETPLACE_TYPE, 1);
    }

    //==================================================================================================================
    //Уведомления
    public static void setNotificationsSortType(int sortType, boolean isSystem) {
        // The key gets a "_system" or "_manual" suffix, so notification_sort_type_system and
        // notification_sort_type_manual hold separate values.
        put(NOTIFICATIONS_SORT_TYPE + getNotifTag(isSystem), sortType);
    }

    public static int getNotificationsSortType(boolean isSystem) {
        return get(NOTIFICATIONS_SORT_TYPE + getNotifTag(isSystem), 1);
    }

    public static void setNotificationsSortOrderAsc(boolean sortOrderAsc, boolean isSystem) {
        put(NOTIFICATIONS_SORT_ORDER_ASC + getNotifTag(isSystem), sortOrderAsc);
    }

    public static boolean isNotificationsSortOrderAsc(boolean isSystem) {
        return get(NOTIFICATIONS_SORT_ORDER_ASC + getNotifTag(isSystem), false);
    }

    public static void changeNotificationsSortOrderAsc(boolean isSystem) {
        // Toggles only the list picked by isSystem; the other list's order is unchanged.
        setNotificationsSortOrderAsc(!isNotificationsSortOrderAsc(isSystem), isSystem);
    }

    public static void setNotificationsCategory(int category, boolean isSystem) {
        put(NOTIFICATIONS_CATEGORY + getNotifTag(isSystem), category);
    }

    public static int getNotificationsCategory(boolean isSystem) {
        return get(NOTIFICATIONS_CATEGORY + getNotifTag(isSystem), 0);
    }

    public static void setNotificationsReadStatus(int readStatus, boolean isSystem) {
        put(NOTIFICATIONS_READ_STATUS + getNotifTag(isSystem), readStatus);
    }

    public static int getNotificationsReadStatus(boolean isSystem) {
        return get(NOTIFICATIONS_READ_STATUS + getNotifTag(isSystem), 1);
    }

    public static void setShowChat(boolean status) {
        put(SHOW_CHAT, status);
    }

    public static boolean isShowChat() {
        return get(SHOW_CHAT, false);
    }

    //Последние координаты местоположения
    public static void saveLocation(Location location) {
        // The cast to float keeps a spacing of about 4e-6 degrees for values between 32 and 64, so
        // precision is lost well below a metre.
        put(LATITUDE, (float) location.getLatitude());
        put(LONGITUDE, (float) location.getLongitude());

        // Records when the location was saved, not when the fix was taken.
        put(LAST_LOCATION_TIME, new Date().getTime());
    }

    /**
     * Always returns a new Location. If nothing was saved, both coordinates are 0, which
     * LocationHelper.find treats as no location.
     */
    public static Location getLastLocation() {
        Location l = new Location("");
        l.setLatitude(get(LATITUDE, (float) 0.0));
        l.setLongitude(get(LONGITUDE, (float) 0.0));

        return l;
    }

    public static long getLastLocationTime() {
        // Returns 0 when no location was ever saved.
        return get(LAST_LOCATION_TIME, 0L);
    }

    //******************************************************************************************************************
    private static SharedPreferences getPrefs() {
        // Looked up on every call. The fixed name and MODE_PRIVATE keep all keys in one file that
        // only this app can read.
        return App.getApp().getSharedPreferences("BOOST_PREF", Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        // apply changes the in-memory values at once, writes to disk in the background and reports
        // no failure.
        getPrefs().edit().putString(key, value).apply();
    }

    private static void put(String key, float value) {
        getPrefs().edit().putFloat(key, value).apply();
    }


    private static void put(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    private static void put(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    private static String get(String key, String defaultString) {
        return getPrefs().getString(key, defaultString);
    }

    private static float get(String key, float defaultFloat) {
        // Each key here is written and read with one type; SharedPreferences typed getters throw
        // ClassCastException if a key holds another type.
        return getPrefs().getFloat(key, defaultFloat);
    }

    private static long get(String key, long defaultLong) {
        return getPrefs().getLong(key, defaultLong);
    }

    private static int get(String key, int defaultInt) {
        return getPrefs().getInt(key, defaultInt);
    }

    private static boolean get(String key, boolean defaultBool) {
        return getPrefs().getBoolean(key, defaultBool);
    }

    private static String getNotifTag(boolean isSystem) {
        // The suffix keeps the system and manual notification settings under separate keys.
        return isSystem ? "_system" : "_manual";
    }

}
