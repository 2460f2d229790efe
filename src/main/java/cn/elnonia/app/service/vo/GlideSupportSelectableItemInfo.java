package cn.elnonia.app.service.vo;

import java.io.File;

/**
 * A file the user can pick in the upload screens; the picture the list shows for it comes from
 * {@link #getGlideLoadableSource()}.
 */
public abstract class GlideSupportSelectableItemInfo {
    private final String filePath;
    private String fileName;
    private String pageName;
    private boolean selected;
    private boolean unsupported;

    public GlideSupportSelectableItemInfo(String filePath) {
        this.filePath = filePath;
        this.fileName = new File(filePath).getName();
    }

    public abstract Object getGlideLoadableSource();

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Package name, for installed apps and APK files. */
    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public long getFileSize() {
        return new File(filePath).length();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** True when the file cannot be uploaded (too large). */
    public boolean isUnsupported() {
        return unsupported;
    }

    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }
}
