/*
 * Lowercase string keys for a project: its id and guid, name and description, customer name, start
 * and end dates, project number, and links to its type and status by id.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class ProjectConstants {

    public static final String ID = "id";
    public static final String GUID = "guid";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String PROJECTTYPE_ID = "projecttype_id";
    public static final String CUSTOMER_NAME = "customername";
    public static final String START_DATE = "startdate";
    public static final String END_DATE = "enddate";
    public static final String PROJECT_NUMBER = "projectnumber";
    public static final String PROJECTSTATUS_ID = "projectstatus_id";

}
