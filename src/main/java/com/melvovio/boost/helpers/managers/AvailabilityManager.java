/*
 * Singleton that tracks whether a user availability request is in flight. update sets loaderData
 * to true, calls GetUserAvailability, and sets loaderData back to false in the callback, so
 * observers can show a loader in the meantime.
 */
package com.melvovio.boost.helpers.managers;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.melvovio.boost.helpers.request.GetUserAvailability;

public class AvailabilityManager {

    private static AvailabilityManager manager;

    public static AvailabilityManager getManager() {
        if (manager == null) {
            manager = new AvailabilityManager();
        }
        return manager;
    }

    public MutableLiveData<Boolean> loaderData;

    private AvailabilityManager() {
        loaderData = new MutableLiveData<>();
        // Starts at false, so observers see no loading before the first update.
        loaderData.setValue(false);
    }

    public void update(Activity activity) {
        // set loader true
        loaderData.setValue(true);

        // get data
        GetUserAvailability.get(activity, () ->
                // set loader false
                loaderData.setValue(false)
        );
    }
}
