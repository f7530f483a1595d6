// Part of the replacement for the PRDownloader library, which is not served (see PRDownloader).
package com.downloader;

/** Hears how a download ended. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
