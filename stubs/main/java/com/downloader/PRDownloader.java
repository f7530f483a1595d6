// Replacement for the com.b downloader library, which is not served: it downloads a URL over HTTP or HTTPS into
// dirPath/fileName on a thread of its own and tells its listeners on the main thread.
package com.b;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class g_2 {

    private g_2() {
    }

    /** Makes a request builder for url, to be saved as dirPath/fileName. */
    public static Builder a(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static final class Builder {
        private final String url;
        private final File file;

        Builder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /** Builds the request. */
        public Request a() {
            return new Request(url, file);
        }
    }

    public static final class Request {
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private final String url;
        private final File file;
        private f_2 startListener;
        private e_2 progressListener;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request a(f_2 listener) {
            startListener = listener;
            return this;
        }

        /** This downloader never pauses. */
        public Request a(d_2 listener) {
            return this;
        }

        /** This downloader never cancels. */
        public Request a(b_2 listener) {
            return this;
        }

        public Request a(e_2 listener) {
            progressListener = listener;
            return this;
        }

        /** Starts the download; the listener hears when the file is complete or the download failed. */
        public void a(final c_2 listener) {
            new Thread(() -> download(listener)).start();
        }

        private void download(c_2 listener) {
            if (startListener != null) {
                mainThread.post(startListener::a);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    long total = connection.getContentLengthLong();
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (progressListener != null && total > 0) {
                                j progress = new j(done, total);
                                mainThread.post(() -> progressListener.a(progress));
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                mainThread.post(listener::a);
            } catch (IOException e) {
                mainThread.post(() -> listener.a(new a_2(e)));
            }
        }
    }
}
