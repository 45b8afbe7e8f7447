/*
 * Holds the marketplace slot list for the screen and merges two triggers into one observable list.
 * Each updateList call reads the slot list on a worker and posts it to an internal value, which
 * the mediator forwards to observers. The manager's loading flag starts another reload whenever it
 * turns false.
 */
package com.melvovio.boost.ui.main.tabs.marketplace;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvovio.boost.helpers.WorkerHelper;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.helpers.managers.MarketPlaceManager;

import java.util.List;

public class MarketPlaceViewModel extends ViewModel {
    private static final String TAG = MarketPlaceViewModel.class.getName();

    private MutableLiveData<List<MarketPlaceSlot>> dbData;
    private MediatorLiveData<List<MarketPlaceSlot>> listData;

    public MarketPlaceViewModel() {
        listData = new MediatorLiveData<>();
        dbData = new MutableLiveData<>();

        listData.addSource(dbData, slots -> {
            listData.setValue(slots);
        });

        // Reload from the database once the manager has finished loading
        listData.addSource(MarketPlaceManager.getManager().loaderData, isLoading -> {
            if (!isLoading) {
                updateList();
            }
        });
    }

    public LiveData<List<MarketPlaceSlot>> getListData() {
        return listData;
    }

    /**
     * postValue is required because the read runs off the main thread; several quick posts can
     * collapse into the last value.
     */
    public void updateList() {
        WorkerHelper.doTask(() -> {
            dbData.postValue(MarketPlaceSlot.getList());
        });
    }
}
