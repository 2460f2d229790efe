/*
 * Adapts FileDownloader's callback class to an app-level interface that also carries a ROM id.
 * Each overridden callback forwards its event to the OnDownloadListener given at construction and
 * appends the stored romId. This lets one listener serve several downloads and still tell them
 * apart. When the listener is null, every callback does nothing.
 */
package cn.elnonia.app.helper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class RomDownloadListener extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (this.listener != null) {
            this.listener.pending(task, soFarBytes, totalBytes, romId);
        }
    }

    @Override
    protected void started(BaseDownloadTask task) {
        if (this.listener != null) {
            this.listener.started(task, romId);
        }
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        if (this.listener != null) {
            this.listener.connected(task, soFarBytes, totalBytes, romId);
        }
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (this.listener != null) {
            this.listener.progress(task, soFarBytes, totalBytes, romId);
        }
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        if (this.listener != null) {
            this.listener.completed(task, romId);
        }
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (this.listener != null) {
            this.listener.paused(task, soFarBytes, totalBytes, romId);
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        if (this.listener != null) {
            this.listener.error(task, e, romId);
        }
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        if (this.listener != null) {
            this.listener.warn(task, romId);
        }
    }


    /**
     * Set once in the constructor and read by every callback. It may be null, which each callback
     * checks before forwarding.
     */
    private OnDownloadListener listener;
    /**
     * Passed unchanged to each forwarded callback to identify which ROM the task belongs to.
     */
    private String romId;

    public RomDownloadListener(OnDownloadListener listener, String romId) {
        this.listener = listener;
        this.romId = romId;
    }


    /**
     * Mirrors FileDownloadListener's callbacks with romId as an extra last parameter, except that
     * connected omits the etag and resume flag.
     */
    public interface OnDownloadListener {

        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes, String romId);

        void started(BaseDownloadTask task, String romId);

        void connected(BaseDownloadTask task, int soFarBytes, int totalBytes, String romId);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes, String romId);

        void completed(BaseDownloadTask task, String romId);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes, String romId);

        void error(BaseDownloadTask task, Throwable e, String romId);

        void warn(BaseDownloadTask task, String romId);
    }

}
