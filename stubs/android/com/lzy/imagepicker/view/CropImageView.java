package com.lzy.imagepicker.view;

/** Stand-in for the lzy ImagePicker library: the shape of the crop frame. */
public class CropImageView {
    public enum Style {
        /**
         * Only RECTANGLE here; the library's Style also has CIRCLE.
         */
        RECTANGLE
    }
}
