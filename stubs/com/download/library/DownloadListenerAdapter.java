// Stand-in for the downloader com.download.library, which no registry serves: a download's
// listener; every call comes on the main thread. Status 1004 paused, 1005 successful,
// 1006 cancelled, 1007 error.
package com.download.library;

import android.net.Uri;

public class DownloadListenerAdapter {
    public void onStart(String url, String userAgent, String contentDisposition, String mimetype,
                        long contentLength, Extra extra) {
    }

    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }

    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }

    public void onDownloadStatusChanged(Extra extra, int status) {
    }
}
