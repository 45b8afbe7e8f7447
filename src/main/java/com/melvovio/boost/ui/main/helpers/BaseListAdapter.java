package com.melvovio.boost.ui.main.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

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
        // rows bound after that. The position is read at click time, since a moved row keeps its
        // bound position; a row on its way out has none and ignores the click.
        if(this.onItemClick != null)
           holder.itemView.setOnClickListener(v -> {
               int current = holder.getAdapterPosition();
               if (current != RecyclerView.NO_POSITION) this.onItemClick.onClick(this.getItem(current));
           });

        holder.bind(getItem(position));
    }
}
