/*
 * Carries out the AndroidInstance operations for cloud instances either as HTTP calls queued on
 * the plugin's shared Volley RequestQueue or as JSON messages sent on the current session's data
 * channel under the "cloud_device" label. HTTP paths first fetch the instance's access info from
 * AppContextHolder.accessInfoMap, whose OperatorAddress and Token the URL builders use, so an
 * entry must exist before a call names the instance; without one the call fails, returns null or
 * skips that instance. The one-line commands only name an action for sendBatchRequest, which
 * splits instances by operator address and sends one batch per address. Data-channel calls need an
 * open channel, and setSyncList also replaces the shared AppContextHolder.syncList.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.JsonObject;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AndroidInstance;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.data.BatchTaskResponse;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;
import com.tencent.tcr.sdk.hide.AppContextHolder;
import com.tencent.tcr.sdk.plugin.network.BaseRequest;
import com.tencent.tcr.sdk.plugin.network.BatchTaskRequest;
import com.tencent.tcr.sdk.plugin.network.DownloadRequest;
import com.tencent.tcr.sdk.plugin.network.UploadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AndroidInstanceImpl implements AndroidInstance {
    private static final String TAG = "AndroidInstanceImpl";
    /**
     * Initial Volley timeout in milliseconds for uploads; with the backoff multiplier of 2.0 a
     * retry waits 10000 + 10000 × 2 = 30000 ms.
     */
    private static final int RETRY_TIMEOUT = 10000;

    @Override
    public void downloadFile(Map param, File localFile, AsyncCallback callback) {
        // Both values are cast to String, so a non-String value throws ClassCastException instead
        // of reaching the failure callback; only these two keys go into the request body, and any
        // other entries in param appear only in the log line.
        String instanceId = (String) param.get("instance_id");
        String path = (String) param.get("path");
        if (instanceId == null || path == null) {
            callback.onFailure(100011, "缺少必要参数: instance_id 或 path");
            return;
        }
        // A missing access entry fails with the same code 100011 as missing keys, so callers can
        // tell the two cases apart only by the message.
        InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
        if (info == null) {
            callback.onFailure(100011, "缺少必要参数: accessInfo");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("instance_id", instanceId);
        body.addProperty("path", path);
        DownloadRequest request = new DownloadRequest(body, localFile, info, callback);
        // Same 10 s start and 2.0 backoff as RETRY_TIMEOUT, written out literally: the first
        // attempt waits 10000 ms and a retry 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                2.0F));
        RequestQueue queue = TcrSdkPlugin.getInstance().getRequestQueue();
        // Adding to the queue only schedules the request; the outcome reaches callback later
        // through DownloadRequest. localFile must be non-null, since the log line below
        // dereferences it after the request is already queued.
        queue.add(request);
        LogUtils.i(TAG, "download() params: " + param + " localFile: " + localFile.getAbsolutePath());
    }

    @Override
    public void uploadFile(String instanceId, UploadFileItem[] files, AsyncCallback callback) {
        // Unlike downloadFile, no argument is checked here; files goes to UploadRequest as given.
        InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
        if (info == null) {
            callback.onFailure(100011, "缺少必要参数: accessInfo");
            return;
        }
        // This last argument is the only difference from uploadMedia, which passes true.
        UploadRequest request = new UploadRequest(instanceId, files, info, callback, false);
        request.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                2.0F));
        RequestQueue queue = TcrSdkPlugin.getInstance().getRequestQueue();
        queue.add(request);
        LogUtils.i(TAG, "uploadFile() instanceId: " + instanceId + " files: " + Arrays.toString(files));
    }

    @Override
    public void uploadMedia(String instanceId,
                            UploadFileItem[] files,
                            AsyncCallback callback) {
        InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
        if (info == null) {
            callback.onFailure(100011, "缺少必要参数: accessInfo");
            return;
        }
        UploadRequest request = new UploadRequest(instanceId, files, info, callback, true);
        request.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                2.0F));
        RequestQueue queue = TcrSdkPlugin.getInstance().getRequestQueue();
        queue.add(request);
        LogUtils.i(TAG, "uploadMedia() instanceId: " + instanceId + " files: " + Arrays.toString(files));
    }

    @Override
    public void getInstanceImage(Map param, AsyncCallback callback) {
        // The address comes from getInstanceImageAddress; a null or empty result fails with 100015
        // before anything is queued.
        String url = getInstanceImageAddress(param);
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(100015, "获取实例URL失败");
            return;
        }
        // Max width and height of 0 make Volley decode the screenshot at full size; RGB_565 stores
        // 2 bytes per pixel instead of 4, so a 720×1280 image takes about 1.8 MB rather than 3.7
        // MB. The decoded Bitmap goes straight to onSuccess, and errors go to
        // BaseRequest.logVolleyError with the same callback. No retry policy is set, so Volley's
        // default applies.
        ImageRequest request = new ImageRequest(url,
                callback::onSuccess,
                0,
                0,
                null,
                Bitmap.Config.RGB_565,
                volleyError -> BaseRequest.logVolleyError(volleyError, callback, TAG));
        RequestQueue queue = TcrSdkPlugin.getInstance().getRequestQueue();
        queue.add(request);
        LogUtils.i(TAG, "getInstanceImage() url: " + url);
    }

    @Override
    public String getInstanceImageAddress(Map param) {
        // instance_id is the only key needed for the lookup; a missing entry or empty
        // OperatorAddress logs and returns null, which getInstanceImage turns into failure 100015.
        String instanceId = (String) param.get("instance_id");
        InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
        if (info == null || TextUtils.isEmpty(info.OperatorAddress)) {
            LogUtils.e(TAG, "getInstanceImageAddress() url null. instanceId=" + instanceId);
            return null;
        }
        // The URL is the operator address with /CAIScreenshot appended; Uri.Builder
        // percent-encodes each value added below.
        Uri.Builder builder = Uri.parse(info.OperatorAddress + "/CAIScreenshot").buildUpon();
        builder.appendQueryParameter("instance_id", instanceId);
        // String.valueOf turns an absent key into the text "null", so missing screenshot or
        // timestamp entries are still sent, carrying that literal value.
        builder.appendQueryParameter("screenshot_quality", String.valueOf(param.get("screenshot_quality")));
        builder.appendQueryParameter("screenshot_width", String.valueOf(param.get("screenshot_width")));
        builder.appendQueryParameter("screenshot_height", String.valueOf(param.get("screenshot_height")));
        builder.appendQueryParameter("token", info.Token);
        builder.appendQueryParameter("timestamp", String.valueOf(param.get("timestamp")));
        return builder.build().toString();
    }

    @Override
    public String getInstanceDownloadAddress(String instanceId, String path) {
        // Only builds the URL; nothing is sent here. It returns null like the screenshot address
        // when the operator address is unknown, and path is percent-encoded, so /sdcard/a b.txt is
        // sent as %2Fsdcard%2Fa%20b.txt.
        InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
        if (info == null || TextUtils.isEmpty(info.OperatorAddress)) {
            LogUtils.e(TAG, "getInstanceDownloadAddress() no OperatorAddress");
            return null;
        }
        Uri.Builder builder = Uri.parse(info.OperatorAddress + "/CAIDownload").buildUpon();
        builder.appendQueryParameter("instance_id", instanceId);
        builder.appendQueryParameter("path", path);
        builder.appendQueryParameter("token", info.Token);
        return builder.build().toString();
    }

    @Override
    public String getInstanceDownloadLogcatAddress(String instanceId, int recentDay) {
        InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
        if (info == null || TextUtils.isEmpty(info.OperatorAddress)) {
            LogUtils.e(TAG, "getInstanceDownloadAddress() no OperatorAddress");
            return null;
        }
        Uri.Builder builder = Uri.parse(info.OperatorAddress + "/CAIDownloadLogcat").buildUpon();
        builder.appendQueryParameter("instance_id", instanceId);
        // recentDay is written as its decimal text, so 3 becomes recent_day=3; the value is not
        // range-checked here.
        builder.appendQueryParameter("recent_day", String.valueOf(recentDay));
        builder.appendQueryParameter("token", info.Token);
        return builder.build().toString();

    }

    @Override
    public void shake(Map param, AsyncCallback callback) {
        // Each command forwards only an action name; param must map instance IDs to per-instance
        // JsonObject arguments, as sendBatchRequest expects.
        sendBatchRequest("Shake", param, callback);
    }

    @Override
    public void blow(Map param, AsyncCallback callback) {
        sendBatchRequest("Blow", param, callback);
    }

    @Override
    public void paste(Map param, AsyncCallback callback) {
        sendBatchRequest("Paste", param, callback);
    }

    @Override
    public void mute(Map param, AsyncCallback callback) {
        sendBatchRequest("Mute", param, callback);
    }

    @Override
    public void reboot(Map param, AsyncCallback callback) {
        sendBatchRequest("Reboot", param, callback);
    }

    @Override
    public void sendClipboard(Map param, AsyncCallback callback) {
        sendBatchRequest("SendClipboard", param, callback);
    }

    @Override
    public void sendTransMessage(Map param, AsyncCallback callback) {
        sendBatchRequest("SendTransMessage", param, callback);
    }

    @Override
    public void startApp(Map param, AsyncCallback callback) {
        sendBatchRequest("StartApp", param, callback);
    }

    @Override
    public void stopApp(Map param, AsyncCallback callback) {
        sendBatchRequest("StopApp", param, callback);
    }

    @Override
    public void enableApp(Map param, AsyncCallback callback) {
        sendBatchRequest("EnableApp", param, callback);
    }

    @Override
    public void disableApp(Map param, AsyncCallback callback) {
        sendBatchRequest("DisableApp", param, callback);
    }

    @Override
    public void clearAppData(Map param, AsyncCallback callback) {
        sendBatchRequest("ClearAppData", param, callback);
    }

    @Override
    public void moveAppBackground(Map param, AsyncCallback callback) {
        sendBatchRequest("MoveAppBackground", param, callback);
    }

    @Override
    public void unInstallByPackageName(Map param, AsyncCallback callback) {
        sendBatchRequest("UnInstallByPackageName", param, callback);
    }

    @Override
    public void setLocation(Map param, AsyncCallback callback) {
        // The action sent for this method is ModifyGPS; setSensor and setResolution likewise map
        // to ModifySensor and ModifyResolution.
        sendBatchRequest("ModifyGPS", param, callback);
    }

    @Override
    public void setSensor(Map param, AsyncCallback callback) {
        sendBatchRequest("ModifySensor", param, callback);
    }

    @Override
    public void setResolution(Map param, AsyncCallback callback) {
        sendBatchRequest("ModifyResolution", param, callback);
    }

    @Override
    public void listAllApps(Map param, AsyncCallback callback) {
        sendBatchRequest("ListAllApps", param, callback);
    }

    @Override
    public void listUserApps(Map param, AsyncCallback callback) {
        sendBatchRequest("ListUserApps", param, callback);
    }

    @Override
    public void clearKeepAliveList(Map param, AsyncCallback callback) {
        sendBatchRequest("ClearKeepAliveList", param, callback);
    }

    @Override
    public void addKeepAliveList(Map param, AsyncCallback callback) {
        sendBatchRequest("AddKeepAliveList", param, callback);
    }

    @Override
    public void removeKeepAliveList(Map param, AsyncCallback callback) {
        sendBatchRequest("RemoveKeepAliveList", param, callback);
    }

    @Override
    public void describeKeepAliveList(Map param, AsyncCallback callback) {
        sendBatchRequest("DescribeKeepAliveList", param, callback);
    }

    @Override
    public void setKeepAliveList(Map param, AsyncCallback callback) {
        sendBatchRequest("SetKeepAliveList", param, callback);
    }

    @Override
    public void addAppInstallBlackList(Map param, AsyncCallback callback) {
        sendBatchRequest("AddAppInstallBlackList", param, callback);
    }

    @Override
    public void removeAppInstallBlackList(Map param, AsyncCallback callback) {
        sendBatchRequest("RemoveAppInstallBlackList", param, callback);
    }

    @Override
    public void clearAppInstallBlackList(Map param, AsyncCallback callback) {
        sendBatchRequest("ClearAppInstallBlackList", param, callback);
    }

    @Override
    public void describeAppInstallBlackList(Map param, AsyncCallback callback) {
        sendBatchRequest("DescribeAppInstallBlackList", param, callback);
    }

    @Override
    public void setAppInstallBlackList(Map param, AsyncCallback callback) {
        sendBatchRequest("SetAppInstallBlackList", param, callback);
    }

    @Override
    public void mediaSearch(Map param, AsyncCallback callback) {
        sendBatchRequest("MediaSearch", param, callback);
    }

    @Override
    public void startCameraMediaPlay(Map param, AsyncCallback callback) {
        sendBatchRequest("StartCameraMediaPlay", param, callback);
    }

    @Override
    public void stopCameraMediaPlay(Map param, AsyncCallback callback) {
        sendBatchRequest("StopCameraMediaPlay", param, callback);
    }

    @Override
    public void displayCameraImage(Map param, AsyncCallback callback) {
        sendBatchRequest("DisplayCameraImage", param, callback);
    }

    @Override
    public void describeCameraMediaPlayStatus(Map param, AsyncCallback callback) {
        sendBatchRequest("DescribeCameraMediaPlayStatus", param, callback);
    }

    @Override
    public void describeKeepFrontAppStatus(Map param, AsyncCallback callback) {
        sendBatchRequest("DescribeKeepFrontAppStatus", param, callback);
    }

    @Override
    public void modifyKeepFrontAppStatus(Map param, AsyncCallback callback) {
        sendBatchRequest("ModifyKeepFrontAppStatus", param, callback);
    }

    @Override
    public void getNavVisibleStatus(Map param, AsyncCallback callback) {
        sendBatchRequest("GetNavVisibleStatus", param, callback);
    }

    @Override
    public void getSystemMusicVolume(Map param, AsyncCallback callback) {
        sendBatchRequest("GetSystemMusicVolume", param, callback);
    }

    @Override
    public void describeInstanceProperties(Map param, AsyncCallback callback) {
        sendBatchRequest("DescribeInstanceProperties", param, callback);
    }

    @Override
    public void modifyInstanceProperties(Map param, AsyncCallback callback) {
        sendBatchRequest("ModifyInstanceProperties", param, callback);
    }

    @Override
    public boolean setMaster(String instanceID) {
        // Sends {"type":"set_master","user":<instanceID>,"data":{"status":"on"}}; true means the
        // message was handed to the data channel, not that the cloud side accepted it.
        PluginSessionImpl session = TcrSdkPlugin.getInstance().getTcrSession();
        if (session == null || !session.isChannelOpen()) {
            LogUtils.e(TAG, "setMaster() mTcrSessionImpl is null or !ChannelOpen");
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("type", "set_master");
            json.put("user", instanceID);

            JSONObject dataJson = new JSONObject();
            dataJson.put("status", "on");
            json.put("data", dataJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, "setMaster() JSONException: " + e.getMessage());
            return false;
        }

        session.dataChannel.send("cloud_device", json.toString());
        LogUtils.i(TAG, "setMaster(). instanceId: " + instanceID);
        return true;
    }

    @Override
    public boolean requestStream(String instanceID, String playsoundInstanceID, String action) {
        // Same envelope as setMaster with type streaming_request; data.status carries
        // playsoundInstanceID and data.level is always "normal".
        PluginSessionImpl session = TcrSdkPlugin.getInstance().getTcrSession();
        if (session == null || !session.isChannelOpen()) {
            LogUtils.e(TAG, "StreamingRequest() mTcrSessionImpl is null or !ChannelOpen");
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("type", "streaming_request");
            json.put("user", instanceID);

            JSONObject dataJson = new JSONObject();
            dataJson.put("status", playsoundInstanceID);
            dataJson.put("level", "normal");
            json.put("data", dataJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, "StreamingRequest() JSONException: " + e.getMessage());
            return false;
        }

        session.dataChannel.send("cloud_device", json.toString());
        LogUtils.i(TAG, "requestStream(). instanceId: " + instanceID);
        return true;
    }

    @Override
    public boolean setSyncList(List instanceIds) {
        PluginSessionImpl session = TcrSdkPlugin.getInstance().getTcrSession();
        if (session == null || !session.isChannelOpen()) {
            LogUtils.e(TAG, "setSyncList() mTcrSessionImpl is null or !ChannelOpen");
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("type", "set_sync_list");

            JSONObject dataJson = new JSONObject();
            JSONArray userListJson = new JSONArray();
            for (String instanceId : (List<String>) instanceIds) {
                userListJson.put(instanceId);
            }
            dataJson.put("user_list", userListJson);
            json.put("data", dataJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, "setSyncList() JSONException: " + e.getMessage());
            return false;
        }

        // The local sync list changes only after the message is sent, so a closed channel or a
        // JSON error leaves the previous list in place.
        session.dataChannel.send("cloud_device", json.toString());
        LogUtils.i(TAG, "setSyncList. instanceIds: " + String.join(", ", instanceIds));

        // Clear and addAll run under the list's own lock, so code synchronizing on syncList sees
        // the old or the new list, never a half-filled one.
        synchronized (AppContextHolder.syncList) {
            AppContextHolder.syncList.clear();
            AppContextHolder.syncList.addAll(instanceIds);
        }
        return true;
    }

    @Override
    public void joinGroupControl(List instanceIds) {
        PluginSessionImpl session = TcrSdkPlugin.getInstance().getTcrSession();
        if (session == null || !session.isChannelOpen()) {
            LogUtils.e(TAG, "joinGroupControl() mTcrSessionImpl is null or !ChannelOpen");
            return;
        }

        JSONArray instanceInfoArray;
        JSONObject joinUserObj;
        JSONObject json;
        try {
            instanceInfoArray = new JSONArray();
            for (String instanceId : (List<String>) instanceIds) {
                InstanceAccessInfo accessInfo = AppContextHolder.accessInfoMap.get(instanceId);
                // Instances without access info are skipped, not failed; if all are skipped, a
                // join with an empty instances_info array is still sent.
                if (accessInfo == null) {
                    LogUtils.e(TAG, "joinGroupControl() accessInfo==null for instanceId=" + instanceId);
                    continue;
                }
                // InstancesInfo is re-parsed from its string form so it nests as a JSON object
                // rather than a quoted string; if that text doesn't parse, the JSONException
                // abandons the whole join and nothing is sent.
                instanceInfoArray.put(new JSONObject(accessInfo.InstancesInfo.toString()));
            }

            joinUserObj = new JSONObject();
            // group_control_id is read from shared state in AppContextHolder, so it must be set
            // before joining.
            joinUserObj.put("group_control_id", AppContextHolder.groupControlId);
            joinUserObj.put("instances_info", instanceInfoArray);

            json = new JSONObject();
            json.put("type", "join");
            json.put("data", joinUserObj);
        } catch (JSONException e) {
            LogUtils.e(TAG, "joinGroupControl() JSONException: " + e.getMessage());
            return;
        }

        session.dataChannel.send("cloud_device", json.toString());
        LogUtils.i(TAG, "joinGroupControl(). instanceIds: " + instanceIds);
    }

    @Override
    public void switchIME(String imeType) {
        // Only the session is needed here, not an open channel; "cloud" enables cloud input,
        // "local" disables it, and any other value, null included, changes nothing.
        PluginSessionImpl session = TcrSdkPlugin.getInstance().getTcrSession();
        if (session == null) {
            LogUtils.e(TAG, "switchIME() mTcrSessionImpl is null");
            return;
        }
        if ("cloud".equals(imeType)) {
            session.setDisableCloudInput(false);

        } else if ("local".equals(imeType)) {
            session.setDisableCloudInput(true);
        }
    }

    @Override
    public boolean transMessage(String packageName, String msg) {
        PluginSessionImpl session = TcrSdkPlugin.getInstance().getTcrSession();
        if (session == null || !session.isChannelOpen()) {
            LogUtils.e(TAG, "transMessage() !Session or !ChannelOpen");
            return false;
        }
        JSONObject json;
        try {
            // Sends {"type":"trans_message","data":{"package_name":...,"msg":...}} with no user
            // field; true again means only that the message was handed to the channel.
            json = new JSONObject();
            json.put("type", "trans_message");

            JSONObject dataJson = new JSONObject();
            dataJson.put("package_name", packageName);
            dataJson.put("msg", msg);
            json.put("data", dataJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, "transMessage() JSONException: " + e.getMessage());
            return false;
        }

        session.dataChannel.send("cloud_device", json.toString());
        LogUtils.i(TAG, "transMessage(). packageName: " + packageName + ", msg: " + msg);
        return true;
    }

    /**
     * The keys of param are instance IDs and each value must be a JsonObject holding that
     * instance's arguments; a value of another type throws ClassCastException when the task maps
     * are built. Instances are grouped by operator address: with A and B on address X and C on Y,
     * two BatchTaskRequests go out, one with tasks {A, B} to X and one with {C} to Y. IDs with no
     * access info are only logged and dropped.
     */
    public static void sendBatchRequest(String action, Map<String, ?> param, AsyncCallback callback) {
        Map<String, List<String>> instanceIdMap = new HashMap<>();
        //先按operatorAddress对instanceId分组
        for (String instanceId : param.keySet()) {
            InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceId);
            if (info != null) {
                // A null OperatorAddress still forms its own group, since HashMap accepts a null
                // key.
                String operatorAddress = info.OperatorAddress;
                if (!instanceIdMap.containsKey(operatorAddress)) {
                    instanceIdMap.put(operatorAddress, new ArrayList<>());
                }
                instanceIdMap.get(operatorAddress).add(instanceId);
            } else {
                LogUtils.e(TAG, "no accessInfo: " + instanceId);
            }
        }
        // 发送请求
        AtomicInteger counter = new AtomicInteger(0);
        // One response, counter and requests list are shared by every group's BatchTaskCallback,
        // so results from all groups collect in a single BatchTaskResponse whose Message is the
        // action name; the result maps are ConcurrentHashMaps, which accept writes from several
        // callbacks without extra locking.
        BatchTaskResponse response = new BatchTaskResponse();
        response.Message = action;
        response.SuccResult = new ConcurrentHashMap<>();
        response.FailResult = new ConcurrentHashMap<>();
        ArrayList<BaseRequest> requests = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : instanceIdMap.entrySet()) {
            String operatorAddress = entry.getKey();
            List<String> instanceIds = entry.getValue();
            // Every ID in a group shares the same operator address, so the first ID's access info
            // serves the whole group; it is null only if the map lost that entry since the
            // grouping loop.
            InstanceAccessInfo info = AppContextHolder.accessInfoMap.get(instanceIds.get(0));
            if (info == null) {
                LogUtils.e(TAG, "no accessInfo: " + instanceIds.get(0));
                continue;
            }
            HashMap<String, JsonObject> taskMap = new HashMap<>();
            for (String instanceId : instanceIds) {
                if (param.containsKey(instanceId)) {
                    taskMap.put(instanceId, (JsonObject) param.get(instanceId));
                }
            }
            BatchTaskCallback batchCallback = new BatchTaskCallback(response,
                    counter,
                    requests,
                    callback,
                    taskMap);
            BatchTaskRequest request = new BatchTaskRequest(taskMap,
                    action,
                    info,
                    batchCallback);
            requests.add(request);
            request.send(TcrSdkPlugin.getInstance().getRequestQueue());
        }
        // When param is empty or no instance had access info, nothing was sent, so the caller gets
        // failure 100015 with the action name as the message; otherwise the outcome is left to the
        // batch callbacks.
        if (requests.isEmpty()) {
            response.Code = 100015;
            callback.onFailure(100015, response.Message);
        }
    }
}
