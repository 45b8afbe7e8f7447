/*
 * Marketplace tab screen that lists slots from its view model, shows a count and an empty state,
 * and opens a details screen when a slot is tapped. init creates the view model and adapter,
 * requests a first load, and then observes the list. The sort and filter dialogs call back to
 * reload the list once a choice is made. Each update refreshes the sort label, submits the list,
 * updates the count text and scrolls back to the top shortly afterwards.
 */
package com.melvovio.boost.ui.main.tabs.marketplace;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.marketplace.MarketplaceSortType;
import com.melvovio.boost.ui.main.helpers.BaseCompatTabFragment;
import com.melvovio.boost.ui.main.tabs.marketplace.details.MarketPlaceDetailsActivity;
import com.melvovio.boost.ui.main.tabs.marketplace.dialogs.MarketPlaceFilterDialog;
import com.melvovio.boost.ui.main.tabs.marketplace.dialogs.MarketPlaceSortingDialog;

import java.util.Locale;

public class MarketPlaceFragment extends BaseCompatTabFragment {
    @BindView(R.id.tv_sort_type)
    TextView tvSortType;

    @BindView(R.id.tv_filter_description)
    TextView tvFilterDescription;

    @BindView(R.id.list)
    RecyclerView rvList;

    @BindView(R.id.empty)
    LinearLayout llEmpty;

    private MarketPlaceViewModel model;
    private SlotsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_marketplace;
    }

    @Override
    protected void init() {
        model = new ViewModelProvider(this).get(MarketPlaceViewModel.class);

        adapter = new SlotsAdapter();
        adapter.setOnItemClick(slot -> {
            Intent intent = new Intent(getActivity(), MarketPlaceDetailsActivity.class);
            // The details screen receives the slot id under the extra key "id".
            intent.putExtra("id", slot.getId());
            startActivity(intent);
        });
        rvList.setAdapter(adapter);

        model.updateList();

        model.getListData().observe(this, slots -> {
            // Updates that arrive after the fragment is detached are dropped, because getString
            // needs an attached fragment.
            if (!isAdded()) {
                return;
            }
            tvSortType.setText(MarketplaceSortType.getDescription());

            adapter.submitList(slots);

            // One slot uses the singular string, and any other count such as 3 is formatted into
            // the plural template; a count of 0 also shows the empty layout.
            int size = slots.size();
            llEmpty.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            if (size == 1) {
                tvFilterDescription.setText(R.string.found_1_slot);
            } else {
                tvFilterDescription.setText(String.format(Locale.ENGLISH, getString(R.string.found_d_slots), size));
            }

            // The scroll runs 200 ms later on the main thread, after submitList has had time to
            // apply its background diff.
            new Handler().postDelayed(() -> {
                rvList.smoothScrollToPosition(0);
            }, 200);
        });
    }


    @OnClick(R.id.ll_sorting)
    public void sorting() {
        new MarketPlaceSortingDialog(getContext(), () -> {
            model.updateList();
        });
    }

    @OnClick(R.id.ll_filter)
    public void filter() {
        new MarketPlaceFilterDialog(getContext(), () -> {
            model.updateList();
        });
    }
}
