/*
 * Connects GeneralChatActivity's annotated fields and click methods to the views of its layout in
 * the Butter Knife style. The constructor looks up each required view under the given root,
 * assigns it to the matching activity field, and wires the send, cancel-quote and back buttons to
 * send, cancelReply and onBackPressed. It keeps those three button views so unbind can remove
 * their listeners and null every field it set, releasing the activity's view references.
 */
package com.melvovio.boost.ui.main.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class GeneralChatActivity_ViewBinding implements Unbinder {
  private GeneralChatActivity target;

  private View viewSend;

  private View viewCancelQuote;

  private View viewBack;

  public GeneralChatActivity_ViewBinding(GeneralChatActivity target) {
    // Uses the window's decor view as root, so the content view must be set first;
    // GeneralChatActivity calls setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  public GeneralChatActivity_ViewBinding(final GeneralChatActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at bind time if the id is missing or of the wrong type; the string names
    // the field for that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llNotificationInfo = Utils.findRequiredViewAsType(source, R.id.ll_notification_info, "field 'llNotificationInfo'", LinearLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.tvNotifTitle = Utils.findRequiredViewAsType(source, R.id.tv_notif_title, "field 'tvNotifTitle'", TextView.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tvBody'", TextView.class);
    target.rvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'rvChat'", RecyclerView.class);
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    target.layQuote = Utils.findRequiredViewAsType(source, R.id.lay_quote, "field 'layQuote'", LinearLayout.class);
    target.tvQuoteBody = Utils.findRequiredViewAsType(source, R.id.tv_quote_body, "field 'tvQuoteBody'", TextView.class);
    target.tvQuoteInfo = Utils.findRequiredViewAsType(source, R.id.tv_quote_info, "field 'tvQuoteInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_send, "method 'send'");
    viewSend = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_cancel_quote, "method 'cancelReply'");
    viewCancelQuote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelReply();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onBackPressed'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    GeneralChatActivity target = this.target;
    // Unbinding is one-time: the target is nulled next, so a second call throws.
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
    target.layQuote = null;
    target.tvQuoteBody = null;
    target.tvQuoteInfo = null;

    // Listeners are removed so the buttons no longer hold the activity through these anonymous
    // classes.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewCancelQuote.setOnClickListener(null);
    viewCancelQuote = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
