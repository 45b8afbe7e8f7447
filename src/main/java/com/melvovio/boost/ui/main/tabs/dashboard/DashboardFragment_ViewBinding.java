/*
 * Connects DashboardFragment to its layout: the constructor finds the required views by id,
 * assigns them to the fragment's fields, and wires the telephone view's click to makeCall. unbind
 * reverses this, clearing the fields and the listener.
 */
package com.melvovio.boost.ui.main.tabs.dashboard;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  private View viewTelephone;

  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'llEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.telephone, "method 'makeCall'");
    viewTelephone = view;
    // A debouncing listener, so rapid repeated taps do not open several call dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makeCall();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    // A second unbind fails here, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.llEmpty = null;

    viewTelephone.setOnClickListener(null);
    viewTelephone = null;
  }
}
