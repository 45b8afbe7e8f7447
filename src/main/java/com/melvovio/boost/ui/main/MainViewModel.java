/*
 * Merges the loading flags of the notifications, slots, marketplace and availability managers into
 * one flag for MainActivity's spinner, and reports whether an API token is stored. Each source's
 * observer takes the new value of its own manager. It then reads the latest values of the other
 * three managers and stores the OR of all four.
 */
package com.melvovio.boost.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.melvovio.boost.App;
import com.melvovio.boost.helpers.managers.AvailabilityManager;
import com.melvovio.boost.helpers.managers.MarketPlaceManager;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;
import com.melvovio.boost.helpers.preferences.APIToken;

public class MainViewModel extends ViewModel {

    /**
     * Its sources are observed only while the mediator has an active observer, so the combined
     * value changes only while MainActivity is observing it.
     */
    private MediatorLiveData<Boolean> loaderData = new MediatorLiveData<>();

    public MainViewModel() {
        loaderData.addSource(BoostNotificationsManager.getManager().loaderData, aBoolean -> {
            updateData(aBoolean, SlotsManager.getManager().loaderData.getValue(),
                    MarketPlaceManager.getManager().loaderData.getValue(),
                    AvailabilityManager.getManager().loaderData.getValue());
        });

        loaderData.addSource(SlotsManager.getManager().loaderData, aBoolean -> {
            updateData(BoostNotificationsManager.getManager().loaderData.getValue(), aBoolean,
                    MarketPlaceManager.getManager().loaderData.getValue(),
                    AvailabilityManager.getManager().loaderData.getValue());
        });

        loaderData.addSource(MarketPlaceManager.getManager().loaderData, aBoolean -> {
            updateData(BoostNotificationsManager.getManager().loaderData.getValue(),
                    SlotsManager.getManager().loaderData.getValue(), aBoolean,
                    AvailabilityManager.getManager().loaderData.getValue());
        });

        loaderData.addSource(AvailabilityManager.getManager().loaderData, aBoolean -> {
            updateData(BoostNotificationsManager.getManager().loaderData.getValue(),
                    SlotsManager.getManager().loaderData.getValue(),
                    MarketPlaceManager.getManager().loaderData.getValue(),
                    aBoolean);
        });
    }

    private void updateData(Boolean notificationsLoading, Boolean slotsLoading, Boolean marketPlaceLoading, Boolean availabilityLoading) {
        // Example: notifications false, slots true and the other two false gives true; the result
        // turns false only once all four report false.
        loaderData.setValue(notificationsLoading || slotsLoading || marketPlaceLoading || availabilityLoading);
    }

    public LiveData<Boolean> getLoaderData() {
        return loaderData;
    }

    boolean isAuth() {
        // The user counts as logged in whenever a token is stored, whatever its value.
        return APIToken.getToken(App.getApp()) != null;
    }
}
