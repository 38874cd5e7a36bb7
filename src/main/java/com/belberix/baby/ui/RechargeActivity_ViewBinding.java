/*
 * Connects RechargeActivity's annotated view fields and its two click handlers to views found
 * under a root view, and unbind() undoes that. The one-argument constructor uses the window's
 * decor view as root. Clicks on tv_buy and ll_back_left pass through DebouncingOnClickListener to
 * buy() and back().
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  /**
   * Both click views are kept so unbind can remove their listeners.
   */
  private View tvBuyView;

  private View llBackLeftView;

  @UiThread
  public RechargeActivity_ViewBinding(RechargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
    this.target = target;

    View view;
    target.gridView_video = Utils.findRequiredViewAsType(source, R.id.gridView_video, "field 'gridView_video'", GridView.class);
    target.list_album = Utils.findRequiredViewAsType(source, R.id.list_album, "field 'list_album'", ListView.class);
    target.ll_rechargeselect = Utils.findRequiredViewAsType(source, R.id.ll_rechargeselect, "field 'll_rechargeselect'", LinearLayout.class);
    target.iv_rechargeright = Utils.findRequiredViewAsType(source, R.id.iv_rechargeright, "field 'iv_rechargeright'", ImageView.class);
    // tv_buy is looked up once and used for both the field and the buy click.
    view = Utils.findRequiredView(source, R.id.tv_buy, "field 'tv_buy' and method 'buy'");
    target.tv_buy = Utils.castView(view, R.id.tv_buy, "field 'tv_buy'", TextView.class);
    tvBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy();
      }
    });
    target.tv_no_album = Utils.findRequiredViewAsType(source, R.id.tv_no_album, "field 'tv_no_album'", TextView.class);
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_album = Utils.findRequiredViewAsType(source, R.id.ll_album, "field 'll_album'", LinearLayout.class);
    target.tv_duetime = Utils.findRequiredViewAsType(source, R.id.tv_duetime, "field 'tv_duetime'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // ll_back_left is bound only for its click; no field holds it.
    view = Utils.findRequiredView(source, R.id.ll_back_left, "method 'back'");
    llBackLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView_video = null;
    target.list_album = null;
    target.ll_rechargeselect = null;
    target.iv_rechargeright = null;
    target.tv_buy = null;
    target.tv_no_album = null;
    target.ll_video = null;
    target.ll_album = null;
    target.tv_duetime = null;
    target.tv_title = null;

    // Clearing the listeners stops clicks from reaching buy() or back() after unbinding.
    tvBuyView.setOnClickListener(null);
    tvBuyView = null;
    llBackLeftView.setOnClickListener(null);
    llBackLeftView = null;
  }
}
