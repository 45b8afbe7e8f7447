/*
 * Binds the five row views of a dashboard list holder by resource id when it is constructed, and
 * clears them on unbind. Each lookup throws if the view is missing or has the wrong type, naming
 * the field in the message. Unbind can succeed only once, because a second call finds the target
 * already cleared and throws.
 */
package com.melvovio.boost.ui.main.tabs.dashboard.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class DashboardAdapter$Holder_ViewBinding implements Unbinder {
  private DashboardAdapter.Holder target;

  public DashboardAdapter$Holder_ViewBinding(DashboardAdapter.Holder target, View source) {
    this.target = target;

    target.tvSlot = Utils.findRequiredViewAsType(source, R.id.slot, "field 'tvSlot'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'tvDate'", TextView.class);
    target.slotView = Utils.findRequiredViewAsType(source, R.id.slot_view, "field 'slotView'", LinearLayout.class);
    target.tvAct = Utils.findRequiredViewAsType(source, R.id.act, "field 'tvAct'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind fail at the null check.
    this.target = null;

    target.tvSlot = null;
    target.tvName = null;
    target.tvDate = null;
    target.slotView = null;
    target.tvAct = null;
  }
}
