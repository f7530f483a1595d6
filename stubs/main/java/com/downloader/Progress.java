// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** A download's progress: {@code a} bytes so far of {@code b} in all. */
public final class j {
    public final long a;
    public final long b;

    public j(long a, long b) {
        this.a = a;
        this.b = b;
    }
}
