/*
 * Extends the shared binding for rows of the user's own messages with the status icon and progress
 * bar.
 */
package com.melvovio.boost.ui.main.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class ChatAdapter$ParentHolder_ViewBinding extends ChatAdapter$BaseMdgHolder_ViewBinding {
  private ChatAdapter.ParentHolder target;

  @UiThread
  public ChatAdapter$ParentHolder_ViewBinding(ChatAdapter.ParentHolder target, View source) {
    // The shared fields are bound first; this class keeps its own target, separate from the
    // parent's private one.
    super(target, source);

    this.target = target;

    target.messageStatusIcon = Utils.findRequiredViewAsType(source, R.id.message_status_icon, "field 'messageStatusIcon'", ImageView.class);
    target.messageProgressBar = Utils.findRequiredViewAsType(source, R.id.message_progress_bar, "field 'messageProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChatAdapter.ParentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageStatusIcon = null;
    target.messageProgressBar = null;

    // Called after this class's fields are cleared; the parent then runs its own already-cleared
    // check.
    super.unbind();
  }
}
