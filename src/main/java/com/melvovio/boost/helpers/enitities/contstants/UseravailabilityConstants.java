/*
 * String keys for a user availability entry: its guid, date, status, day part and last local
 * update time.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class UseravailabilityConstants {

    public static final String GUID = "guid";
    public static final String DATE = "date";
    /**
     * The constant is named STATUS, but the key is useravailabilitystatus.
     */
    public static final String STATUS = "useravailabilitystatus";
    public static final String DAYPART = "daypart";
    public static final String TIMESTAMP_LOCAL_UPDATE = "timestamplastlocalupdate";

}
