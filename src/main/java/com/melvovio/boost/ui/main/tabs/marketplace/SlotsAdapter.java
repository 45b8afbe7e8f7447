/*
 * Adapter for the marketplace list that diffs slot rows and formats each slot into a card. At
 * construction it records the bounds of the current day so that today's slots can be highlighted.
 * On each submitList it reads the threshold for the "new" label and rebinds the visible rows if
 * that threshold moved. Holder looks up its views once, and bind fills in salary, hours, type,
 * labels, distance and address before it picks the row background. Clicks go to the listener set
 * with setOnItemClick.
 */
package com.melvovio.boost.ui.main.tabs.marketplace;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Font;
import com.melvovio.boost.helpers.OnItemClick;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SlotsAdapter extends ListAdapter<MarketPlaceSlot, SlotsAdapter.Holder> {
    /**
     * Items match when their ids are equal; contents compare date, distance, applied and creation
     * time by value and compare strings through StringUtil.compareStrings.
     */
    private static final DiffUtil.ItemCallback<MarketPlaceSlot> DIFF = new DiffUtil.ItemCallback<MarketPlaceSlot>() {
        @Override
        public boolean areItemsTheSame(MarketPlaceSlot oldSlot, MarketPlaceSlot newSlot) {
            return oldSlot.getId().equals(newSlot.getId());
        }

        @Override
        public boolean areContentsTheSame(MarketPlaceSlot oldSlot, MarketPlaceSlot newSlot) {
            return oldSlot.date == newSlot.date &&
                    StringUtil.compareStrings(oldSlot.time, newSlot.time) &&
                    StringUtil.compareStrings(oldSlot.productName, newSlot.productName) &&
                    oldSlot.distance == newSlot.distance &&
                    StringUtil.compareStrings(oldSlot.city, newSlot.city) &&
                    StringUtil.compareStrings(oldSlot.zip, newSlot.zip) &&
                    StringUtil.compareStrings(oldSlot.street, newSlot.street) &&
                    StringUtil.compareStrings(oldSlot.salaryPerHour, newSlot.salaryPerHour) &&
                    oldSlot.applied == newSlot.applied &&
                    oldSlot.timestampCreated == newSlot.timestampCreated;
        }
    };

    private OnItemClick<MarketPlaceSlot> onItemClick;
    /**
     * Creation time from which a slot counts as new. It stays 0 until the first submitList, so the
     * first non-zero threshold triggers a full rebind.
     */
    private long timestampNewStatus;

    /**
     * Start of today at local midnight and start of tomorrow, fixed when the adapter is
     * constructed.
     */
    private long timeTodayStart;
    private long timeTodayEnd;

    SlotsAdapter() {
        super(DIFF);

        // Bounds of the current day, used to highlight today's slots
        Calendar calendar = Calendar.getInstance();
        // Clearing every field below the day gives midnight: an adapter built at 14:35 gets a
        // range from 00:00 today to 00:00 tomorrow, with the end exclusive.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        timeTodayStart = calendar.getTimeInMillis();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the end lands on the next
        // midnight.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        timeTodayEnd = calendar.getTimeInMillis();
    }

    public void setOnItemClick(OnItemClick<MarketPlaceSlot> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_marketplace_slot, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(getItem(position));
        // The position is read when the click happens, so the listener receives the item that
        // currently sits at that row, not the one bound first.
        holder.itemView.setOnClickListener(v -> onItemClick.onClick(getItem(holder.getAdapterPosition())));
    }

    @Override
    public void submitList(List<MarketPlaceSlot> list) {
        // The threshold is read after submitting. When it has moved, the shown rows are rebound,
        // since rows the diff leaves unchanged would keep the label of the previous threshold.
        super.submitList(list);
        long threshold = MarketPlaceSlot.getTimestampNewStatus();
        // For example, a threshold that moves from 1000 to 2000 rebinds every row, so a slot
        // created at 1500 loses its "new" label.
        if (threshold != timestampNewStatus) notifyItemRangeChanged(0, getItemCount());
        timestampNewStatus = threshold;
    }

    class Holder extends RecyclerView.ViewHolder {
        private LinearLayout llRoot;

        private TextView tvDate;
        private TextView tvSalary;
        private TextView tvWorkHours;
        private TextView tvType;
        private TextView tvLabelNew;
        private ImageView ivLabelApplied;
        private TextView tvName;
        private TextView tvDistance;
        private TextView tvLocation;

        Holder(View itemView) {
            super(itemView);
            // Font.setFont is applied to the row once per holder, when the holder is created.
            Font.setFont(itemView, itemView.getContext());

            llRoot = itemView.findViewById(R.id.ll_root);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvSalary = itemView.findViewById(R.id.tv_salary);
            tvWorkHours = itemView.findViewById(R.id.tv_work_hours);
            tvType = itemView.findViewById(R.id.tv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLabelNew = itemView.findViewById(R.id.tv_label_new);
            ivLabelApplied = itemView.findViewById(R.id.iv_label_applied);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvLocation = itemView.findViewById(R.id.tv_location);
        }

        void bind(MarketPlaceSlot slot) {
            tvDate.setText(StringUtil.formatSlotDate(slot.date));
            // Salary shows only when it is non-empty, with the currency suffix added, so 25
            // becomes "25 CHF/hour".
            if (slot.salaryPerHour != null && !slot.salaryPerHour.isEmpty()) {
                tvSalary.setVisibility(View.VISIBLE);
                tvSalary.setText(slot.salaryPerHour + " CHF/hour");
            } else {
                tvSalary.setVisibility(View.GONE);
            }
            // The time range takes priority, and "00:00-00:00" counts as no range. In that case
            // the hours count is used instead, and the field hides when neither is set.
            if (!TextUtils.isEmpty(slot.time) && !slot.time.equals("00:00-00:00")) {
                tvWorkHours.setVisibility(View.VISIBLE);
                tvWorkHours.setText(slot.time);
            } else if (!TextUtils.isEmpty(slot.hours)) {
                tvWorkHours.setVisibility(View.VISIBLE);
                tvWorkHours.setText(itemView.getContext().getString(R.string.NumberOfHours, slot.hours));
            } else {
                tvWorkHours.setVisibility(View.GONE);
            }
            // Type 1 shows promotion, any other positive type shows merchandising, and 0 or below
            // hides the label.
            if (slot.type > 0) {
                tvType.setVisibility(View.VISIBLE);
                tvType.setText(slot.type == 1 ? R.string.promotion_title : R.string.merchandising_title);
            } else {
                tvType.setVisibility(View.GONE);
            }
            // A slot is new when it was created at or after the threshold: with a threshold of
            // 2000, slots created at 2000 and 2500 are marked, but one created at 1999 is not.
            tvLabelNew.setVisibility(slot.timestampCreated >= timestampNewStatus ? View.VISIBLE : View.GONE);
            ivLabelApplied.setVisibility(slot.applied ? View.VISIBLE : View.GONE);
            tvName.setText(slot.productName);
            // Distance prints with two decimals in English format, so 3.456 becomes "3.46 km.".
            tvDistance.setText(String.format(Locale.ENGLISH, "%.2f km.", slot.distance));
            // The address joins city, zip and street, in that order, separated by commas.
            tvLocation.setText(String.format(Locale.ENGLISH, "%s, %s, %s", slot.city, slot.zip, slot.street));


            llRoot.setBackgroundResource(R.drawable.sl_slot_row_applied);
            // Applied takes priority over today. A slot counts as today when its date falls in
            // [start, end), so a slot at 23:59 today is highlighted but one at 00:00 tomorrow is
            // not.
            if (slot.applied) {
                llRoot.setBackgroundResource(R.drawable.sl_slot_row_applied);
            } else if (slot.date >= timeTodayStart && slot.date < timeTodayEnd) {
                llRoot.setBackgroundResource(R.drawable.sl_slot_row_today);
            } else {
                llRoot.setBackgroundResource(R.drawable.sl_slot_row);
            }
        }
    }
}
