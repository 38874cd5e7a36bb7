/*
 * Binds the views of RegisterActivity's layout to its fields and wires five clickable views to its
 * handler methods, then undoes all of it in unbind. The constructor looks up each view by id under
 * the given root and fails at once if one is missing or of the wrong type. It also keeps its own
 * reference to each clicked view so that unbind can detach the listeners. Construction must come
 * before unbind, and unbind may run only once.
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

/**
 * Implements Butter Knife's Unbinder, so whoever holds this instance calls unbind when the
 * activity's views are no longer needed.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared as the first step of unbind; null here marks the binding
     * as already released.
     */
    private RegisterActivity target;

    /**
     * Each of these five fields holds a clicked view only so that unbind can remove its listener.
     * Three of them (school row, class row, back) are bound to methods only and have no matching
     * field on the activity.
     */
    private View registerBtnView;

    private View tvVerificationView;

    private View llSchoolView;

    private View llClassView;

    private View llBackLeftView;

    /**
     * Uses the window's decor view as the search root, so each id may sit anywhere in the
     * activity's window. The activity's content view must already be set, or the lookups below
     * fail.
     */
    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
        // absent or the view is not of the requested class. A layout change that drops or retypes
        // a view therefore fails here rather than later as a null.
        target.parentNameEdit = Utils.findRequiredViewAsType(source, R.id.parent_name_edit, "field 'parentNameEdit'", EditText.class);
        target.phoneNumberET = Utils.findRequiredViewAsType(source, R.id.phoneNumberET, "field 'phoneNumberET'", EditText.class);
        target.verificateEt = Utils.findRequiredViewAsType(source, R.id.verificate_edit, "field 'verificateEt'", EditText.class);
        target.psw_edit = Utils.findRequiredViewAsType(source, R.id.psw_edit, "field 'psw_edit'", EditText.class);
        target.childNameEdit = Utils.findRequiredViewAsType(source, R.id.child_name_edit, "field 'childNameEdit'", EditText.class);
        target.tv_school = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tv_school'", TextView.class);
        target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", TextView.class);
        View view;
        // The view is found once as a plain View and then cast, because the same view is both
        // stored in a field and given a click listener.
        view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'register'");
        target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", Button.class);
        registerBtnView = view;
        // DebouncingOnClickListener ignores clicks that arrive before an earlier one has been
        // handled, so a quick double tap calls register only once.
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
        view = Utils.findRequiredView(source, R.id.tv_verification, "field 'tv_verification' and method 'verification'");
        target.tv_verification = Utils.castView(view, R.id.tv_verification, "field 'tv_verification'", TextView.class);
        tvVerificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.verification();
            }
        });
        // These three views are bound only to methods. A click anywhere on the row calls the
        // activity's method, not a listener on the Spinner itself.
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
        RegisterActivity target = this.target;
        // Copying target and then nulling it first makes a second unbind throw here, instead of
        // failing later on the already-nulled listener views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.parentNameEdit = null;
        target.phoneNumberET = null;
        target.verificateEt = null;
        target.psw_edit = null;
        target.childNameEdit = null;
        target.tv_school = null;
        target.tv_class = null;
        target.registerBtn = null;
        target.sp_school = null;
        target.sp_class = null;
        target.iv_school = null;
        target.iv_class = null;
        target.tv_verification = null;

        // Removing each listener drops the anonymous classes' reference to the activity, so after
        // unbind the views no longer keep it reachable.
        registerBtnView.setOnClickListener(null);
        registerBtnView = null;
        tvVerificationView.setOnClickListener(null);
        tvVerificationView = null;
        llSchoolView.setOnClickListener(null);
        llSchoolView = null;
        llClassView.setOnClickListener(null);
        llClassView = null;
        llBackLeftView.setOnClickListener(null);
        llBackLeftView = null;
    }
}
