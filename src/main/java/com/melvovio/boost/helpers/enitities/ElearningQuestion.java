/*
 * Stores one e-learning question from server JSON together with its possible answers. The
 * constructor logs the incoming JSON, then finds stored rows by the question's server id and
 * updates each, or fills itself when none match. setData copies the fields and hands each entry of
 * "possibleAnswers" to ElearningPossibleAnswer. It then saves the question when "isdeleted" is "0"
 * and deletes it otherwise. Answers are written before the question and keyed by its server id,
 * and this code does not remove them when the question is deleted.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElearningQuestion extends SugarRecord<ElearningQuestion> {
    private long elearningquestionid;
    /**
     * Taken from the JSON "elearning_id", separately from the Elearning object kept in the
     * elearning field. Elearning.deleteUnexistingElearningQuestions looks questions up by this
     * value.
     */
    private long elearningid;
    private String questiontype;
    private String question;
    /**
     * order and required are kept as the raw text received, without parsing.
     */
    private String ordervalue;
    private String required;
    /**
     * Kept as text; only the exact value "0" keeps the row.
     */
    private String isdeleted;
    private String datetimedeleted;
    private String deletedby;
    private long externalid;
    private String timestampcreated;
    private String createdby;
    private String timestamplastlocalupdate;
    private String modifiedby;

    /**
     * The Elearning passed by the caller; toString prints it in full.
     */
    private Elearning elearning;

    public ElearningQuestion() {
    }

    public ElearningQuestion(Elearning elearning, JSONObject jsonObject) throws JSONException {
        Logger.log(Logger.Type.DEBUG, "ElearningQuestion", jsonObject.toString());
        // Matched on id alone, so each stored copy with that id is updated and its link is
        // replaced by the passed Elearning. When matches exist, this object stays empty and
        // unsaved.
        List<ElearningQuestion> list = ElearningQuestion.find(ElearningQuestion.class, "elearningquestionid = ?", jsonObject.optString("id"));

        if (list.size() > 0) {
            for (ElearningQuestion elearningQuestion : list) {
                setData(elearningQuestion, elearning, jsonObject);
            }
        } else {
            setData(this, elearning, jsonObject);
        }
    }

    private void setData(ElearningQuestion elearningQuestion, Elearning elearning, JSONObject jsonObject) throws JSONException {
        // id, elearning_id and external_id go through Long.parseLong, so a missing key or JSON
        // null throws NumberFormatException, and nothing of this question or its answers is saved.
        elearningQuestion.elearningquestionid = Long.parseLong(jsonObject.optString("id"));
        elearningQuestion.elearningid = Long.parseLong(jsonObject.optString("elearning_id"));
        elearningQuestion.questiontype = jsonObject.optString("questiontype");
        elearningQuestion.question = jsonObject.optString("question");
        elearningQuestion.ordervalue = jsonObject.optString("order");
        elearningQuestion.required = jsonObject.optString("required");
        elearningQuestion.datetimedeleted = jsonObject.optString("datetimedeleted");
        elearningQuestion.deletedby = jsonObject.optString("deletedby");
        elearningQuestion.externalid = Long.parseLong(jsonObject.optString("external_id"));
        elearningQuestion.timestampcreated = jsonObject.optString("timestampcreated");
        elearningQuestion.createdby = jsonObject.optString("createdby");
        elearningQuestion.timestamplastlocalupdate = jsonObject.optString("timestamplastlocalupdate");
        elearningQuestion.modifiedby = jsonObject.optString("modifiedby");
        elearningQuestion.isdeleted = jsonObject.optString("isdeleted");
        elearningQuestion.elearning = elearning;

        // A missing or non-array "possibleAnswers" throws JSONException before the save or delete.
        // An empty array adds no answers and removes none.
        final JSONArray possibleAnswers = jsonObject.getJSONArray("possibleAnswers");

        for (int i = 0; i < possibleAnswers.length(); i++) {
            JSONObject item = possibleAnswers.getJSONObject(i);
            // Runs before the question is saved. This works because answers link by
            // elearningquestionid, set above, rather than by row id.
            new ElearningPossibleAnswer(elearningQuestion, item);
        }

        // A missing "isdeleted" gives an empty string, so it also leads to delete.
        if ("0".equals(elearningQuestion.isdeleted)) {
            elearningQuestion.save();
        } else {
            // delete may run on a new object that was never saved. A NullPointerException from it
            // is printed and ignored, while other exceptions still reach the caller.
            try {
                elearningQuestion.delete();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public long getElearningquestionid() {
        return elearningquestionid;
    }

    public void setElearningquestionid(long elearningquestionid) {
        this.elearningquestionid = elearningquestionid;
    }

    public long getElearningid() {
        return elearningid;
    }

    public void setElearningid(long elearningid) {
        this.elearningid = elearningid;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public void setQuestiontype(String questiontype) {
        this.questiontype = questiontype;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOrdervalue() {
        return ordervalue;
    }

    public void setOrdervalue(String ordervalue) {
        this.ordervalue = ordervalue;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(String isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getDatetimedeleted() {
        return datetimedeleted;
    }

    public void setDatetimedeleted(String datetimedeleted) {
        this.datetimedeleted = datetimedeleted;
    }

    public String getDeletedby() {
        return deletedby;
    }

    public void setDeletedby(String deletedby) {
        this.deletedby = deletedby;
    }

    public long getExternalid() {
        return externalid;
    }

    public void setExternalid(long externalid) {
        this.externalid = externalid;
    }

    public String getTimestampcreated() {
        return timestampcreated;
    }

    public void setTimestampcreated(String timestampcreated) {
        this.timestampcreated = timestampcreated;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getTimestamplastlocalupdate() {
        return timestamplastlocalupdate;
    }

    public void setTimestamplastlocalupdate(String timestamplastlocalupdate) {
        this.timestamplastlocalupdate = timestamplastlocalupdate;
    }

    public String getModifiedby() {
        return modifiedby;
    }

    public void setModifiedby(String modifiedby) {
        this.modifiedby = modifiedby;
    }

    public Elearning getElearning() {
        return elearning;
    }

    public void setElearning(Elearning elearning) {
        this.elearning = elearning;
    }

    @Override
    public String toString() {
        return "ElearningQuestion{" +
                "elearningquestionid=" + elearningquestionid +
                ", elearningid=" + elearningid +
                ", questiontype='" + questiontype + '\'' +
                ", question='" + question + '\'' +
                ", ordervalue=" + ordervalue +
                ", required=" + required +
                ", isdeleted=" + isdeleted +
                ", datetimedeleted='" + datetimedeleted + '\'' +
                ", deletedby='" + deletedby + '\'' +
                ", externalid=" + externalid +
                ", timestampcreated='" + timestampcreated + '\'' +
                ", createdby='" + createdby + '\'' +
                ", timestamplastlocalupdate='" + timestamplastlocalupdate + '\'' +
                ", modifiedby='" + modifiedby + '\'' +
                ", elearning=" + elearning +
                '}';
    }

    /**
     * Clears the whole ElearningQuestion table. SQLiteException and IllegalStateException are
     * printed, not thrown.
     */
    public static void deleteAll(){
        try {
            deleteAll(ElearningQuestion.class);
        }catch (SQLiteException | IllegalStateException e){
            e.printStackTrace();
        }
    }
}
