/*
 * Looks up the holder's radio button in the given row view and stores it in the holder, then
 * clears that field on unbind. A second unbind throws IllegalStateException, because the first
 * call nulls the target reference.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab.dialogs;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class NotificationFilterDialog$Holder_ViewBinding implements Unbinder {
  private NotificationFilterDialog.Holder target;

  public NotificationFilterDialog$Holder_ViewBinding(NotificationFilterDialog.Holder target,
      View source) {
    this.target = target;

    target.radioButton = Utils.findRequiredViewAsType(source, R.id.rb_button, "field 'radioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    NotificationFilterDialog.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButton = null;
  }
}
