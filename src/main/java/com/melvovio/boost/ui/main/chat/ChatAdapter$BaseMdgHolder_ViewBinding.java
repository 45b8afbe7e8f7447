/*
 * Wires a chat row holder's shared view fields to views looked up by id in the row, and nulls them
 * again on unbind. The subclasses for the two row types call this constructor first and this
 * unbind last, so the shared fields are bound before their own fields and released after them.
 */
package com.melvovio.boost.ui.main.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvovio.boost.R;

public class ChatAdapter$BaseMdgHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private ChatAdapter.BaseMdgHolder target;

  @UiThread
  public ChatAdapter$BaseMdgHolder_ViewBinding(ChatAdapter.BaseMdgHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted field name
    // goes into that error message.
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tvBody'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvManager = Utils.findRequiredViewAsType(source, R.id.tv_manager, "field 'tvManager'", TextView.class);
    target.layQuote = Utils.findRequiredViewAsType(source, R.id.lay_quote, "field 'layQuote'", LinearLayout.class);
    target.tvQuoteBody = Utils.findRequiredViewAsType(source, R.id.tv_quote_body, "field 'tvQuoteBody'", TextView.class);
    target.tvQuoteInfo = Utils.findRequiredViewAsType(source, R.id.tv_quote_info, "field 'tvQuoteInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAdapter.BaseMdgHolder target = this.target;
    // A second unbind on the same binding fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRoot = null;
    target.tvBody = null;
    target.tvDate = null;
    target.tvManager = null;
    target.layQuote = null;
    target.tvQuoteBody = null;
    target.tvQuoteInfo = null;
  }
}
