package com.melvovio.boost.ui.main.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.melvovio.boost.helpers.OnItemClick;

/**
 * ListAdapter base that inflates one layout per row and hands the view to a holder the subclass
 * creates.
 */
public abstract class BaseListAdapter<T, H extends BaseListHolder<T>>
        extends ListAdapter<T, H> {

    private OnItemClick<T> onItemClick;

    protected abstract int getLayoutId();

    protected abstract H getHolder(View v);

    protected BaseListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    public void setOnItemClick(OnItemClick<T> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return getHolder(v);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {

        // The click handler is installed at bind time, so a listener set later applies only to
        // rows bound after that.
        if(this.onItemClick != null)
           holder.itemView.setOnClickListener(v -> this.onItemClick.onClick(this.getItem(position)));

        holder.bind(getItem(position));
    }
}
