/*
 * Wires RegisterActivity2 to its layout through ButterKnife. It looks up each annotated view,
 * casts it and stores it in the activity's fields, and attaches debouncing click listeners that
 * call register, spinnerSchool, spinnerClass and back. The clicked views are kept so unbind can
 * detach their listeners and null every field.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class RegisterActivity2_ViewBinding implements Unbinder {
  private RegisterActivity2 target;

  private View registerBtnView;

  private View llSchoolView;

  private View llClassView;

  private View llBackLeftView;

  @UiThread
  public RegisterActivity2_ViewBinding(RegisterActivity2 target) {
    // Uses the window's decor view as the search root, so any id inside the activity's content
    // view can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity2_ViewBinding(final RegisterActivity2 target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type; the quoted description names the
    // field in that error.
    target.parentNameEdit = Utils.findRequiredViewAsType(source, R.id.parent_name_edit, "field 'parentNameEdit'", EditText.class);
    target.childNameEdit = Utils.findRequiredViewAsType(source, R.id.child_name_edit, "field 'childNameEdit'", EditText.class);
    target.tv_school = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tv_school'", TextView.class);
    target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'register'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", Button.class);
    // Kept only so unbind can remove the listener later.
    registerBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not start
    // two RegisterTasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.sp_school = Utils.findRequiredViewAsType(source, R.id.sp_school, "field 'sp_school'", Spinner.class);
    target.sp_class = Utils.findRequiredViewAsType(source, R.id.sp_class, "field 'sp_class'", Spinner.class);
    target.iv_school = Utils.findRequiredViewAsType(source, R.id.iv_school, "field 'iv_school'", ImageView.class);
    target.iv_class = Utils.findRequiredViewAsType(source, R.id.iv_class, "field 'iv_class'", ImageView.class);
    // ll_school has no field of its own, only a click method, so the view is kept here alone.
    view = Utils.findRequiredView(source, R.id.ll_school, "method 'spinnerSchool'");
    llSchoolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spinnerSchool();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_class, "method 'spinnerClass'");
    llClassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spinnerClass();
      }
    });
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
    RegisterActivity2 target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentNameEdit = null;
    target.childNameEdit = null;
    target.tv_school = null;
    target.tv_class = null;
    target.registerBtn = null;
    target.sp_school = null;
    target.sp_class = null;
    target.iv_school = null;
    target.iv_class = null;

    // Detaching the listeners drops the views' references to the activity through the click
    // callbacks.
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    llSchoolView.setOnClickListener(null);
    llSchoolView = null;
    llClassView.setOnClickListener(null);
    llClassView = null;
    llBackLeftView.setOnClickListener(null);
    llBackLeftView = null;
  }
}
