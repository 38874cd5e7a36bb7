/*
 * Connects the historyTV view under the given root to openHistoryActivity through a
 * DebouncingOnClickListener, using the window's decor view when no root is passed. unbind detaches
 * that listener once, and a second call throws IllegalStateException.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class WonderfulMomentActivity_ViewBinding implements Unbinder {
  private WonderfulMomentActivity target;

  private View historyView;

  @UiThread
  public WonderfulMomentActivity_ViewBinding(WonderfulMomentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WonderfulMomentActivity_ViewBinding(final WonderfulMomentActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no historyTV, naming the method in the message.
    view = Utils.findRequiredView(source, R.id.historyTV, "method 'openHistoryActivity'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHistoryActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WonderfulMomentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    historyView.setOnClickListener(null);
    historyView = null;
  }
}
