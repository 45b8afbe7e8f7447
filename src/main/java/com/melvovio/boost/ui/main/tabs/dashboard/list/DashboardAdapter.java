/*
 * Dashboard list adapter that shows schedule slot rows grouped under sticky date headers. It gives
 * the base list adapter the row layout and a holder factory, and Holder.bind fills each row from
 * its item. The sticky header decoration asks getHeaderId for each position, then creates and
 * binds a header view that shows the item's header string resource. The diff callback matches rows
 * by id and compares every displayed field plus both header fields, so a change to any of them
 * rebinds the row.
 */
package com.melvovio.boost.ui.main.tabs.dashboard.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.melvovio.boost.R;
import com.melvovio.boost.ui.main.helpers.BaseListAdapter;
import com.melvovio.boost.ui.main.helpers.BaseListHolder;

public class DashboardAdapter extends BaseListAdapter<DashboardListItem, DashboardAdapter.Holder>
        implements StickyHeaderAdapter<DashboardAdapter.HeaderHolder> {
    /**
     * Rows are the same item when their ids match; equal contents mean the row needs no rebind.
     */
    private static final DiffUtil.ItemCallback<DashboardListItem> DIFF = new DiffUtil.ItemCallback<DashboardListItem>() {
        @Override
        public boolean areItemsTheSame(DashboardListItem oldSlot, DashboardListItem newSlot) {
            return oldSlot.id == newSlot.id;
        }

        @Override
        public boolean areContentsTheSame(DashboardListItem oldSlot, DashboardListItem newSlot) {
            // Strings compare with TextUtils.equals, so two nulls count as equal; headerName is an
            // int resource id, so == compares ids rather than text.
            return oldSlot.isVisibleSlot == newSlot.isVisibleSlot
                    && TextUtils.equals(oldSlot.slot, newSlot.slot)
                    && TextUtils.equals(oldSlot.name, newSlot.name)
                    && TextUtils.equals(oldSlot.date, newSlot.date)
                    && oldSlot.isDeputy == newSlot.isDeputy
                    && TextUtils.equals(oldSlot.acts, newSlot.acts)
                    && oldSlot.headerId == newSlot.headerId
                    && oldSlot.headerName == newSlot.headerName;
        }
    };

    public DashboardAdapter() {
        super(DIFF);
    }


    /**
     * Adjacent rows that return the same headerId share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).headerId;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tvText;

        HeaderHolder(View itemView) {
            super(itemView);

            tvText = itemView.findViewById(R.id.tv_text);
        }
    }

    @Override
    public DashboardAdapter.HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_schedule_date, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        // headerName holds a string resource id, so the int overload of setText resolves it to
        // text.
        viewholder.tvText.setText(getItem(position).headerName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_schedule_slot;
    }

    @Override
    protected Holder getHolder(View view) {
        return new Holder(view);
    }

    public static class Holder extends BaseListHolder<DashboardListItem> {
        @BindView(R.id.slot)
        TextView tvSlot;

        @BindView(R.id.name)
        TextView tvName;

        @BindView(R.id.date)
        TextView tvDate;

        @BindView(R.id.slot_view)
        LinearLayout slotView;

        @BindView(R.id.act)
        TextView tvAct;

        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(DashboardListItem item) {

            // Hidden slot labels use GONE and collapse their space. Text is set only when the
            // label is shown, so a recycled hidden row keeps its old text out of sight.
            tvSlot.setVisibility(item.isVisibleSlot ? View.VISIBLE : View.GONE);


            if (item.isVisibleSlot) {
                tvSlot.setText(item.slot);
            }

            tvName.setText(item.name);

            // Only a null date hides the field; an empty string still shows it.
            tvDate.setVisibility(item.date == null ? View.GONE : View.VISIBLE);
            if (item.date != null)
                tvDate.setText(item.date);

            // Both branches set a background, so a recycled row never keeps the other style.
            if (item.isDeputy) {
                slotView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.deputy_color));
            } else {
                slotView.setBackgroundResource(R.drawable.sl_slot_row);
            }

            tvAct.setText(item.acts);
        }
    }
}
