// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** Hears that a download was cancelled; this downloader never cancels, so it has nothing to hear. */
public interface b_2 {
}
