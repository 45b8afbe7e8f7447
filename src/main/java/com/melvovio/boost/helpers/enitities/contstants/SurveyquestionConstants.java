/*
 * String keys for one survey question: its links to a survey, task and parent, its text and value,
 * the possible and multiple-choice answers, ordering, required and deletion flags, and the flags
 * that mark buyer or taster counts.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class SurveyquestionConstants {

    public static final String ID = "id";
    public static final String SURVEY_ID = "survey_id";
    public static final String QUESTION = "question";
    public static final String VALUE = "value";
    public static final String POSSIBLE_VALUES = "possiblevalues";
    /**
     * The key parentid has no underscore, unlike survey_id and task_id.
     */
    public static final String PARENT_ID = "parentid";
    public static final String ISNUMBEROFBUYERS = "isnumberofbuyers";
    public static final String ISNUMBEROFTASTER = "isnumberoftasters";
    public static final String ORDER = "order";
    public static final String QUESTION_TYPE = "questiontype";
    public static final String IS_DELETED = "isdeleted";
    /**
     * The two answer keys are camel case, while every other key here is lowercase.
     */
    public static final String POSSIBLE_ANSWERS = "possibleAnswers";
    public static final String MULTICHOICE_ANSWERS = "multiChoiceAnswers";
    public static final String TASK_ID = "task_id";
    public static final String PARENT_ANSWER_IDS = "parentanswerids";
    public static final String TO_BE_ANSWERED_BY = "tobeansweredby";
    public static final String REQUIRED = "required";
   }
