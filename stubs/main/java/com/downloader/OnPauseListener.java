// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** Hears that a download has paused. */
public interface d_2 {
    void a();
}
