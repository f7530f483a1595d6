// Part of the replacement for the PRDownloader library, which is not served (see PRDownloader).
package com.downloader;

/** Hears that a download has paused. */
public interface OnPauseListener {
    void onPause();
}
