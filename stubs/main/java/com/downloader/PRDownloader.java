// Replacement for the PRDownloader library, which is not served: it downloads a URL over HTTP or HTTPS into
// dirPath/fileName on a thread of its own and tells its listeners on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PRDownloader {

    private PRDownloader() {
    }

    /** Makes a request builder for url, to be saved as dirPath/fileName. */
    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static final class Builder {
        private final String url;
        private final File file;

        Builder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request build() {
            return new Request(url, file);
        }
    }

    public static final class Request {
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private final String url;
        private final File file;
        private OnStartOrResumeListener startListener;
        private OnProgressListener progressListener;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            startListener = listener;
            return this;
        }

        /** This downloader never pauses. */
        public Request setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        /** This downloader never cancels. */
        public Request setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        /** Starts the download; the listener hears when the file is complete or the download failed. */
        public void start(final OnDownloadListener listener) {
            // Each start runs on a new thread and returns nothing, unlike PRDownloader, whose
            // start returns a download id used to pause, resume or cancel.
            new Thread(() -> download(listener)).start();
        }

        private void download(OnDownloadListener listener) {
            if (startListener != null) {
                mainThread.post(startListener::onStartOrResume);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    long total = connection.getContentLengthLong();
                    file.getParentFile().mkdirs();
                    // FileOutputStream truncates the file, so a broken download restarts from byte
                    // 0 here, unlike PRDownloader, which can resume a partial file.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (progressListener != null && total > 0) {
                                Progress progress = new Progress(done, total);
                                mainThread.post(() -> progressListener.onProgress(progress));
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                mainThread.post(listener::onDownloadComplete);
            } catch (IOException e) {
                mainThread.post(() -> listener.onError(new Error(e)));
            }
        }
    }
}
