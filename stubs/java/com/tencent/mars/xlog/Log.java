// Stand-in for Mars xlog (com.tencent.mars.xlog.Log): formats each message and hands it to the LogImp set, or to android.util.Log.
package com.tencent.mars.xlog;

import java.util.IllegalFormatException;

public class Log {
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    /** Receives every formatted message; the app's own implementation may also persist them. */
    public interface LogImp {
        /**
         * Real xlog's LogImp has one method per level that also takes file, function, line and
         * thread details; this stub's interface takes only the level, tag and formatted text.
         */
        void log(int level, String tag, String msg);

        default void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        }

        default void setConsoleLogOpen(boolean open) {
        }

        default void appenderFlush(boolean isSync) {
        }
    }

    private static volatile LogImp logImp;

    private Log() {
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        LogImp imp = logImp;
        if (imp != null) imp.appenderOpen(level, mode, cacheDir, logDir, namePrefix, cacheDays);
    }

    public static void setConsoleLogOpen(boolean open) {
        LogImp imp = logImp;
        if (imp != null) imp.setConsoleLogOpen(open);
    }

    public static void appenderFlushSync(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) imp.appenderFlush(isSync);
    }

    public static void d(String tag, String format, Object... args) {
        write(LEVEL_DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        write(LEVEL_INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        write(LEVEL_WARNING, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        write(LEVEL_ERROR, tag, format, args);
    }

    /**
     * Formats {@code format} with {@code args}. A trailing Throwable that the format does not use
     * gets its stack trace appended.
     */
    private static void write(int level, String tag, String format, Object... args) {
        String msg = format == null ? "null" : format;
        Throwable tr = null;
        if (args != null && args.length > 0) {
            if (args[args.length - 1] instanceof Throwable) tr = (Throwable) args[args.length - 1];
            try {
                String formatted = String.format(msg, args);
                if (tr != null && formatted.contains(String.valueOf(tr))) tr = null;
                msg = formatted;
            } catch (IllegalFormatException ignored) {
                // not a format string: the message stays as written
            }
        }
        if (tr != null) msg = msg + '\n' + android.util.Log.getStackTraceString(tr);
        LogImp imp = logImp;
        if (imp != null) {
            imp.log(level, tag, msg);
            return;
        }
        switch (level) {
            case LEVEL_DEBUG:
                android.util.Log.d(tag, msg);
                break;
            case LEVEL_INFO:
                android.util.Log.i(tag, msg);
                break;
            case LEVEL_WARNING:
                android.util.Log.w(tag, msg);
                break;
            default:
                android.util.Log.e(tag, msg);
                break;
        }
    }
}
