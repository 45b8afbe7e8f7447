/*
 * Wires the marketplace fragment's views and click handlers by id, and undoes the wiring on
 * unbind. Four fields are looked up as typed views, and each lookup throws if the view is missing
 * or has the wrong type. The sorting and filter rows get debouncing click listeners that call the
 * fragment's sorting and filter methods. The clicked views are kept so that unbind can remove
 * their listeners; unbind clears both fields and listeners, and it throws if called a second time.
 */
package com.melvovio.boost.ui.main.tabs.marketplace;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class MarketPlaceFragment_ViewBinding implements Unbinder {
  private MarketPlaceFragment target;

  /**
   * Kept only so unbind can detach the sorting listener.
   */
  private View viewLlSorting;

  private View viewLlFilter;

  public MarketPlaceFragment_ViewBinding(final MarketPlaceFragment target, View source) {
    this.target = target;

    target.tvSortType = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tvSortType'", TextView.class);
    target.tvFilterDescription = Utils.findRequiredViewAsType(source, R.id.tv_filter_description, "field 'tvFilterDescription'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.list, "field 'rvList'", RecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'llEmpty'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_sorting, "method 'sorting'");
    viewLlSorting = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sorting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter, "method 'filter'");
    viewLlFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.filter();
      }
    });
  }

  @Override
  public void unbind() {
    MarketPlaceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSortType = null;
    target.tvFilterDescription = null;
    target.rvList = null;
    target.llEmpty = null;

    // Removing the listeners stops the views from still calling into the fragment after unbind.
    viewLlSorting.setOnClickListener(null);
    viewLlSorting = null;
    viewLlFilter.setOnClickListener(null);
    viewLlFilter = null;
  }
}
