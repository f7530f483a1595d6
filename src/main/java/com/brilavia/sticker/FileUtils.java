package com.brilavia.sticker;

import android.content.Context;

import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /** The app's folder: the sticker archive unpacks into it, with the packs under assets/. */
    public static String getAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The folder that holds assets/, the same as {@link #getAppPath(Context)}. */
    public static String getFolderPath(Context context) {
        return getAppPath(context);
    }

    /** The bytes so far against the total, in megabytes, such as "0.50 / 2.00 MB". */
    public static String formatProgress(long bytesSoFar, long totalBytes) {
        return String.format(Locale.US, "%.2f / %.2f MB", bytesSoFar / 1048576.0, totalBytes / 1048576.0);
    }
}
