/*
 * Fills MainActivity's annotated view fields by id and connects the reload and chat buttons to
 * reload and generalChat. The one-argument constructor searches the activity's decor view. Each
 * lookup throws, naming the field or method, when the id is missing or the view has a different
 * type. unbind clears the fields and both click listeners, and can succeed only once.
 */
package com.melvovio.boost.ui.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.melvovio.boost.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View ibReloadView;

  /**
   * The chat button has no field in MainActivity, so this reference is what lets unbind remove its
   * listener.
   */
  private View chatButtonView;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubitle'", TextView.class);
    target.flToolbarContent = Utils.findRequiredViewAsType(source, R.id.fl_toolbar_content, "field 'flToolbarContent'", FrameLayout.class);
    target.pbLoader = Utils.findRequiredViewAsType(source, R.id.pb_loader, "field 'pbLoader'", ProgressBar.class);
    target.flChat = Utils.findRequiredViewAsType(source, R.id.fl_chat, "field 'flChat'", FrameLayout.class);
    target.tvGmCount = Utils.findRequiredViewAsType(source, R.id.tv_gm_count, "field 'tvGmCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_reload, "field 'ibReload' and method 'reload'");
    target.ibReload = Utils.castView(view, R.id.ib_reload, "field 'ibReload'", ImageButton.class);
    ibReloadView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables after one, so a
    // quick double tap runs reload once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.ib_chat, "method 'generalChat'");
    chatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generalChat();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubitle = null;
    target.flToolbarContent = null;
    target.pbLoader = null;
    target.flChat = null;
    target.tvGmCount = null;
    target.ibReload = null;
    target.tabLayout = null;
    target.viewPager = null;

    ibReloadView.setOnClickListener(null);
    ibReloadView = null;
    chatButtonView.setOnClickListener(null);
    chatButtonView = null;
  }
}
