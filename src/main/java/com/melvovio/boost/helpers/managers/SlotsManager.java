/*
 * Singleton that refreshes today's planning and exposes the loading state through loaderData.
 * updatePlanning sets the flag to true, starts GetTodayPlanningRequest, and clears the flag in
 * both the error and completion callbacks. Each outcome is written both to the logger and to the
 * log file.
 */
package com.melvovio.boost.helpers.managers;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.request.GetPlanningRequest;
import com.melvovio.boost.helpers.request.GetTodayPlanningRequest;

public class SlotsManager {

    private static final String TAG = SlotsManager.class.getName();
    private static SlotsManager manager;

    public static SlotsManager getManager() {
        if (manager == null) {
            manager = new SlotsManager();
        }
        return manager;
    }

    public MutableLiveData<Boolean> loaderData;
    /**
     * True only until the first updatePlanning call in the process, which passes it on to the
     * request.
     */
    private boolean firstLaunch;

    private SlotsManager() {
        firstLaunch = true;
        loaderData = new MutableLiveData<>();
        loaderData.setValue(false);
    }

    public void updatePlanning(Activity activity) {
        // set loader true
        loaderData.setValue(true);
        Logger.writeLogToFile("refreshPlanning start");
        GetTodayPlanningRequest.getPlanning(activity, new GetPlanningRequest.PlanningListener() {
            @Override
            public void onError() {
                // set loader false
                loaderData.setValue(false);
                Logger.log(Logger.Type.ERROR, TAG, "refreshPlanning onError");
                Logger.writeLogToFile("refreshPlanning onError");
            }

            @Override
            public void onComplete() {
                // set loader false
                loaderData.setValue(false);
                Logger.log(Logger.Type.INFO, TAG, "refreshPlanning onComplete");
                Logger.writeLogToFile("refreshPlanning onComplete");
            }
        }, firstLaunch);
        // Cleared right after the request starts, not in its callbacks, so every later call passes
        // false even if the first request fails.
        firstLaunch = false;
    }
}
