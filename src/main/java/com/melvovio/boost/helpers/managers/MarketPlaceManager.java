/*
 * Singleton that exposes whether the marketplace slots request is running. update sets loaderData
 * to true and starts GetMarketplaceSlotsRequest. The success and error callbacks both set
 * loaderData back to false, so the loader clears whatever the outcome.
 */
package com.melvovio.boost.helpers.managers;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melvovio.boost.helpers.request.marketplace.GetMarketplaceSlotsRequest;

public class MarketPlaceManager {

    private static MarketPlaceManager manager;

    public static MarketPlaceManager getManager() {
        if (manager == null) {
            manager = new MarketPlaceManager();
        }
        return manager;
    }

    public MutableLiveData<Boolean> loaderData;

    private MarketPlaceManager() {
        loaderData = new MutableLiveData<>();
        loaderData.setValue(false);
    }

    public void update(Activity activity) {
        // set loader true
        loaderData.setValue(true);

        // The activity is passed straight to the request; this manager keeps no reference to it.
        GetMarketplaceSlotsRequest.getMarketplaceSlots(activity, new GetMarketplaceSlotsRequest.MarketPlaceListener() {
            @Override
            public void onSuccess() {
                Log.d("marketplace_debug", "MainActivity onSuccess");
                loaderData.setValue(false);
            }

            @Override
            public void onError() {
                Log.d("marketplace_debug", "MainActivity onError");
                loaderData.setValue(false);
            }
        });
    }
}
