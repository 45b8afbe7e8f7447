/*
 * Project files from JSON are upserted by guid into a Sugar table, each linked to a
 * UserPlanningSlot. setData saves the record, then deletes it again when the JSON marks it
 * deleted. The overridden delete also removes a locally cached copy named after the hash of the
 * file URL. getFilename turns relative names into absolute URLs, and getFileurl and delete both go
 * through it.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.orm.SugarRecord;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class Projectfile extends SugarRecord<Projectfile> {

    private String guid;
    private String filename;
    private String filetype;
    private String project_id;
    private UserPlanningSlot slot;

    public Projectfile() {
    }

    public Projectfile(Context context, UserPlanningSlot slot, JSONObject jsonObject) {
        List<Projectfile> projectfile = Projectfile.find(Projectfile.class, "guid = ?", jsonObject.optString("guid"));
        if (projectfile.size() > 0) {
            for (Projectfile pf: projectfile) {

                setData(context, pf, slot, jsonObject);
            }
        } else {
            setData(context, this, slot, jsonObject);
        }
    }

    /**
     * A missing "isdeleted" defaults to "0" and the record stays; any other value, such as "1",
     * still saves first and then deletes, which also removes the cached file.
     */
    public void setData(Context context, Projectfile projectfile, UserPlanningSlot slot, JSONObject jsonObject) {
        projectfile.guid = jsonObject.optString("guid");
        projectfile.filename = jsonObject.optString("filename");
        projectfile.filetype = jsonObject.optString("filetype");
        projectfile.project_id = jsonObject.optString("project_id");
        projectfile.slot = slot;
        projectfile.save();

        if (!jsonObject.optString("isdeleted", "0").equals("0")) {
            projectfile.delete();
        }
    }

    /**
     * The row goes before the file; the cached copy sits in the external storage root named as the
     * hash code of the full URL plus ".pdf" or ".docx", and other file types have no cached file
     * to remove.
     */
    @Override
    public void delete() {
        super.delete();
        File file = null;
        if (filetype.equals("pdf")) {
            file = new File(Environment.getExternalStorageDirectory(),  getFileurl().hashCode() + ".pdf");
        } else if (filetype.equals("worddoc")) {
            file = new File(Environment.getExternalStorageDirectory(),  getFileurl().hashCode() + ".docx");
        }
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Names not starting with "http", other than videos, get a fixed base URL prepended, and the
     * field itself is overwritten, so later calls see the absolute URL and do not prefix it twice.
     */
    public String getFilename() {
        if (!filename.startsWith("http") && !filetype.equals("video"))
            filename = "https://files.example" + filename;
        return filename;
    }

    public String getFileurl() {
        return getFilename();
    }

    public String getFiletype() {
        return filetype;
    }

    public UserPlanningSlot getSlot() {
        return slot;
    }

    public static void deleteAll() {
        try {
            Projectfile.deleteAll(Projectfile.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
