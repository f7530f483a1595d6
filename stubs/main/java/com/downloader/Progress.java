// Part of the replacement for the PRDownloader library, which is not served (see PRDownloader).
package com.downloader;

/** A download's progress in bytes. */
public final class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
