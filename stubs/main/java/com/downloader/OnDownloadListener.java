// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** Hears how a download ended. */
public interface c_2 {
    /** The file is complete. */
    void a();

    /** The download failed. */
    void a(a_2 error);
}
