/*
 * RecyclerView holder base that binds ButterKnife fields and applies Font.setFont once, when
 * constructed, leaving bind to fill in each item's data.
 */
package com.melvovio.boost.ui.main.helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.melvovio.boost.helpers.Font;

public abstract class BaseListHolder<T> extends RecyclerView.ViewHolder {

    public BaseListHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        Font.setFont(itemView, itemView.getContext());
    }

    public abstract void bind(T data);
}
