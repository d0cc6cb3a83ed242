// Stand-in for the downloader com.download.library, which no registry serves: one download.
// A real HTTP download (HttpURLConnection) on a background thread into the target file, with
// the listener's calls posted to the main thread; a resume asks for a Range from the bytes on
// disk and appends when the server answers 206 (a first start writes the file anew).
package com.download.library;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceRequest {
    private static final int RUNNING = 0;
    private static final int PAUSED = 1;
    private static final int CANCELLED = 2;
    private static final int FINISHED = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DownloadImpl downloader;
    private final String url;
    private final Extra extra = new Extra();
    private File file;
    private DownloadListenerAdapter listener;
    private volatile int state = FINISHED;
    private volatile HttpURLConnection connection;
    private Thread thread;
    /** True while a transfer thread has yet to report how it ended. */
    private boolean active;

    ResourceRequest(DownloadImpl downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    public ResourceRequest target(File file) {
        this.file = file;
        return this;
    }

    public void enqueue(DownloadListenerAdapter listener) {
        this.listener = listener;
        downloader.requests.put(url, this);
        start(false);
    }

    private synchronized void start(final boolean fromDisk) {
        state = RUNNING;
        active = true;
        thread = new Thread(() -> download(fromDisk), "download " + url);
        thread.start();
    }

    synchronized void pause() {
        if (state != RUNNING) {
            return;
        }
        state = PAUSED;
        disconnect();
    }

    boolean resume() {
        Thread old;
        synchronized (this) {
            if (state != PAUSED) {
                return false;
            }
            old = thread;
        }
        try {
            old.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            if (state != PAUSED) {
                return false;
            }
            start(true);
        }
        return true;
    }

    synchronized void cancel() {
        state = CANCELLED;
        if (active) {
            disconnect();
        } else {
            file.delete();
            postStatus(1006);
        }
    }

    private void disconnect() {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void download(boolean fromDisk) {
        long startTime = System.nanoTime();
        HttpURLConnection c = null;
        try {
            long existing = fromDisk && file.exists() ? file.length() : 0;
            c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            if (existing > 0) {
                c.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = c.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long downloaded = append ? existing : 0;
            long contentLength = c.getContentLengthLong();
            final long length = contentLength < 0 ? -1 : downloaded + contentLength;
            final String userAgent = System.getProperty("http.agent");
            final String contentDisposition = c.getHeaderField("Content-Disposition");
            final String mimetype = c.getContentType();
            MAIN.post(() -> listener.onStart(url, userAgent, contentDisposition, mimetype, length, extra));
            long lastProgress = 0;
            // The library makes the target's folders; the app hands it a path in a new folder.
            file.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (state == RUNNING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    long now = System.nanoTime();
                    if (now - lastProgress >= 200_000_000L) {
                        lastProgress = now;
                        postProgress(downloaded, length, now - startTime);
                    }
                }
            }
            if (stopped()) {
                return;
            }
            postProgress(downloaded, length, System.nanoTime() - startTime);
            finish(1005, null);
        } catch (Exception e) {
            if (!stopped()) {
                finish(1007, e);
            }
        } finally {
            connection = null;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** Reports a pause or cancel that stopped the transfer; true when one did. */
    private synchronized boolean stopped() {
        if (state == PAUSED) {
            active = false;
            postStatus(1004);
            return true;
        }
        if (state == CANCELLED) {
            active = false;
            file.delete();
            postStatus(1006);
            return true;
        }
        return false;
    }

    private synchronized void finish(final int status, final Throwable error) {
        state = FINISHED;
        active = false;
        downloader.requests.remove(url, this);
        final Uri uri = error == null ? Uri.fromFile(file) : null;
        MAIN.post(() -> {
            listener.onDownloadStatusChanged(extra, status);
            listener.onResult(error, uri, url, extra);
        });
    }

    private void postProgress(final long downloaded, final long length, final long usedNanos) {
        MAIN.post(() -> listener.onProgress(url, downloaded, length, usedNanos / 1_000_000L));
    }

    private void postStatus(final int status) {
        MAIN.post(() -> listener.onDownloadStatusChanged(extra, status));
    }
}
