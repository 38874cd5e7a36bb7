/*
 * Wires UploadBabyPicActivity's annotated fields and click methods to views in a layout. The
 * one-argument constructor uses the window's decor view as the root. The two-argument one looks up
 * each id, assigns the typed views, and attaches DebouncingOnClickListener wrappers that call
 * showScrollView, takePhoto, localAlbum and back. unbind undoes this once, nulling the fields and
 * removing the listeners.
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class UploadBabyPicActivity_ViewBinding implements Unbinder {
  private UploadBabyPicActivity target;

  /**
   * Kept only so unbind can detach the listeners from these views.
   */
  private View tvDefineView;
  private View takePhotoView;
  private View localAlbumView;
  private View backView;

  @UiThread
  public UploadBabyPicActivity_ViewBinding(UploadBabyPicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadBabyPicActivity_ViewBinding(final UploadBabyPicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, naming the field and method in the message;
    // tv_define is both a bound field and the click source for showScrollView.
    view = Utils.findRequiredView(source, R.id.tv_define, "field 'tv_define' and method 'showScrollView'");
    target.tv_define = Utils.castView(view, R.id.tv_define, "field 'tv_define'", TextView.class);
    tvDefineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showScrollView();
      }
    });
    target.sv_define = Utils.findRequiredViewAsType(source, R.id.sv_define, "field 'sv_define'", ScrollView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.takePhotoIV, "method 'takePhoto'");
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.localAlbumIV, "method 'localAlbum'");
    localAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.localAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back_left, "method 'back'");
    backView = view;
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
    UploadBabyPicActivity target = this.target;
    // A second call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_define = null;
    target.sv_define = null;
    target.tv_title = null;

    tvDefineView.setOnClickListener(null);
    tvDefineView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    localAlbumView.setOnClickListener(null);
    localAlbumView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
