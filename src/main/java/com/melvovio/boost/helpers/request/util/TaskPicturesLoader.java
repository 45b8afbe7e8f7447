/*
 * Starts the picture-list request for a task and ignores the outcome. Both callbacks are empty, so
 * a failure gives no feedback from here.
 */
package com.melvovio.boost.helpers.request.util;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.GetPictureListRequest;

public class TaskPicturesLoader {
    public static void loadPictures(Activity activity, Task task){
        GetPictureListRequest.getImageList(activity, task, new GetPictureListRequest.GetPictureListListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }
}
