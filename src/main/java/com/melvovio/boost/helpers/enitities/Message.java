/*
 * Stores server notifications as Sugar ORM records keyed by guid. The JSON constructor looks up
 * rows with the incoming guid and overwrites and saves each match, or fills and saves itself when
 * none exists. Repeated syncs of the same message therefore update rows rather than duplicate
 * them. getList returns all rows in id order, setRead marks and saves one, and deleteAll clears
 * the table.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends SugarRecord<Message> {

    private int notificationid;
    private String text;
    private String date;
    private String guid;
    private String taskid;
    private String pictureguid;
    private String expenseid;
    private String expenseguid;
    private String surveysubmissionid;
    private String surveysubmissionguid;
    private String timestampcreated;
    private String timestamplastlocalupdate;
    private boolean isdeleted;
    private boolean read;
    private String pictureid;

    public Message() {
    }

    /**
     * When matches exist, this new instance is left unfilled and unsaved and only the found rows
     * change. The context argument is not read.
     */
    public Message(Context context, JSONObject object) throws JSONException {
        // If several rows share the guid, all of them are updated alike.
        List<Message> list = find(Message.class, "guid = ?", object.optString("guid"));
        if (list.size() > 0) {
            for (Message newmessage : list) {
                setData(object, newmessage);
            }
        }
        else {
            setData(object, this);
        }
    }

    public static List<Message> getList() {
        // The table name is resolved from the class so the raw query follows Sugar's naming.
        // Ordering by id ascending returns the oldest inserted rows first.
        String tablename = getTableName(Message.class);
        return findWithQuery(Message.class, "SELECT * FROM " + tablename + " ORDER BY id ASC", (String[]) null);
    }


    private void setData(JSONObject object, Message newmessage) {
        // The server's id becomes notificationid, leaving Sugar's own id as the local key; optInt
        // gives 0 when the key is absent.
        newmessage.notificationid = object.optInt("id");
        newmessage.text = object.optString("text");
        newmessage.date = object.optString("date");
        newmessage.guid = object.optString("guid");
        newmessage.taskid = object.optString("task_id");
        newmessage.pictureid = object.optString("picture_id");
        newmessage.pictureguid = object.optString("picture_guid");
        newmessage.expenseid = object.optString("expense_id");
        newmessage.expenseguid = object.optString("expense_guid");
        newmessage.surveysubmissionid = object.optString("surveysubmission_id");
        newmessage.surveysubmissionguid = object.optString("surveysubmission_guid");
        // A JSON null read through optString arrives as the text "null". These four id fields are
        // normalized to "" so callers only test for empty; the guid fields are left as read.
        if (newmessage.taskid == null || newmessage.taskid.equals("null"))
            newmessage.taskid = "";
        if (newmessage.pictureid == null || newmessage.pictureid.equals("null"))
            newmessage.pictureid = "";
        if (newmessage.expenseid == null || newmessage.expenseid.equals("null"))
            newmessage.expenseid = "";
        if (newmessage.surveysubmissionid == null || newmessage.surveysubmissionid.equals("null"))
            newmessage.surveysubmissionid = "";
        // Because saving happens here, both constructor paths persist the data without a further
        // call.
        newmessage.save();
    }

    public int getNotificationid() {
        return notificationid;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getGuid() {
        return guid;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getPictureid() {
        return pictureid;
    }

    public String getExpenseid() {
        return expenseid;
    }

    public String getTimestampcreated() {
        return timestampcreated;
    }

    public String getTimestamplastlocalupdate() {
        return timestamplastlocalupdate;
    }

    public boolean isIsdeleted() {
        return isdeleted;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Persists the read flag immediately.
     */
    public void setRead() {
        this.read = true;
        save();
    }

    public String getPictureguid() {
        return pictureguid;
    }

    public String getExpenseguid() {
        return expenseguid;
    }

    public String getSurveysubmissionid() {
        return surveysubmissionid;
    }

    public String getSurveysubmissionguid() {
        return surveysubmissionguid;
    }

    public static void deleteAll() {
        try {
            deleteAll(Message.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
