/*
 * Finds the six views of one notification row (date, category, project, title, body and chat
 * button) by id and assigns them to the holder's fields, failing if any is missing or of the wrong
 * type. unbind clears the stored target before nulling the fields, so a second unbind call throws
 * IllegalStateException instead of running again.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class NotificationsAdapter$Holder_ViewBinding implements Unbinder {
  private NotificationsAdapter.Holder target;

  public NotificationsAdapter$Holder_ViewBinding(NotificationsAdapter.Holder target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.tvProject = Utils.findRequiredViewAsType(source, R.id.tv_project, "field 'tvProject'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tvBody'", TextView.class);
    target.ibChat = Utils.findRequiredViewAsType(source, R.id.ib_chat, "field 'ibChat'", ImageButton.class);
  }

  @Override
  public void unbind() {
    NotificationsAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvCategory = null;
    target.tvProject = null;
    target.tvTitle = null;
    target.tvBody = null;
    target.ibChat = null;
  }
}
