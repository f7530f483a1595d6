// Part of the replacement for the PRDownloader library, which is not served (see PRDownloader).
package com.downloader;

/** Hears that a download was cancelled; this downloader never cancels, so it has nothing to hear. */
public interface OnCancelListener {
}
