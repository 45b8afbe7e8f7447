/*
 * Shows one task's pictures in a grid and lets the user add pictures from the camera or the
 * gallery, or delete them with a long press. onCreate loads the Task once from its row id. After
 * every add or delete, refresh() queries the Picture rows for that task again and rebuilds the
 * grid adapter. A camera result is matched to its file through cameraPath, which is set before the
 * camera starts. A gallery pick is first copied to a local file. Each new picture gets a
 * PictureData with its date and source, and a LocationHelper adds the location to it later.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;


import com.melvovio.boost.R;
import com.melvovio.boost.helpers.BitmapRotator;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.ImageUtils;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.LocationHelper;
import com.melvovio.boost.helpers.PermissionUtil;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.PictureData;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionType;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.request.DeletePictureRequest;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import org.json.JSONException;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Pictures of a picture task ("id" = Task row id). Pictures are taken with the camera or chosen
 * from the gallery and kept as Picture rows (posted 0) with their PictureData; ActivitiesFragment
 * uploads them when the task is completed. A long press deletes. Read-only when "completed".
 */
public class SinglePictureActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result; the two
	 * only need to differ.
	 */
	private static final int CODE_CAMERA = 10;
	private static final int CODE_GALLERY = 11;

	private Task task;
	private GridView grid;
	/**
	 * Path of the file the camera writes to, set in startCamera and read when the camera result
	 * arrives.
	 */
	private String cameraPath;
	/**
	 * Each added picture replaces this helper, so onDestroy stops only the one made for the newest
	 * picture.
	 */
	private LocationHelper locationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_single_picture);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		task = Task.findById(Task.class, getIntent().getLongExtra("id", 0));
		ab.setTitle(task.getName());

		if (task.isHasInstruction()) {
			findViewById(R.id.instruction).setVisibility(View.VISIBLE);
		}

		grid = findViewById(R.id.pictures);

		// The screen is read-only if either the caller's flag or the stored task says so: the add
		// buttons are hidden and no long-press listener is set, so nothing can be deleted.
		if (getIntent().getBooleanExtra("completed", false) || task.isCompleted()) {
			findViewById(R.id.buttons).setVisibility(View.GONE);
		} else {
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
					// id is the Picture row id, because PictureAdapter.getItemId returns it; the
					// delete runs only after the user confirms.
					new AlertDialog.Builder(SinglePictureActivity.this)
							.setMessage(R.string.screen_delete_picture)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									delete(id);
								}
							})
							.setNegativeButton(android.R.string.no, null)
							.show();
					// Returning true consumes the long press.
					return true;
				}
			});
		}

		refresh();
	}

	@Override
	protected void onDestroy() {
		// Stays null until the first picture is added, since only addPicture creates a helper.
		if (locationHelper != null) {
			locationHelper.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Opens the task's instruction file, or starts its download when it is not stored yet.
	 */
	public void openInstruction(View view) {
		Instruction instruction = new Instruction(InstructionType.PICTURE, task.getProjecttask_id(), task.getInstructionTimestamp());
		if (FileHelper.isInstructionFileExist(instruction)) {
			InstructionsUtil.openPictureInstruction(this, task.getProjecttask_id());
		} else {
			// Only the download is started here; the file is not opened, and the message tells the
			// user it is downloading.
			InstructionsUtil.downloadPicture(task.getProjecttask_id(), task.getInstructionTimestamp());
			DialogHelper.showMessage(this, R.string.screen_instruction_downloading);
		}
	}

	public void takePicture(View view) {
		// If the permission is already granted, the camera starts at once; otherwise startCamera
		// is passed as the callback of the permission request.
		if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
			startCamera();
		} else {
			PermissionUtil.request(this, () -> startCamera(), Manifest.permission.CAMERA);
		}
	}

	private void startCamera() {
		// FileHelper returns the path of the target file, which is kept so that onActivityResult
		// can find the picture.
		cameraPath = FileHelper.startCamera(this, "JPEG_", CODE_CAMERA);
	}

	public void choosePicture(View view) {
		FileHelper.choosePicture(this, CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The camera file goes through BitmapRotator before its Picture row is made.
				BitmapRotator.rotate(cameraPath);
				addPicture(cameraPath, false, null);
			} else {
				// If the capture did not succeed, any file at the camera path is removed.
				new File(cameraPath).delete();
			}
		} else if (requestCode == CODE_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The picture is copied to a local file, and the original URI string is stored as
			// galleryId; if the copy fails, no picture is added.
			Uri copy = FileHelper.copy(this, data.getData());
			if (copy != null) {
				addPicture(copy.getPath(), true, data.getData().toString());
			}
		}
	}

	/**
	 * Saves the picture at once; the location is added to its PictureData when LocationHelper
	 * answers (it may answer again later with a better fix).
	 */
	private void addPicture(String path, boolean fromGallery, String galleryId) {
		final Picture picture = new Picture(task, path, galleryId);
		final PictureData pictureData = new PictureData();
		try {
			pictureData.setFromGallery(fromGallery);
			// The date is the time the picture is added, so for a gallery picture it is not the
			// time it was taken.
			pictureData.setDate(StringUtil.formatDateToString(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		picture.setPictureData(pictureData);

		// The callback writes into the same pictureData object, so the date and source set above
		// stay next to the location.
		locationHelper = new LocationHelper(this, data -> {
			// A picture deleted in the meantime must not be saved again.
			if (Picture.findById(Picture.class, picture.getId()) == null) return;
			try {
				pictureData.setLocationData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			picture.setPictureData(pictureData);
		});
		locationHelper.find();

		// The grid is rebuilt at once, without waiting for the location.
		refresh();
	}

	/**
	 * Deleting requires a connection because each delete also sends a server request.
	 */
	private void delete(long id) {
		// This check comes before any change, so when offline nothing is removed locally either.
		if (!Internet.isConnected(this)) {
			DialogHelper.showMessage(this, R.string.action_is_unable_without_internet);
			return;
		}

		Picture picture = Picture.findById(Picture.class, id);
		// The server request is made with the picture's guid, then the local row is deleted and
		// the grid is rebuilt.
		DeletePictureRequest.deletePicture(this, picture.getGuid());
		picture.delete();
		refresh();
	}

	/**
	 * Pictures downloaded from the server carry the task but no taskid, so they are matched by
	 * task.
	 */
	private void refresh() {
		// The task's row id is passed as a string argument to the where clause.
		List<Picture> pictures = Picture.find(Picture.class, "task = ?", String.valueOf(task.getId()));
		grid.setAdapter(new PictureAdapter(this, pictures));
		// The empty-list message shows only when the task has no picture rows.
		findViewById(R.id.no_pictures).setVisibility(pictures.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Resource 0 is passed to the superclass because getView inflates its own row layout.
	 */
	private class PictureAdapter extends ArrayAdapter<Picture> {

		private LayoutInflater inflater;

		public PictureAdapter(Context context, List<Picture> values) {
			super(context, 0, values);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// A recycled view is reused, and a new row is inflated only when none is given; the
			// image is decoded from its file at a size sampled for 200 by 200 each time a cell is
			// shown.
			if (v == null) {
				v = inflater.inflate(R.layout.activity_single_picture_row, parent, false);
			}

			((ImageView) v).setImageDrawable(ImageUtils.decodeSampledBitmapFromPath(getItem(position).getImage(), 200, 200, getResources()));

			return v;
		}

		/**
		 * Returns the database id, so the long-click callback receives picture ids.
		 */
		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}
	}
}
