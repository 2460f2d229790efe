package cn.elnonia.app.service.vo;

import java.io.File;

/**
 * A picture on the device; the list shows the picture itself.
 */
public class ImageFileSelectorInfo extends GlideSupportSelectableItemInfo {
    public ImageFileSelectorInfo(String filePath) {
        super(filePath);
    }

    @Override
    public Object getGlideLoadableSource() {
        return new File(getFilePath());
    }
}
