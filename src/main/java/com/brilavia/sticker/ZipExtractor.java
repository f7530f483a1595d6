/*
 * Unpacks each entry of a zip into destDir under its own relative path, creating folders as needed
 * and copying file contents in 8 KB chunks. The first IOException stops the run; it is logged and
 * false is returned, and whatever was written so far stays in place.
 */
package com.brilavia.sticker;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder, keeping the paths of its entries.
 */
public class ZipExtractor {

    private final String zipFile;
    private final String destDir;

    public ZipExtractor(String zipFile, String destDir) {
        this.zipFile = zipFile;
        this.destDir = destDir;
    }

    /** Returns whether every entry was unpacked; false when the file can't be read as a zip. */
    public boolean extract() {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives may list files without separate folder entries, so the parent folders
                // are made before each file is written.
                target.getParentFile().mkdirs();
                // Both streams close after each entry, so only one output file is open at a time;
                // a file already at target is overwritten.
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("ZipExtractor", "could not unpack " + zipFile, e);
            return false;
        }
    }
}
