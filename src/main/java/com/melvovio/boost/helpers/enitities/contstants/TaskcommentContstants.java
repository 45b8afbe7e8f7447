/*
 * String keys for a task comment: its guid, text and date.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class TaskcommentContstants {
    public static final String GUID = "guid";
    public static final String TEXT = "text";
    public static final String DATE = "date";
}
