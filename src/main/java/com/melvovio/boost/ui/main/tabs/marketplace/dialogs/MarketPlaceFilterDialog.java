/*
 * Lets the user set four marketplace filters (maximum distance, newest only, applied status and
 * type) from one list of headings and radio rows. Each tap on a row writes its preference at once
 * through PreferenceUtil, marks the dialog as changed, and rebuilds the whole list from
 * preferences. Because of this, the checked marks always mirror the stored values. On closing, the
 * callback is told once if anything was tapped. The constructor builds and shows the dialog, so
 * creating an instance is enough to open it.
 */
package com.melvovio.boost.ui.main.tabs.marketplace.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.OnItemClick;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.enitities.marketplace.MarketplaceAppliedStatus;
import com.melvovio.boost.helpers.enitities.marketplace.MarketplaceType;

import java.util.ArrayList;

public class MarketPlaceFilterDialog extends Dialog {
    private Adapter adapter;
    private Callback callback;

    /**
     * Set by select and read by the cancel and dismiss listeners to decide whether onUpdate fires.
     */
    private boolean hasChanges;

    public MarketPlaceFilterDialog(Context context, Callback callback) {
        super(context);

        this.callback = callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_list);

        initViews();

        show();
    }

    private void initViews() {
        findViewById(R.id.ib_close).setOnClickListener(view -> dismiss());
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(R.drawable.ic_filter);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.filter);

        adapter = new Adapter();
        // Every cell click is routed to select, including headings, which select ignores.
        adapter.onItemClick = this::select;
        ((RecyclerView) findViewById(R.id.rv_list)).setAdapter(adapter);

        // The initial checked marks come from the stored preferences.
        reloadList();

        // onUpdate fires once, and only if at least one row was tapped while open. A cancel is
        // followed by the dismiss, so it clears hasChanges after reporting.
        setOnCancelListener(dialogInterface -> {
            if (hasChanges) {
                callback.onUpdate();
                hasChanges = false;
            }
        });
        setOnDismissListener(dialogInterface -> {
            if (hasChanges) {
                callback.onUpdate();
            }
        });
    }

    private void select(Item item) {
        // Headings are not selectable: tapping one writes nothing and does not set hasChanges.
        if (!item.isRow()) return;
        // The switch is on the heading, because the same "all" string appears under three headings
        // and the title alone would be ambiguous.
        switch (item.parentTitle) {
            case R.string.type:
                // Any other title falls back to ALL.
                int typeId = MarketplaceType.ALL;
                switch (item.title) {
                    case R.string.promotion_title:
                        typeId = MarketplaceType.PROMOTION;
                        break;
                    case R.string.merchandising_title:
                        typeId = MarketplaceType.MERCHANDISING;
                        break;
                }
                PreferenceUtil.setMarketplaceType(typeId);
                break;
            case R.string.Distance:
                // 10 covers the 10 km row and any unlisted title. For example, tapping the 50 km
                // row stores 50.
                int distance = 10;
                switch (item.title) {
                    case R.string._20_km:
                        distance = 20;
                        break;
                    case R.string._30_km:
                        distance = 30;
                        break;
                    case R.string._40_km:
                        distance = 40;
                        break;
                    case R.string._50_km:
                        distance = 50;
                        break;
                    case R.string._60_km:
                        distance = 60;
                        break;
                    case R.string._70_km:
                        distance = 70;
                        break;
                    case R.string._80_km:
                        distance = 80;
                        break;
                }
                PreferenceUtil.setMarketplaceMaxDistance(distance);
                break;
            case R.string.Time:
                // Any row other than "newest", including "all", stores false.
                PreferenceUtil.setMarketplaceOnlyNew(item.title == R.string.newest);
                break;
            case R.string.apply_status:
                // The "all" row and any unknown title store ALL.
                int status = MarketplaceAppliedStatus.ALL;
                switch (item.title) {
                    case R.string.applied:
                        status = MarketplaceAppliedStatus.APPLIED;
                        break;
                    case R.string.not_applied:
                        status = MarketplaceAppliedStatus.NOT_APPLIED;
                        break;
                }
                PreferenceUtil.setMarketplaceAppliedStatus(status);
                break;
        }
        // This is set even when the already checked row is tapped again, so reselecting the
        // current value still triggers onUpdate on close.
        hasChanges = true;
        reloadList();
    }

    /**
     * Headings appear in a fixed order: distance, time, applied status, type. A stored distance
     * outside 10, 20 … 80 leaves no distance row checked.
     */
    private void reloadList() {
        ArrayList<Item> list = new ArrayList<>();

        int maxDistance = PreferenceUtil.getMarketplaceMaxDistance();
        list.add(Item.title(R.string.Distance));
        list.add(Item.row(R.string.Distance, R.string._10_km, maxDistance == 10));
        list.add(Item.row(R.string.Distance, R.string._20_km, maxDistance == 20));
        list.add(Item.row(R.string.Distance, R.string._30_km, maxDistance == 30));
        list.add(Item.row(R.string.Distance, R.string._40_km, maxDistance == 40));
        list.add(Item.row(R.string.Distance, R.string._50_km, maxDistance == 50));
        list.add(Item.row(R.string.Distance, R.string._60_km, maxDistance == 60));
        list.add(Item.row(R.string.Distance, R.string._70_km, maxDistance == 70));
        list.add(Item.row(R.string.Distance, R.string._80_km, maxDistance == 80));

        boolean onlyNew = PreferenceUtil.isMarketplaceOnlyNew();
        list.add(Item.title(R.string.Time));
        list.add(Item.row(R.string.Time, R.string.all, !onlyNew));
        list.add(Item.row(R.string.Time, R.string.newest, onlyNew));

        int status = PreferenceUtil.getMarketplaceAppliedStatus();
        list.add(Item.title(R.string.apply_status));
        list.add(Item.row(R.string.apply_status, R.string.all, status == MarketplaceAppliedStatus.ALL));
        list.add(Item.row(R.string.apply_status, R.string.applied, status == MarketplaceAppliedStatus.APPLIED));
        list.add(Item.row(R.string.apply_status, R.string.not_applied, status == MarketplaceAppliedStatus.NOT_APPLIED));

        int type = PreferenceUtil.getMarketplaceType();
        list.add(Item.title(R.string.type));
        list.add(Item.row(R.string.type, R.string.all, type == MarketplaceType.ALL));
        list.add(Item.row(R.string.type, R.string.promotion_title, type == MarketplaceType.PROMOTION));
        list.add(Item.row(R.string.type, R.string.merchandising_title, type == MarketplaceType.MERCHANDISING));

        // ListAdapter diffs the new list against the previous one, so only rows whose checked flag
        // changed are rebound.
        adapter.submitList(list);
    }

    /**
     * One list entry, either a heading or a row. The layout id tells them apart and also serves as
     * the RecyclerView view type.
     */
    private static class Item {
        @LayoutRes
        int id;
        @StringRes
        int parentTitle;
        @StringRes
        int title;
        boolean checked;

        public boolean isRow() {
            return id == R.layout.cell_dialog_list_row;
        }

        public static Item title(@StringRes int title) {
            Item item = new Item();
            item.id = R.layout.cell_dialog_list_title;
            // A heading is its own parent, so its (parent, title) key cannot clash with a row's
            // key in the diff.
            item.parentTitle = title;
            item.title = title;
            return item;
        }

        public static Item row(int parent, @StringRes int title, boolean checked) {
            Item item = new Item();
            item.id = R.layout.cell_dialog_list_row;
            item.parentTitle = parent;
            item.title = title;
            item.checked = checked;
            return item;
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        public Holder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    private class Adapter extends ListAdapter<Item, Holder> {
        OnItemClick<Item> onItemClick;

        protected Adapter() {
            super(new DiffUtil.ItemCallback<Item>() {
                @Override
                public boolean areItemsTheSame(@NonNull Item oldItem, @NonNull Item newItem) {
                    // Identity is the (heading, title) pair, because "all" repeats under several
                    // headings.
                    return oldItem.title == newItem.title && oldItem.parentTitle == newItem.parentTitle;
                }

                @Override
                public boolean areContentsTheSame(@NonNull Item oldItem, @NonNull Item newItem) {
                    // Only the checked flag can change between rebuilds, so it is the only content
                    // compared.
                    return oldItem.checked == newItem.checked;
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the layout resource as the view type lets onCreateViewHolder inflate
            // viewType directly.
            return getItem(position).id;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item item = getItem(position);
            holder.tvTitle.setText(item.title);
            if (item.isRow()) {
                // Only rows show a radio icon; heading cells leave ivIcon untouched.
                holder.ivIcon.setImageResource(item.checked ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);
            }
            // The position is looked up at click time, not bind time, so the item passed is the
            // one currently at that cell.
            holder.itemView.setOnClickListener(view -> onItemClick.onClick(getItem(holder.getAdapterPosition())));
        }
    }

    public interface Callback {
        void onUpdate();
    }
}
