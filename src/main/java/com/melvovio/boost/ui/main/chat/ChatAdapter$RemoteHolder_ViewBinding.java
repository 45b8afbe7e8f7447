/*
 * Extends the shared binding for rows of remote messages with the title and category text views.
 */
package com.melvovio.boost.ui.main.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class ChatAdapter$RemoteHolder_ViewBinding extends ChatAdapter$BaseMdgHolder_ViewBinding {
  private ChatAdapter.RemoteHolder target;

  @UiThread
  public ChatAdapter$RemoteHolder_ViewBinding(ChatAdapter.RemoteHolder target, View source) {
    // Shared fields bind first, so a missing shared view fails before the two remote-only lookups.
    super(target, source);

    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatAdapter.RemoteHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCategory = null;

    // Parent unbind runs last and throws on its own if it was already cleared.
    super.unbind();
  }
}
