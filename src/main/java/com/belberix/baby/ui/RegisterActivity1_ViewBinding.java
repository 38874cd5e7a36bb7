/*
 * Binding class that ButterKnife.bind looks up for RegisterActivity1. It finds the annotated views
 * under the given root, assigns them to the activity's fields, and attaches debounced click
 * listeners that call register, verification and back. unbind clears those fields and listeners
 * and may run only once.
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

public class RegisterActivity1_ViewBinding implements Unbinder {
  private RegisterActivity1 target;

  private View nextStepView;

  private View tvVerificationView;

  private View llBackLeftView;

  @UiThread
  public RegisterActivity1_ViewBinding(RegisterActivity1 target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity1_ViewBinding(final RegisterActivity1 target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has another type, so layout
    // mismatches fail at bind time.
    target.phoneNumberET = Utils.findRequiredViewAsType(source, R.id.phoneNumberET, "field 'phoneNumberET'", EditText.class);
    target.verificateEt = Utils.findRequiredViewAsType(source, R.id.verificate_edit, "field 'verificateEt'", EditText.class);
    target.psw_edit = Utils.findRequiredViewAsType(source, R.id.psw_edit, "field 'psw_edit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next_step, "field 'next_step' and method 'register'");
    target.next_step = Utils.castView(view, R.id.next_step, "field 'next_step'", Button.class);
    // The view is kept so unbind can remove its listener.
    nextStepView = view;
    // The debouncing listener drops clicks that arrive in quick succession, which limits repeated
    // submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verification, "field 'tv_verification' and method 'verification'");
    target.tv_verification = Utils.castView(view, R.id.tv_verification, "field 'tv_verification'", TextView.class);
    tvVerificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verification();
      }
    });
    // Only a click handler is bound here, since the activity has no field for this view.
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
    RegisterActivity1 target = this.target;
    // A second unbind fails at once instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners breaks the references between the views and the activity.
    target.phoneNumberET = null;
    target.verificateEt = null;
    target.psw_edit = null;
    target.next_step = null;
    target.tv_verification = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
    tvVerificationView.setOnClickListener(null);
    tvVerificationView = null;
    llBackLeftView.setOnClickListener(null);
    llBackLeftView = null;
  }
}
