/*
 * String keys for a user planning slot: its guid and id, date and from and to times, hours, salary
 * per hour, and its activity, location and linked file. It also names keys for distance, travel
 * time, approval status, name, creation time, deletion flag and last local update.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class UserplanningslotContstant {

    public static final String GUID = "guid";
    public static final String ID = "id";
    public static final String DATE = "date";
    public static final String ACTIVITY = "activity";
    public static final String TIME_FROM = "timefrom";
    public static final String TIME_TO = "timeto";
    public static final String LINKED_FILE = "linkedfile";
    public static final String HOURS = "hours";
    public static final String LOCATION = "location";
    public static final String DISTANCE = "distance";
    public static final String TRAVEL_TIME = "traveltime";
    public static final String APPROVAL_STATUS = "approvalstatus";
    public static final String NAME = "name";
    /**
     * The key salaryperhour is the same string as ActivityConstants.SALERY_PER_HOUR.
     */
    public static final String SALARY_PER_HOUR="salaryperhour";
    public static final String TIMESTAMP_CREATED = "timestampcreated";
    public static final String IS_DELETED = "isdeleted";
    public static final String TIMESTAMP_LAST_LOCAL_UPDATE = "timestamplastlocalupdate";
}
