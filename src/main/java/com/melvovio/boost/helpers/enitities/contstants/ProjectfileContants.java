/*
 * String keys for a project file: its guid, file name, file type and the id of the project it
 * belongs to.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class ProjectfileContants {
    public static final String GUID = "guid";
    public static final String FILE_NAME = "filename";
    public static final String FILE_TYPE = "filetype";
    public static final String PROJECT_ID = "project_id";
}
