// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** Hears that a download has started. */
public interface f_2 {
    void a();
}
