package me.nereo.multi_image_selector;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Stand-in for the multi-image-selector library's builder (no registry serves it): opens
 * MultiImageSelectorActivity, which answers RESULT_OK with the picked paths under "select_result".
 * Without multi() one picture may be picked, with it up to count.
 */
public class MultiImageSelector {
    private boolean showCamera = true;
    private int count = 9;
    private boolean multi;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    /** Paths shown already picked when the picker opens. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.SHOW_CAMERA, showCamera);
        // The library's builder starts in multi mode, so there count applies even when multi() is
        // never called.
        intent.putExtra(MultiImageSelectorActivity.MAX_COUNT, multi ? count : 1);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.ORIGIN, origin);
        fragment.startActivityForResult(intent, requestCode);
    }
}
