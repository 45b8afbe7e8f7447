/*
 * String keys for a message: its id, text, date and guid, plus id and guid pairs that point at a
 * task, an expense, a picture or a survey submission.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class MessageContstants {
    /**
     * The constant is named NOTIF_ID, yet the key is plain id.
     */
    public static final String NOTIF_ID = "id";
    public static final String TEXT = "text";
    public static final String DATE = "date";
    public static final String GUID = "guid";
    public static final String TASK_ID = "task_id";
    public static final String EXPENSE_ID = "expense_id";
    public static final String EXPENSE_GUID = "expense_guid";
    public static final String PICTURE_ID = "picture_id";
    public static final String PICTURE_GUID = "picture_guid";
    public static final String SURVEYSUBMISSION_ID = "surveysubmission_id";
    public static final String SURVEYSUBMISSION_GUID = "surveysubmission_guid";
 }
