/*
 * ButterKnife view binding for TemperatureMonitorActivity. The one-argument constructor searches
 * the activity's decor view, and the two-argument constructor searches the given source. Both
 * assign the photo and temperature views into the activity's fields, and findRequiredViewAsType
 * throws if an id is missing or has the wrong type. unbind nulls those fields and the target.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class TemperatureMonitorActivity_ViewBinding implements Unbinder {
  private TemperatureMonitorActivity target;

  @UiThread
  public TemperatureMonitorActivity_ViewBinding(TemperatureMonitorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemperatureMonitorActivity_ViewBinding(TemperatureMonitorActivity target, View source) {
    this.target = target;

    target.childPicIV = Utils.findRequiredViewAsType(source, R.id.childPicIV, "field 'childPicIV'", ImageView.class);
    target.temperatureTV = Utils.findRequiredViewAsType(source, R.id.temperatureTV, "field 'temperatureTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemperatureMonitorActivity target = this.target;
    // A cleared target marks an earlier unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childPicIV = null;
    target.temperatureTV = null;
  }
}
