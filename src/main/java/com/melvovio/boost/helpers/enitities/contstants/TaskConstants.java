/*
 * String keys for a task: its id, guid, name, order, type, status and deletion flag, links to a
 * project task and a survey, and keys for its nested comment, survey and e-learning.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class TaskConstants {
    public static final String ORDER = "order";
    public static final String TASK_TYPE = "tasktype";
    public static final String TASK_STATUS = "taskstatus";
    public static final String PROJECTTASK_ID = "projecttask_id";
    /**
     * The constant TASK_ID maps to the plain id key.
     */
    public static final String TASK_ID = "id";
    public static final String SURVEY_ID = "survey_id";
    public static final String IS_DELETED = "isdeleted";
    public static final String NAME = "name";
    public static final String GUID = "guid";
    /**
     * LAST is left out of the constant name, but the key is timestamplastlocalupdate, the same
     * string the other classes use for their last local update.
     */
    public static final String TIMESTAMP_LOCAL_UPDATE = "timestamplastlocalupdate";
    public static final String TASK_COMMENT = "taskcomment";
    public static final String SURVEY = "survey";
    public static final String ELEARNING = "elearning";
}
