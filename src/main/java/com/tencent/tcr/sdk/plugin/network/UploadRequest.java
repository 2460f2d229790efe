/*
 * Uploads files to an instance as one multipart/form-data POST to CAIUpload, or to CAIUploadMedia
 * when useMedia is set. getBody writes two parts per file, a text part with the file's path and a
 * binary part with its bytes, then the closing delimiter; getHeaders announces the same BOUNDARY.
 * The reply body is decoded to a string and passed to the callback, and errors go to
 * BaseRequest.logVolleyError.
 */
package com.tencent.tcr.sdk.plugin.network;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AndroidInstance;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传请求类,用于向 CAIUpload / CAIUploadMedia 接口以 multipart 方式上传文件
 */
public final class UploadRequest extends Request<String> {
    /**
     * Computed once when the class loads, so every upload in the process shares it; the body and
     * the Content-Type header must use the same value.
     */
    public static final String BOUNDARY = "Boundary-" + System.currentTimeMillis();
    public final InstanceAccessInfo accessInfo;
    public final AsyncCallback callback;
    public final String instanceId;
    public final AndroidInstance.UploadFileItem[] files;
    public final boolean useMedia;

    public UploadRequest(String str, AndroidInstance.UploadFileItem[] uploadFileItemArr,
                         InstanceAccessInfo accessInfo, AsyncCallback callback, boolean useMedia) {
        // The URL is null here because getUrl builds it from accessInfo on each call.
        super(
                Method.POST, null,
                error -> BaseRequest.logVolleyError(error, callback, "UploadRequest")
        );
        this.instanceId = str;
        this.files = uploadFileItemArr;
        this.callback = callback;
        this.accessInfo = accessInfo;
        this.useMedia = useMedia;
    }

    @Override
    public void deliverResponse(String str) {
        callback.onSuccess(str);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // For two files the body is file_0_path, file_0, file_1_path, file_1, each opened by
        // --BOUNDARY, then --BOUNDARY-- at the end; with no files, only the closing delimiter is
        // written.
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            AndroidInstance.UploadFileItem[] uploadFileItemArr = this.files;
            int length = uploadFileItemArr.length;
            int index2 = 0;
            for (int index = 0; index < length; index++) {
                AndroidInstance.UploadFileItem fileItem = uploadFileItemArr[index];
                writeFilePathPart(dataOutputStream, fileItem.filePath, index2);
                writeFileContentPart(dataOutputStream, fileItem.fileName, fileItem.fileBytes, index2);
                index2++;
            }
            dataOutputStream.writeBytes("--" + BOUNDARY + "--\r\n");
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            LogUtils.e("UploadRequest", "构建请求体失败: " + e.getMessage());
            // A failure while writing is logged, and a null body is returned.
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        return headers;
    }

    @Override
    public String getUrl() {
        // useMedia picks the endpoint, and the token travels in the query string next to
        // instance_id.
        String str = this.useMedia ? "CAIUploadMedia" : "CAIUpload";
        Uri.Builder builder = Uri.parse(this.accessInfo.OperatorAddress + "/" + str).buildUpon();
        builder.appendQueryParameter("instance_id", instanceId);
        builder.appendQueryParameter("token", accessInfo.Token);
        String builder2 = builder.build().toString();
        // 访问令牌不写入日志
        LogUtils.i("UploadRequest", " url: " + this.accessInfo.OperatorAddress + "/" + str + "?instance_id=" + instanceId);
        return builder2;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset from the Content-Type header, or Volley's default when none
            // is given.
            return Response.success(new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError("解析响应失败: " + e.getMessage()));
        }
    }

    /**
     * Writes a text part named file_<index>_path holding the path. writeBytes keeps only the low
     * byte of each char, which is enough for the fixed ASCII header lines; the path goes through
     * getBytes("UTF-8") so non-ASCII characters survive.
     */
    public static void writeFilePathPart(DataOutputStream dataOutputStream, String str, int index) throws IOException {
        dataOutputStream.writeBytes("--" + BOUNDARY + "\r\n");
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file_" + index + "_path\"\r\n");
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n");
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.write((str + "\r\n").getBytes("UTF-8"));
        dataOutputStream.flush();
    }

    /**
     * Writes the binary part named file_<index> with the given filename. The Content-Disposition
     * line is UTF-8 encoded because the filename may be non-ASCII, and the trailing CRLF separates
     * the data from the next boundary.
     */
    public static void writeFileContentPart(DataOutputStream dataOutputStream, String str, byte[] bArr, int index) throws IOException {
        dataOutputStream.writeBytes("--" + BOUNDARY + "\r\n");
        dataOutputStream.write(("Content-Disposition: form-data; name=\"file_" + index + "\"; filename=\"" + str + "\"\r\n").getBytes("UTF-8"));
        dataOutputStream.writeBytes("Content-Type: application/octet-stream\r\n");
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.write(bArr);
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.flush();
    }
}
