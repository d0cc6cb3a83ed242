// Stand-in for the downloader com.download.library, which no registry serves: the entry
// point. with(url) makes a request; pause, resume and cancel act on the running one by URL.
package com.download.library;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadImpl {
    private static DownloadImpl instance;

    final Map<String, ResourceRequest> requests = new ConcurrentHashMap<>();

    private DownloadImpl() {
    }

    public static synchronized DownloadImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImpl();
        }
        return instance;
    }

    public ResourceRequest with(String url) {
        return new ResourceRequest(this, url);
    }

    /** Stops the download and keeps the bytes written so far. */
    public void pause(String url) {
        ResourceRequest request = requests.get(url);
        if (request != null) {
            request.pause();
        }
    }

    /** Continues a paused download from the bytes on disk; false when there is none. */
    public boolean resume(String url) {
        ResourceRequest request = requests.get(url);
        return request != null && request.resume();
    }

    /** Stops the download and deletes its file. */
    public void cancel(String url) {
        ResourceRequest request = requests.remove(url);
        if (request != null) {
            request.cancel();
        }
    }
}
