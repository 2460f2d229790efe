/*
 * Downloads one file from an instance. getUrl builds a CAIDownload URL with the instance id, path
 * and token, and Volley fetches it. parseNetworkResponse writes the whole body to the target file,
 * then deliverResponse hands the file's absolute path to the callback. Errors, including a failed
 * write, go to BaseRequest.logVolleyError.
 */
package com.tencent.tcr.sdk.plugin.network;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载请求类,从 CAIDownload 接口下载文件并写入本地文件
 */
public final class DownloadRequest extends Request<Void> {

    public final AsyncCallback callback;
    public final File file;
    public final String instanceId;
    public final String path;
    public final InstanceAccessInfo accessInfo;

    public DownloadRequest(JsonObject jsonObject, File file, InstanceAccessInfo accessInfo, AsyncCallback callback) {
        // Method 0 is GET in Volley; the URL is null here because getUrl builds it from the fields
        // on each call.
        super(
                0, null,
                error -> BaseRequest.logVolleyError(error, callback, "DownloadRequest")
        );

        // jsonObject must hold both instance_id and path: for a missing key, get returns null and
        // getAsString then throws.
        this.instanceId = jsonObject.get("instance_id").getAsString();
        this.path = jsonObject.get("path").getAsString();

        this.file = file;
        this.callback = callback;
        this.accessInfo = accessInfo;
    }

    @Override
    public void deliverResponse(Void response) {
        callback.onSuccess(file.getAbsolutePath());
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/octet-stream");
        return headers;
    }

    @Override
    public String getUrl() {
        Uri.Builder builder = Uri.parse(accessInfo.OperatorAddress + "/CAIDownload").buildUpon();
        builder.appendQueryParameter("instance_id", instanceId);
        builder.appendQueryParameter("path", path);
        builder.appendQueryParameter("token", accessInfo.Token);
        return builder.build().toString();
    }

    @Override
    public Response<Void> parseNetworkResponse(NetworkResponse response) {
        byte[] responseData = response.data;
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(responseData);
            }
            LogUtils.d("DownloadRequest", "get response for DownloadRequest");
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new VolleyError("File write error: " + e.getMessage()));
        }
    }


}
