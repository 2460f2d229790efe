// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends log lines at or above the configured level to a file in the app's files dir, on [handler]. */
public class LogWriter {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    public volatile Context context;
    public volatile String dirName;
    public volatile String processTag;
    public volatile String levelProperty;
    public volatile Handler handler;

    public void write(int priority, String tag, String msg) {
        Handler h = handler;
        Context c = context;
        if (h == null || c == null || dirName == null || priority < Log.INFO) return;
        String line = DATE_FORMAT.format(new Date()) + " " + processTag + " " + tag + ": " + msg + "\n";
        h.post(() -> {
            File dir = new File(c.getFilesDir(), dirName);
            if (!dir.exists() && !dir.mkdirs()) return;
            try (FileWriter out = new FileWriter(new File(dir, "tcr.log"), true)) {
                out.write(line);
            } catch (IOException ignored) {
            }
        });
    }
}
