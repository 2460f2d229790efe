// Stand-in for PictureSelector (com.luck.picture.lib): one picked picture.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String realPath;
    private String compressPath;

    public LocalMedia(String realPath) {
        this.realPath = realPath;
    }

    /** The picked file, copied into the app's cache. */
    public String getRealPath() {
        return realPath;
    }

    /** The path to use: the app's copy of the picked file. */
    public String getAvailablePath() {
        return realPath;
    }

    /** The compressed file, when a compress engine produced one. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
