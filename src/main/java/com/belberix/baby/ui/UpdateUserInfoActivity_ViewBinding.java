/*
 * Connects UpdateUserInfoActivity to its layout. The constructor looks up the six views by id and
 * stores them in the activity's fields. It also puts click listeners on four views that call the
 * activity's handler methods, and keeps those views so unbind can detach the listeners. The
 * one-argument constructor searches the window's decor view, so the content view must already be
 * set, which onCreate does before ButterKnife.bind. unbind works only once.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class UpdateUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the bindings as already cleared.
   */
  private UpdateUserInfoActivity target;

  private View updateBtnView;

  private View llBackLeftView;

  private View llSchoolView;

  private View llClassView;

  @UiThread
  public UpdateUserInfoActivity_ViewBinding(UpdateUserInfoActivity target) {
    // The decor view holds the whole window, so every id in the activity's layout can be found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateUserInfoActivity_ViewBinding(final UpdateUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field or method in the error raised when a required view is
    // missing or of another type.
    target.parentNameEdit = Utils.findRequiredViewAsType(source, R.id.parent_name_edit, "field 'parentNameEdit'", EditText.class);
    target.childNameEdit = Utils.findRequiredViewAsType(source, R.id.child_name_edit, "field 'childNameEdit'", EditText.class);
    target.tv_school = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tv_school'", TextView.class);
    target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", TextView.class);
    target.sp_school = Utils.findRequiredViewAsType(source, R.id.sp_school, "field 'sp_school'", Spinner.class);
    target.sp_class = Utils.findRequiredViewAsType(source, R.id.sp_class, "field 'sp_class'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.update_btn, "method 'updateUserInfo'");
    updateBtnView = view;
    // The debouncing listener can drop a click that comes right after another one, so a fast
    // double tap on the update button does not start two update tasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateUserInfo();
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
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateUserInfoActivity target = this.target;
    // A second call to unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call is caught even if this call fails
    // part way through.
    this.target = null;

    target.parentNameEdit = null;
    target.childNameEdit = null;
    target.tv_school = null;
    target.tv_class = null;
    target.sp_school = null;
    target.sp_class = null;

    // Each listener is removed before its view is dropped, so the view no longer calls back into
    // the activity.
    updateBtnView.setOnClickListener(null);
    updateBtnView = null;
    llBackLeftView.setOnClickListener(null);
    llBackLeftView = null;
    llSchoolView.setOnClickListener(null);
    llSchoolView = null;
    llClassView.setOnClickListener(null);
    llClassView = null;
  }
}
