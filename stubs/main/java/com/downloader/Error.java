// Part of the replacement for the PRDownloader library, which is not served (see PRDownloader).
package com.downloader;

/** Why a download failed. */
public class Error extends Exception {
    public Error(Throwable cause) {
        super(cause);
    }
}
