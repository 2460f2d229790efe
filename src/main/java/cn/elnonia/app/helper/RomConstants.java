/*
 * Holds the shared string keys and broadcast action names for ROM downloads, so the senders and
 * receivers of download events use the same values.
 */
package cn.elnonia.app.helper;

public class RomConstants {

    public static final String DOWNLOAD_ROM_KEY = "DOWNLOAD_ROM_ID";
    public static final String DOWNLOAD_PROGRESS_KEY = "DOWNLOAD_PROGRESS_KEY";

    //下载广播
    public static final String DOWNLOAD_PENDING_ACTION = "DOWNLOAD_PENDING_ACTION";
    /**
     * Each stage of a download has its own action, and receivers tell the stages apart only by
     * this string.
     */
    public static final String DOWNLOAD_PROGRESS_ACTION = "DOWNLOAD_PROGRESS_ACTION";
    public static final String DOWNLOAD_ERROR_ACTION = "DOWNLOAD_ERROR_ACTION";
    public static final String DOWNLOAD_PAUSE_ACTION = "DOWNLOAD_PAUSE_ACTION";
    public static final String DOWNLOAD_COMPLETE_ACTION = "DOWNLOAD_COMPLETE_ACTION";
}
