/*
 * Lets the user attach a receipt image from the camera or the gallery to an expense being created
 * or edited, then hands it to the submit step. The state lives in `image` and `pictureGuid`: edit
 * mode seeds them from the stored expense. Each new camera or gallery image replaces both with the
 * new path and a fresh random guid. `confirm()` sends them on together with every extra this
 * screen received. The camera file path is returned when the camera is started and must still be
 * held when its result arrives.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;


import com.melvovio.boost.R;
import com.melvovio.boost.helpers.BitmapRotator;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.ImageUtils;
import com.melvovio.boost.helpers.PermissionUtil;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.io.File;
import java.util.UUID;

/**
 * Receipt step after the amount; forwards all extras plus IMAGE (local path, "" for none) and
 * EXPENSEPICTURE_GUID to ExpenseSubmitActivity. In edit mode it starts from the stored image.
 */
public class ExpensePictureActivity extends BaseActivity {

	/**
	 * Request codes that tell the two kinds of result apart in `onActivityResult`.
	 */
	private static final int CODE_CAMERA = 10;
	private static final int CODE_GALLERY = 11;

	private ImageView imageView;
	/**
	 * An empty string means no image; it is never null, so the isEmpty checks need no null test.
	 */
	private String image = "";
	/**
	 * Random UUID string, regenerated for each newly chosen image.
	 */
	private String pictureGuid = "";
	/**
	 * Set when the camera is started and read back when its result comes in.
	 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expense_picture);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		imageView = findViewById(R.id.image);

		// A completed task keeps the stored picture; only the next button stays.
		boolean completed = getIntent().getBooleanExtra("completed", false);
		// Only the two picture buttons are disabled, so a completed task can still move on with
		// the stored image.
		findViewById(R.id.take).setEnabled(!completed);
		findViewById(R.id.choose).setEnabled(!completed);

		if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
			ab.setTitle(R.string.Edit_expense);
			// Only reached when the expense id extra is present; 0 is just the getLongExtra
			// default.
			Expense expense = Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, 0));
			// Null stored fields leave the empty-string defaults in place.
			if (expense.getImage() != null) {
				image = expense.getImage();
			}
			if (expense.getExpensepictureguid() != null) {
				pictureGuid = expense.getExpensepictureguid();
			}
			showImage();
		}
	}

	public void takePicture(View view) {
		if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
			startCamera();
		} else {
			// startCamera is handed to the permission helper to run once the permission request is
			// answered.
			PermissionUtil.request(this, () -> startCamera(), Manifest.permission.CAMERA);
		}
	}

	private void startCamera() {
		cameraPath = FileHelper.startCamera(this, "RECEIPT_", CODE_CAMERA);
	}

	public void choosePicture(View view) {
		FileHelper.choosePicture(this, CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The captured file is passed through BitmapRotator before it is shown.
				BitmapRotator.rotate(cameraPath);
				setImage(cameraPath);
			} else {
				// A cancelled capture deletes the file prepared for the camera and keeps the
				// previous image and guid.
				new File(cameraPath).delete();
			}
		} else if (requestCode == CODE_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The gallery image is copied rather than referenced by its Uri; a null copy leaves
			// the previous image as it was.
			Uri copy = FileHelper.copy(this, data.getData());
			if (copy != null) {
				setImage(copy.getPath());
			}
		}
	}

	private void setImage(String path) {
		image = path;
		// A fresh guid marks the picture as new, so a replaced receipt never carries the old
		// picture's guid.
		pictureGuid = UUID.randomUUID().toString();
		showImage();
	}

	private void showImage() {
		// A missing file leaves the view as it is; otherwise the image is decoded sampled to about
		// 1000 by 1000.
		if (!image.isEmpty() && new File(image).exists()) {
			imageView.setImageDrawable(ImageUtils.decodeSampledBitmapFromPath(image, 1000, 1000, getResources()));
		}
	}

	public void confirm(View view) {
		// A stored image without a guid (e.g. loaded from the server) gets one.
		if (!image.isEmpty() && pictureGuid.isEmpty()) {
			pictureGuid = UUID.randomUUID().toString();
		}

		// Intent.getExtras returns a copy, so the keys added below do not change this activity's
		// own intent.
		Bundle extras = getIntent().getExtras();
		extras.putString(ExpenseContstants.IMAGE, image);
		// The guid travels only with an image: no image sends "" for both IMAGE and
		// EXPENSEPICTURE_GUID.
		extras.putString(ExpenseContstants.EXPENSEPICTURE_GUID, image.isEmpty() ? "" : pictureGuid);
		Intent i = new Intent(this, ExpenseSubmitActivity.class);
		i.putExtras(extras);
		startActivity(i);
	}
}
