// Part of the replacement for the PRDownloader library, which is not served (see PRDownloader).
package com.downloader;

/** Hears a download's progress. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
