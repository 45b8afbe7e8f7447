/*
 * Stores one possible answer of an e-learning question from server JSON. The constructor looks up
 * rows by the answer's server id alone and updates each, or fills and saves itself when none
 * match. setData always saves, so this code never removes an answer.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONObject;

public class ElearningPossibleAnswer extends SugarRecord<ElearningPossibleAnswer> {
    private long answerid;
    private String value;
    private int iscorrect;
    /**
     * Server id of the owning question (its elearningquestionid), not that question's Sugar row
     * id.
     */
    private long questionid;

    public ElearningPossibleAnswer() {
    }

    public ElearningPossibleAnswer(ElearningQuestion question, JSONObject jsonObject) {
        // Matching ignores the question, so an answer id already stored under another question is
        // moved to the given one.
        List<ElearningPossibleAnswer> list = ElearningPossibleAnswer.find(ElearningPossibleAnswer.class, "answerid = ?", jsonObject.optString("id"));

        if (list.size() > 0) {
            for (ElearningPossibleAnswer elearningPossibleAnswer : list) {
                setData(elearningPossibleAnswer, question, jsonObject);
            }
        } else {
            setData(this, question, jsonObject);
        }
    }

    private void setData(ElearningPossibleAnswer elearningPossibleAnswer, ElearningQuestion question, JSONObject jsonObject) {
        elearningPossibleAnswer.answerid = Long.parseLong(jsonObject.optString("id"));
        elearningPossibleAnswer.value = jsonObject.optString("value");
        // "is_correct" must be integer text such as "1" or "0". A missing key or JSON null throws
        // NumberFormatException, as does a bad "id".
        elearningPossibleAnswer.iscorrect = Integer.parseInt(jsonObject.optString("is_correct"));
        elearningPossibleAnswer.questionid = question.getElearningquestionid();
        elearningPossibleAnswer.save();
    }

    public long getAnswerid() {
        return answerid;
    }

    public void setAnswerid(long answerid) {
        this.answerid = answerid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIscorrect() {
        return iscorrect;
    }

    public void setIscorrect(int iscorrect) {
        this.iscorrect = iscorrect;
    }

    public long getQuestionid() {
        return questionid;
    }

    public void setQuestionid(long questionid) {
        this.questionid = questionid;
    }

    @Override
    public String toString() {
        return "ElearningPossibleAnswer{" +
                "answerid=" + answerid +
                ", value='" + value + '\'' +
                ", iscorrect=" + iscorrect +
                ", questionid=" + questionid +
                '}';
    }

    /**
     * Clears the whole table, printing SQLiteException and IllegalStateException instead of
     * throwing them.
     */
    public static void deleteAll(){
        try {
            deleteAll(ElearningPossibleAnswer.class);
        }catch (SQLiteException | IllegalStateException e){
            e.printStackTrace();
        }
    }
}
