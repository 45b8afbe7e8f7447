/*
 * Lets the user pick the marketplace sort field with a radio group and flip the ascending or
 * descending order with a button. Both choices are stored through PreferenceUtil and reported
 * through the callback. Flipping the order keeps the dialog open and shows a toast, while choosing
 * a field closes it.
 */
package com.melvovio.boost.ui.main.tabs.marketplace.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.enitities.marketplace.MarketplaceSortType;

public class MarketPlaceSortingDialog extends Dialog {
    private Callback callback;

    public MarketPlaceSortingDialog(Context context, Callback callback) {
        super(context);

        this.callback = callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_marketplace_sort);

        initViews();

        show();
    }

    private void initViews() {
        findViewById(R.id.ib_close).setOnClickListener(view -> dismiss());
        findViewById(R.id.ib_sort).setOnClickListener(view -> {
            // The preference is flipped first, so the icon, the callback and the toast all read
            // the new order.
            PreferenceUtil.changeMarketplaceSortOrderAsc();
            showSortIcon();
            callback.onUpdate();
            String message = "Sorted in" + (PreferenceUtil.isMarketplaceSortOrderAsc() ? " ascending " : " descending ") + "order";
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        });

        // Unknown values select distance.
        int sortType = PreferenceUtil.getMarketplaceSortType();
        int sortTypeId = R.id.rb_by_distance;
        // The stored type's radio is checked before the change listener is attached, so restoring
        // it neither writes it back nor dismisses.
        switch (sortType) {
            case MarketplaceSortType.DATE:
                sortTypeId = R.id.rb_by_date;
                break;
            case MarketplaceSortType.APPLIED:
                sortTypeId = R.id.rb_by_applied_status;
                break;
        }

        ((RadioButton) findViewById(sortTypeId)).setChecked(true);
        ((RadioGroup) findViewById(R.id.rg_sort_type)).setOnCheckedChangeListener((group, checkedId) -> selectSortType(checkedId));

        showSortIcon();
    }

    private void showSortIcon() {
        // A descending order mirrors the sort icon vertically with scaleY -1.
        float scale = PreferenceUtil.isMarketplaceSortOrderAsc() ? 1f : -1f;
        findViewById(R.id.ib_sort).setScaleY(scale);
    }

    private void selectSortType(int checkedId) {
        // Any unrecognised radio id stores DISTANCE.
        int type = MarketplaceSortType.DISTANCE;
        if (checkedId == R.id.rb_by_date) {
            type = MarketplaceSortType.DATE;
        } else if (checkedId == R.id.rb_by_applied_status) {
            type = MarketplaceSortType.APPLIED;
        }

        PreferenceUtil.setMarketplaceSortType(type);
        callback.onUpdate();
        // The dialog closes right after a field is chosen and reported.
        dismiss();
    }

    public interface Callback {
        void onUpdate();
    }
}
