// Stand-in for PictureSelector (com.luck.picture.lib): receives one compressed file for its source.
package com.luck.picture.lib.interfaces;

public interface OnKeyValueResultCallbackListener {
    void onCallback(String srcPath, String resultPath);
}
