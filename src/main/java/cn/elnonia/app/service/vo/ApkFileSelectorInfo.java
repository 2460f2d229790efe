/*
 * A selectable entry whose picture is the Drawable given at construction rather than the file at
 * its path, while the base class still derives the name and size from that path. Setting an
 * ApplicationInfo also copies its package name into the page name.
 */
package cn.elnonia.app.service.vo;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * An installed app or an APK file on the device, shown with its icon.
 */
public class ApkFileSelectorInfo extends GlideSupportSelectableItemInfo {
    private final Drawable icon;
    private ApplicationInfo applicationInfo;

    public ApkFileSelectorInfo(String filePath, Drawable icon) {
        super(filePath);
        this.icon = icon;
    }

    @Override
    public Object getGlideLoadableSource() {
        return icon;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
        // A null info leaves the earlier page name in place.
        if (applicationInfo != null) setPageName(applicationInfo.packageName);
    }
}
