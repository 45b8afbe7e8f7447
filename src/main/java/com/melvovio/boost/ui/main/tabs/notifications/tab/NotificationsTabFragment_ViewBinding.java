/*
 * Finds the notification tab's list, sort description and filter description views by id and
 * assigns them to its fields. It also sets click listeners on the sorting and filter rows that
 * call the fragment's sorting and filter methods. The two row views are kept so unbind can remove
 * their listeners. unbind clears the target first, so a second call throws IllegalStateException.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class NotificationsTabFragment_ViewBinding implements Unbinder {
  private NotificationsTabFragment target;

  /**
   * Held only so that unbind can detach the click listener from the sorting row.
   */
  private View viewLlSorting;

  private View viewLlFilter;

  public NotificationsTabFragment_ViewBinding(final NotificationsTabFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.list, "field 'rvList'", RecyclerView.class);
    target.tvSortType = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tvSortType'", TextView.class);
    target.tvFilterDescription = Utils.findRequiredViewAsType(source, R.id.tv_filter_description, "field 'tvFilterDescription'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_sorting, "method 'sorting'");
    viewLlSorting = view;
    // Debounced, so rapid repeated taps are not each delivered as a separate call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sorting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter, "method 'filter'");
    viewLlFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filter();
      }
    });
  }

  @Override
  public void unbind() {
    NotificationsTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment no longer holds the views after unbinding.
    target.rvList = null;
    target.tvSortType = null;
    target.tvFilterDescription = null;

    // Removing the listeners leaves the row views without references back to the fragment.
    viewLlSorting.setOnClickListener(null);
    viewLlSorting = null;
    viewLlFilter.setOnClickListener(null);
    viewLlFilter = null;
  }
}
