/*
 * Collects client telemetry and sends it as signed bulk JSON through a Volley queue. Metric
 * records accumulate in records under recordLock; each is a copy of commonParams plus a timestamp
 * and one metric value. start2 schedules flushMetrics every 10 seconds, which swaps the list out
 * and posts it, and a failed post appends those records back for the next round. Log lines go to
 * pendingLogs while that list exists; otherwise each is posted at once on ThreadPool.scheduler.
 * doReport2 needs a non-empty signatureKey and the requestQueue that start2 stores.
 */
package com.tencent.tcr.sdk.plugin.manager;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.tencent.component.utils.CpuUtils;
import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.tcr.sdk.hide.AppContextHolder;
import com.tencent.tcr.sdk.hide.ThreadPool;
import com.tencent.tcr.sdk.hide.utils.DeviceInfo;
import com.tencent.tcr.sdk.plugin.utils.CharsetConstants;
import com.tencent.tcr.sdk.plugin.utils.HmacUtils;
import com.tencent.tcr.sdk.plugin.utils.NetworkUtils2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TcrReporter {

    private static final String TAG = "TcrReporter";

    private static final String METRIC_URL = cn.elnonia.app.BuildConfig.host("https://stats.example/report_metric_bulk");
    private static final String LOG_URL = cn.elnonia.app.BuildConfig.host("https://stats.example/report_log_bulk");

    /**
     * Selects both the metric name and the failure handling in doReport2: only CODE_METRIC
     * failures put records back.
     */
    private static final int CODE_METRIC = 10001;
    private static final int CODE_LOG = 10000;

    /**
     * Zero-length arrays used only as monitors: recordLock guards records and pendingLock guards
     * pendingLogs.
     */
    public final byte[] recordLock = new byte[0];
    public final byte[] pendingLock = new byte[0];

    /**
     * Key/value pairs copied into every metric record; reportLog also reads request_id, server_ip,
     * user_id and device_id from it on ThreadPool.scheduler.
     */
    public final ConcurrentHashMap commonParams = new ConcurrentHashMap();
    public volatile RequestQueue requestQueue;
    public volatile String signatureKey;

    private static final int MAX_RECORD_SIZE = 100;

    /**
     * flushMetrics replaces this list rather than clearing it, so a flush owns the list it took;
     * volatile so other threads see the new reference.
     */
    public volatile ArrayList records = new ArrayList(MAX_RECORD_SIZE);

    /**
     * Handle of the periodic flush; null means not started, which lets start2 schedule a flush and
     * makes stop2 skip its final flush.
     */
    public volatile ScheduledFuture reportTask;
    /**
     * While non-null, reportLog appends to it instead of sending; it starts as an empty list.
     */
    public volatile ArrayList pendingLogs = new ArrayList<>();

    /**
     * Drops all buffered entries by installing a fresh empty list under pendingLock; buffering
     * stays on because the field is not set to null.
     */
    public final void clearPendingLogs() {
        synchronized (pendingLock) {
            pendingLogs = new ArrayList<>();
        }
    }

    /**
     * cancel(false) lets a flush that is already running finish, then one extra flushMetrics is
     * queued so records added since the last tick are still sent. Clearing reportTask afterwards
     * lets start2 schedule again.
     */
    public final void stop2() {
        Future task = reportTask;
        if (task != null) {
            LogUtils.i(TAG, "stop() call cancel");
            if (!task.cancel(false)) {
                LogUtils.w(TAG, "stop() cancel fail");
            }
            ThreadPool.scheduler.execute(() -> flushMetrics());
        }
        reportTask = null;
    }


    /**
     * A JSONException from put is logged and swallowed, so the record is left without that key.
     */
    public static void putParamToRecord(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "putParams2Record key=" + key + " value=" + value + " e=" + e.getMessage());
        }
    }

    /**
     * Keys are cast to String. The try wraps the whole loop, so a JSONException on one entry stops
     * the copy and later entries are skipped.
     */
    public static void putMapToRecord(JSONObject record, AbstractMap map) {
        try {
            Iterator entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                record.put((String) entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "putParams2Record e=" + e.getMessage());
        }
    }

    /**
     * ConcurrentHashMap rejects null values with a NullPointerException, so a null is only logged
     * and the key keeps any earlier value.
     */
    public final void addCommonParamIfNotNull2(String key, Object value) {
        if (value == null) {
            LogUtils.d(TAG, "addCommonParamIfNotNull() key=" + key + " value=" + value);
        } else {
            commonParams.put(key, value);
        }
    }

    /**
     * Fills commonParams once with app, device, network and build details read through
     * AppContextHolder.appContext, which must already be set.
     */
    public TcrReporter() {
        Context context = AppContextHolder.appContext;

        commonParams.put("pkg_name", context.getApplicationInfo().packageName);
        commonParams.put("device_id", DeviceInfo.getDeviceId(context));
        commonParams.put("memory", DeviceInfo.getMemory(context));
        String operator = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
        String sim = "UNKNOWN";
        // An empty or unmatched operator code leaves sim as "UNKNOWN".
        if (!TextUtils.isEmpty(operator)) {
            // MCC+MNC codes of the SIM operator
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                    sim = "CMCC";
                    break;
                case "46001":
                    sim = "CUCC";
                    break;
                case "46003":
                    sim = "CTC";
                    break;
                default:
                    break;
            }
        }
        commonParams.put("network_operator", sim);

        commonParams.put("version", "3.34.21");
        commonParams.put("platform", 1L);
        commonParams.put("build_time", "20260319_1152");
        commonParams.put("commit_hash", "52a182b10");
        commonParams.put("client_cpu_core", (long) CpuUtils.getNumCores());
        commonParams.put("brand", Build.BRAND);
        commonParams.put("model", Build.MODEL);
        commonParams.put("network_type", NetworkUtils2.getNetworkType(context));

        String cpu = PropertyUtils.getQuickly("ro.board.platform", Build.BOARD);
        // client_cpu is added only when the lookup yields a non-empty value.
        if (!TextUtils.isEmpty(cpu)) {
            commonParams.put("client_cpu", Objects.requireNonNull(cpu));
        }
    }

    /**
     * Always replaces requestQueue, but schedules only when no task exists, so a repeated call
     * does not start a second timer. With a fixed delay the first flush runs immediately, and each
     * later one starts 10 s after the previous one ends.
     */
    public final void start2(RequestQueue rQueue) {
        requestQueue = rQueue;
        if (reportTask == null) {
            LogUtils.i(TAG, "start() scheduleAtFixedRate");
            reportTask = ThreadPool.scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    flushMetrics();
                }
            }, 0, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Buffers content while pendingLogs exists. Otherwise it builds a one-record bulk with a
     * timestamp, ids from commonParams and the content, and posts it on ThreadPool.scheduler.
     */
    public final void reportLog(String content) {

        // The first read skips locking when buffering is off; the check is repeated under
        // pendingLock because the field may be replaced between the two reads.
        ArrayList arrayList = pendingLogs;
        if (arrayList != null) {
            synchronized (pendingLock) {
                if (pendingLogs != null) {
                    pendingLogs.add(content);
                    return;
                }
            }
        }

        Executor executor = ThreadPool.scheduler;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    long timestamp = System.currentTimeMillis();
                    String request_id = (String) commonParams.get("request_id");
                    String server_ip = (String) commonParams.get("server_ip");
                    String user_id = (String) commonParams.get("user_id");
                    String device_id = (String) commonParams.get("device_id");
                    JSONObject record = new JSONObject();
                    record.put("timestamp", timestamp);
                    // org.json drops a key whose value is null, so ids not yet present in
                    // commonParams are simply absent from the record.
                    record.put("request_id", request_id);
                    record.put("server_ip", server_ip);
                    record.put("device_id", device_id);
                    record.put("user_id", user_id);
                    record.put("content", content);
                    JSONArray records = new JSONArray();
                    records.put(record);
                    // Passing null as failedReq works because only CODE_METRIC failures read it; a
                    // failed log post is only logged.
                    doReport2(CODE_LOG, records, LOG_URL, null);
                } catch (JSONException e) {
                    LogUtils.d(TAG, "put " + content + " failed:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns false without adding once size exceeds MAX_RECORD_SIZE. The size check and the add
     * share recordLock, so two concurrent callers cannot both pass on the same stale size.
     */
    public final boolean addRecord2(JSONObject record) {
        synchronized (recordLock) {
            int size = records.size();
            if (size > MAX_RECORD_SIZE) {
                LogUtils.e(TAG, "addRecord() fail. size=" + size);
                return false;
            }
            return records.add(record);
        }
    }

    /**
     * Each record carries a full copy of commonParams and a timestamp, then the single metric
     * under key types, which overwrites a common key of the same name. If addRecord2 refuses the
     * record, it is not kept.
     */
    public final void recordMetric(String types, Long values) {
        JSONObject record = new JSONObject();
        putMapToRecord(record, commonParams);
        putParamToRecord(record, "timestamp", System.currentTimeMillis());

        putParamToRecord(record, types, values);
        addRecord2(record);
    }

    /**
     * Takes records and installs a fresh list under recordLock, then does the JSON and network
     * work outside the lock so recordMetric is not blocked. The taken list goes to doReport2 as
     * failedReq, so a failed post can append those records back. Returns early when nothing is
     * pending.
     */
    public final void flushMetrics() {
        ArrayList records2;
        synchronized (recordLock) {
            if (records.isEmpty()) {
                return;
            }
            records2 = records;
            records = new ArrayList(MAX_RECORD_SIZE);
        }
        JSONArray reportRecord = new JSONArray();
        Iterator it = records2.iterator();
        while (it.hasNext()) {
            reportRecord.put((JSONObject) it.next());
        }
        doReport2(CODE_METRIC, reportRecord, METRIC_URL, records2);
    }

    /**
     * Wraps element as {"metric": ..., "bulk": element} and signs the UTF-8 bytes with HMAC-SHA256
     * keyed by signatureKey. The hex digest is appended as the sig query parameter before a
     * BodyStringRequest carrying the json is queued. With an empty key it returns before building
     * anything, and any records passed in are not put back.
     */
    public final void doReport2(final int type, JSONArray element, String url, final ArrayList<JSONObject> failedReq) {
        if (TextUtils.isEmpty(signatureKey)) {
            LogUtils.w(TAG, "doReport() mSignatureKey empty");
            return;
        }

        JSONObject jSONObject = new JSONObject();
        try {
            if (type == CODE_METRIC) {
                jSONObject.put("metric", "cg_client_stat");
            } else {
                jSONObject.put("metric", "cg_client_log");
            }
            jSONObject.put("bulk", element);
        } catch (JSONException e) {
            LogUtils.e(TAG, "doReport() e=" + e.getMessage());
        }
        // The signature is computed over this same json string, which is passed as the body, so
        // the body must not change after this point.
        String json = jSONObject.toString();
        byte[] reqBytes = json.getBytes(CharsetConstants.UTF8);
        url += "?sig=" + HmacUtils.hmacSha256Hex(reqBytes, signatureKey);
        Response.Listener<String> listener = new Response.Listener<String>() {
            public void onResponse(String response) {
                // code stays 0 when the response is not JSON or has no code field, so such a reply
                // logs only the parse warning.
                int code = 0;
                try {
                    code = new JSONObject(response).getInt("code");
                } catch (JSONException unused) {
                    LogUtils.w(TAG, "doReport() json error. response=" + response);
                }
                if (code != 0) {
                    LogUtils.e(TAG, "doReport() code error. response=" + response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (type == CODE_METRIC) {
                    LogUtils.e(TAG, "report metric failure:" + volleyError + " msg=" + volleyError.getMessage());
                    // put the unsent metrics back for the next round
                    synchronized (recordLock) {
                        // Failed records are appended after anything recorded in the meantime, so
                        // the next flush sends them again.
                        records.addAll(failedReq);
                    }
                } else {
                    LogUtils.d(TAG, "report log failure:" + volleyError + " msg=" + volleyError.getMessage());
                }
            }
        };
        BodyStringRequest request = new BodyStringRequest(requestQueue, url, listener, errorListener, json);

        // 2500 ms initial timeout, one retry and a backoff multiplier of 2: the retry waits 2500 +
        // 2500 × 2 = 7500 ms.
        RetryPolicy policy = new DefaultRetryPolicy(2500, 1, 2.0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }


}
