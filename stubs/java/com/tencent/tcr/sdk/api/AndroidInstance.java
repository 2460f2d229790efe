// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Operations on cloud phone instances (files, apps, sensors, group control). */
public interface AndroidInstance {
    class UploadFileItem {
        public String filePath;
        public String fileName;
        public byte[] fileBytes;
    }

    void downloadFile(Map param, File localFile, AsyncCallback callback);

    void uploadFile(String instanceId, UploadFileItem[] files, AsyncCallback callback);

    void uploadMedia(String instanceId, UploadFileItem[] files, AsyncCallback callback);

    void getInstanceImage(Map param, AsyncCallback callback);

    String getInstanceImageAddress(Map param);

    String getInstanceDownloadAddress(String instanceId, String path);

    String getInstanceDownloadLogcatAddress(String instanceId, int recentDay);

    void shake(Map param, AsyncCallback callback);

    void blow(Map param, AsyncCallback callback);

    void paste(Map param, AsyncCallback callback);

    void mute(Map param, AsyncCallback callback);

    void reboot(Map param, AsyncCallback callback);

    void sendClipboard(Map param, AsyncCallback callback);

    void sendTransMessage(Map param, AsyncCallback callback);

    void startApp(Map param, AsyncCallback callback);

    void stopApp(Map param, AsyncCallback callback);

    void enableApp(Map param, AsyncCallback callback);

    void disableApp(Map param, AsyncCallback callback);

    void clearAppData(Map param, AsyncCallback callback);

    void moveAppBackground(Map param, AsyncCallback callback);

    void unInstallByPackageName(Map param, AsyncCallback callback);

    void setLocation(Map param, AsyncCallback callback);

    void setSensor(Map param, AsyncCallback callback);

    void setResolution(Map param, AsyncCallback callback);

    void listAllApps(Map param, AsyncCallback callback);

    void listUserApps(Map param, AsyncCallback callback);

    void clearKeepAliveList(Map param, AsyncCallback callback);

    void addKeepAliveList(Map param, AsyncCallback callback);

    void removeKeepAliveList(Map param, AsyncCallback callback);

    void describeKeepAliveList(Map param, AsyncCallback callback);

    void setKeepAliveList(Map param, AsyncCallback callback);

    void addAppInstallBlackList(Map param, AsyncCallback callback);

    void removeAppInstallBlackList(Map param, AsyncCallback callback);

    void clearAppInstallBlackList(Map param, AsyncCallback callback);

    void describeAppInstallBlackList(Map param, AsyncCallback callback);

    void setAppInstallBlackList(Map param, AsyncCallback callback);

    void mediaSearch(Map param, AsyncCallback callback);

    void startCameraMediaPlay(Map param, AsyncCallback callback);

    void stopCameraMediaPlay(Map param, AsyncCallback callback);

    void displayCameraImage(Map param, AsyncCallback callback);

    void describeCameraMediaPlayStatus(Map param, AsyncCallback callback);

    void describeKeepFrontAppStatus(Map param, AsyncCallback callback);

    void modifyKeepFrontAppStatus(Map param, AsyncCallback callback);

    void getNavVisibleStatus(Map param, AsyncCallback callback);

    void getSystemMusicVolume(Map param, AsyncCallback callback);

    void describeInstanceProperties(Map param, AsyncCallback callback);

    void modifyInstanceProperties(Map param, AsyncCallback callback);

    boolean setMaster(String instanceID);

    boolean requestStream(String instanceID, String playsoundInstanceID, String action);

    boolean setSyncList(List instanceIds);

    void joinGroupControl(List instanceIds);

    void switchIME(String imeType);

    boolean transMessage(String packageName, String msg);
}
