/*
 * Stores one selectable answer of a survey question as a Sugar ORM record. The JSON constructor
 * finds rows with the same answer id and question id and updates each of them, or fills and saves
 * itself when none exists. Re-imports of the same answer therefore update rows instead of adding
 * duplicates.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONObject;

public class PossibleAnswer extends SugarRecord<PossibleAnswer> {
	public PossibleAnswer() {
	}

	private String answerid;
	private String value;
	private Surveyquestion surveyquestion;

	public PossibleAnswer(Surveyquestion question, JSONObject answerJson) {
		// The question's id is converted to a string for the query, so the question should already
		// be saved and hold an id.
		List<PossibleAnswer> list = find(PossibleAnswer.class, "answerid = ? AND surveyquestion = ?", answerJson.optString("id"), "" + question.getId());

		if (list.size() > 0) {
			for (PossibleAnswer answer : list) {
				setData(question, answer, answerJson);
			}
		} else {
			setData(question, this, answerJson);
		}
	}

	/**
	 * Overwrites the id, value and question link, then saves immediately.
	 */
	private void setData(Surveyquestion question, PossibleAnswer answer, JSONObject answerJson) {
		answer.answerid = answerJson.optString("id");
		answer.value = answerJson.optString("value");
		answer.surveyquestion = question;
		answer.save();
	}

	public String getAnswerid() {
		return answerid;
	}

	public String getValue() {
		return value;
	}

	public Surveyquestion getSurveyquestion() {
		return surveyquestion;
	}

	@Override
	public String toString() {
		return "PossibleAnswer{" +
				"answerid='" + answerid + '\'' +
				", value='" + value + '\'' +
				", surveyquestion=" + surveyquestion +
				'}';
	}

	public static void deleteAll() {
		try {
			deleteAll(PossibleAnswer.class);
		} catch (SQLiteException | IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
