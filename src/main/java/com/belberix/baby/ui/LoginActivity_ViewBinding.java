/*
 * Connects a LoginActivity to its layout. It fills the input and link fields, and wires debounced
 * clicks: the register and forgot-password links both go to onClick, the settings button to
 * setting, and the login button to login. unbind clears the fields and listeners, and may be
 * called only once.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View tvRegisterView;

  private View tvForgetPswView;

  private View settingsView;

  private View loginButtonView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.phoneNumberET = Utils.findRequiredViewAsType(source, R.id.phoneNumberET, "field 'phoneNumberET'", EditText.class);
    // The password field is bound from the psw_edit id, not passwordET. A layout change must keep
    // that id.
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.psw_edit, "field 'passwordET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tv_register' and method 'onClick'");
    target.tv_register = Utils.castView(view, R.id.tv_register, "field 'tv_register'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so the single onClick method tells register apart
        // from forgot-password by the view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_psw, "field 'tv_forget_psw' and method 'onClick'");
    target.tv_forget_psw = Utils.castView(view, R.id.tv_forget_psw, "field 'tv_forget_psw'", TextView.class);
    tvForgetPswView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // settings and loginButton are only click targets, so the activity gets no field for them, and
    // this binding alone holds their views.
    view = Utils.findRequiredView(source, R.id.settings, "method 'setting'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setting();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButton, "method 'login'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind a second time throws, because target has already been set to null by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberET = null;
    target.passwordET = null;
    target.tv_register = null;
    target.tv_forget_psw = null;

    // Every listener is detached because each one captures the activity. Leaving them in place
    // would keep the activity reachable from the views.
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    tvForgetPswView.setOnClickListener(null);
    tvForgetPswView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
