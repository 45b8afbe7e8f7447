/*
 * String keys for a survey: its id, guid and name, links to a task and a project, and the key of
 * its survey questions. Unlike the other constant classes, these fields are not final.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class SurveyConstants {

    public static String ID = "id";
    public static String GUID = "guid";
    public static String NAME = "name";
    public static String TASK_ID = "task_id";
    public static String SURVEY_QUESTION = "surveyquestion";
    public static String PROJECT_ID = "project_id";
}
