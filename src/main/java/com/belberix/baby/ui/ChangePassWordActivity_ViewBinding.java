/*
 * Connects a ChangePassWordActivity to its layout. The constructor finds each required view,
 * stores it in the activity's fields and attaches debounced click listeners that call the
 * activity's verification, changePassword and back methods. unbind reverses all of this exactly
 * once, clearing the fields and removing the listeners.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class ChangePassWordActivity_ViewBinding implements Unbinder {
  private ChangePassWordActivity target;

  private View tvVerificationView;

  private View changeBtnView;

  private View ivBackView;

  @UiThread
  public ChangePassWordActivity_ViewBinding(ChangePassWordActivity target) {
    // Searches from the window's decor view, so the activity must already have called
    // setContentView when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePassWordActivity_ViewBinding(final ChangePassWordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type. The quoted text names the field in that error.
    target.phoneNumberET = Utils.findRequiredViewAsType(source, R.id.phoneNumberET, "field 'phoneNumberET'", EditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.passwordET, "field 'passwordET'", EditText.class);
    target.passwordETagain = Utils.findRequiredViewAsType(source, R.id.passwordETagain, "field 'passwordETagain'", EditText.class);
    target.verificateEt = Utils.findRequiredViewAsType(source, R.id.verificate_edit, "field 'verificateEt'", EditText.class);
    // A view that fills a field and also takes a listener is found once, cast, and kept in a
    // private field so unbind can later remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_verification, "field 'tv_verification' and method 'verification'");
    target.tv_verification = Utils.castView(view, R.id.tv_verification, "field 'tv_verification'", TextView.class);
    tvVerificationView = view;
    // After a click, the debouncing listener ignores further clicks until the main thread has run
    // once, so a rapid double tap calls verification only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verification();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_btn, "field 'changeBtn' and method 'changePassword'");
    target.changeBtn = Utils.castView(view, R.id.change_btn, "field 'changeBtn'", Button.class);
    changeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The back arrow is only a click target, not a field of the activity, so only this binding
    // keeps a reference to it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    ivBackView = view;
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
    ChangePassWordActivity target = this.target;
    // A second unbind call throws instead of doing nothing. target is cleared right after the
    // check, so the second call always hits this line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberET = null;
    target.passwordET = null;
    target.passwordETagain = null;
    target.verificateEt = null;
    target.tv_verification = null;
    target.changeBtn = null;
    target.tv_title = null;

    // The listeners are removed because each anonymous listener captures the activity, and leaving
    // them attached would keep the activity reachable from its views.
    tvVerificationView.setOnClickListener(null);
    tvVerificationView = null;
    changeBtnView.setOnClickListener(null);
    changeBtnView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
