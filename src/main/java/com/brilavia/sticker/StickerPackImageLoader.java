package com.brilavia.sticker;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class StickerPackImageLoader {

    private StickerPackImageLoader() {
    }

    /**
     * Reads the pack's tray image and each sticker through the sticker provider and records each sticker's
     * size; a file that can't be read fails the load.
     */
    public static void load(Context context, StickerPack stickerPack) throws IOException {
        readFile(context, stickerPack.identifier, stickerPack.trayImageFile);
        for (StickerPack.Sticker sticker : stickerPack.stickers) {
            sticker.size = readFile(context, stickerPack.identifier, sticker.imageFileName);
        }
    }

    private static long readFile(Context context, String identifier, String fileName) throws IOException {
        try (InputStream in = context.getContentResolver()
                .openInputStream(StickerPackLoader.getStickerAssetUri(identifier, fileName))) {
            if (in == null) {
                throw new FileNotFoundException(identifier + "/" + fileName);
            }
            long size = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                size += n;
            }
            return size;
        }
    }
}
