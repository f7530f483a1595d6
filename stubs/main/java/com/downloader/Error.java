// Part of the replacement for the com.b downloader library, which is not served (see g_2).
package com.b;

/** Why a download failed. */
public class a_2 extends Exception {
    public a_2(Throwable cause) {
        super(cause);
    }
}
