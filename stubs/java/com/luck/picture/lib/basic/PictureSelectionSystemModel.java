// Stand-in for PictureSelector (com.luck.picture.lib): the system gallery request.
package com.luck.picture.lib.basic;

import android.content.Intent;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionSystemModel {
    private final PictureSelector selector;
    private CompressFileEngine compressEngine;

    PictureSelectionSystemModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionSystemModel setCompressEngine(CompressFileEngine engine) {
        compressEngine = engine;
        return this;
    }

    public void forSystemResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        PictureResultFragment.start(selector.activity, intent, compressEngine, listener);
    }
}
