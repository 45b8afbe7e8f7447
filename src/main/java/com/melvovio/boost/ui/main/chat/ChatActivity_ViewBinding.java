/*
 * Binds ChatActivity's annotated fields to views found by id under a root view, and wires the send
 * and back buttons to send() and onBackPressed() through ButterKnife's DebouncingOnClickListener.
 * The one-argument constructor uses the window's decor view as the root. unbind reverses the
 * binding: it nulls the fields, removes both click listeners, and throws if it is called a second
 * time.
 */
package com.melvovio.boost.ui.main.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * Holds the send button so unbind can remove its listener.
   */
  private View view2131296478;

  /**
   * Holds the back button for the same reason.
   */
  private View view2131296469;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llNotificationInfo = Utils.findRequiredViewAsType(source, R.id.ll_notification_info, "field 'llNotificationInfo'", LinearLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.tvNotifTitle = Utils.findRequiredViewAsType(source, R.id.tv_notif_title, "field 'tvNotifTitle'", TextView.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tvBody'", TextView.class);
    target.rvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'rvChat'", RecyclerView.class);
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ib_send, "method 'send'");
    view2131296478 = view;
    // The debouncing listener drops clicks that come in too fast after one another, so a double
    // tap sends once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onBackPressed'");
    view2131296469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // The target doubles as the bound flag, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.llNotificationInfo = null;
    target.tvDate = null;
    target.tvCategory = null;
    target.tvNotifTitle = null;
    target.tvBody = null;
    target.rvChat = null;
    target.etMessage = null;

    // Removing the listeners drops their references to the activity, so the buttons no longer call
    // into it.
    view2131296478.setOnClickListener(null);
    view2131296478 = null;
    view2131296469.setOnClickListener(null);
    view2131296469 = null;
  }
}
