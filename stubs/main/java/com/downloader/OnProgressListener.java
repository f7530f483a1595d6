// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** Hears a download's progress. */
public interface e_2 {
    void a(j progress);
}
