/*
 * Connects the two image views in CaptureUploadImageActivity to its takePhoto and localAlbum
 * handlers through debounced click listeners, and unbind detaches them again. It is created when
 * the activity calls ButterKnife.bind(this).
 */
package com.belberix.baby.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belberix.baby.R;

public class CaptureUploadImageActivity_ViewBinding implements Unbinder {
  private CaptureUploadImageActivity target;

  private View takePhotoView;

  private View localAlbumView;

  @UiThread
  public CaptureUploadImageActivity_ViewBinding(CaptureUploadImageActivity target) {
    // Uses the window's decor view as the root for looking up the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaptureUploadImageActivity_ViewBinding(final CaptureUploadImageActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the quoted text names the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.takePhotoIV, "method 'takePhoto'");
    takePhotoView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap can't launch two pickers.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    localAlbumView.setOnClickListener(null);
    localAlbumView = null;
  }
}
