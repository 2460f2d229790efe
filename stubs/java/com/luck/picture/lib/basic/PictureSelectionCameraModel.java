// Stand-in for PictureSelector (com.luck.picture.lib): the camera request.
package com.luck.picture.lib.basic;

import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionCameraModel {
    private final PictureSelector selector;
    private CompressFileEngine compressEngine;

    PictureSelectionCameraModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionCameraModel setCompressEngine(CompressFileEngine engine) {
        compressEngine = engine;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        // Unlike the real library, this intent has no EXTRA_OUTPUT, so the camera returns only a
        // thumbnail.
        PictureResultFragment.start(selector.activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), compressEngine, listener);
    }
}
