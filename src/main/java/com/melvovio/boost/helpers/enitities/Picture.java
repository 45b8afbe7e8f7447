/*
 * Represents a photo file attached to a task as a Sugar ORM record. The task constructor stamps
 * the creation time, assigns a random guid, copies the task id and saves at once. setPictureData
 * later stores capture metadata as JSON text, and getPictureData parses it back into a
 * PictureData. Deleting a record also removes the image file at its stored path.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Picture extends SugarRecord<Picture> {
	private String image;
	private String galleryId;
	private String guid;
	private String timestampcreated;
	private String taskid;
	private Task task;
	private int posted;

	@SerializedName("imageurl")
	private String imageUrl;

	/**
	 * Deletion flag as an int, 1 for deleted and 0 otherwise; isDeleted and setDeleted translate
	 * it to a boolean.
	 */
	private int isdeleted;
    private String pictureData;

    public Picture() {

	}

	/**
	 * The task must be non-null because its id is read. The record is inserted immediately with
	 * posted set to 0.
	 */
	public Picture(Task task, String image, String galleryId) {
		SimpleDateFormat sdfTimestamp = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		String timestampcreated = "";
		try {
			timestampcreated = sdfTimestamp.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.image = image;
		this.galleryId = galleryId;
		this.guid = UUID.randomUUID().toString();
		this.timestampcreated = timestampcreated;
		this.posted = 0;
		this.task = task;
		this.taskid = task.getTaskid();
		save();
	}

	public String getImage() {
		return image;
	}

	public String getGalleryId() {
		return galleryId;
	}

	public String getGuid() {
		return guid;
	}

	public String getTimestampcreated() {
		return timestampcreated;
	}

	public Task getTask() {
		return task;
	}

	public String getTaskid() {
		return taskid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTimestampcreated(String timestampcreated) {
		this.timestampcreated = timestampcreated;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

    public boolean isDeleted() {
		return isdeleted != 0;
	}

	public void setDeleted(boolean deleted) {
		this.isdeleted = deleted ? 1 : 0;
	}

	public int getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setGalleryId(String galleryId) {
		this.galleryId = galleryId;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public int getPosted() {
		return posted;
	}

	/**
	 * Chainable but not persisted by itself; call save() afterwards to store the new value.
	 */
	public Picture setPosted(int posted) {
		this.posted = posted;
		return this;
	}

    /**
     * A null argument is ignored and leaves the stored metadata as it is. Otherwise the JSON text
     * replaces it and the row is saved.
     */
    public void setPictureData(PictureData pictureData) {
        if(pictureData != null) {
            this.pictureData = pictureData.toString();
            save();
        }
    }

    /**
     * Parses the stored text on every call. Changes to the returned object are not kept unless it
     * is passed back to setPictureData.
     */
    public PictureData getPictureData() {
        if(this.pictureData != null) {
            return PictureData.fromStringJson(this.pictureData);
        }

        return null;
    }

    public static void deleteAll() {
        try {
            deleteAll(Picture.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete() {
        // Removes the file first, then the row. If the file is missing, only the row is deleted,
        // and a failed file delete is not reported.
        if(image != null) {
            File file = new File(image);
            if(file.exists()){
                file.delete();
            }
        }
        super.delete();
    }
}
