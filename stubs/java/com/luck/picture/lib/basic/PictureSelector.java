// Stand-in for PictureSelector (com.luck.picture.lib): picks a picture through the system gallery or camera app.
package com.luck.picture.lib.basic;

import android.app.Activity;

public final class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** The system's document picker for {@code mimeType} (SelectMimeType). */
    public PictureSelectionSystemModel openSystemGallery(int mimeType) {
        return new PictureSelectionSystemModel(this);
    }

    /** The system camera app, taking one photo. */
    public PictureSelectionCameraModel openCamera(int mimeType) {
        return new PictureSelectionCameraModel(this);
    }
}
