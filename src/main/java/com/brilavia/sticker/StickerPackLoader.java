/*
 * Reads assets/contents.json from the app folder into StickerPack objects, and builds the content
 * URIs through which their files are served. The JSON is read whole as UTF-8 text. Each entry of
 * sticker_packs then becomes a pack with its stickers in file order, and their sizes are left at
 * 0.
 */
package com.brilavia.sticker;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public final class StickerPackLoader {

    private StickerPackLoader() {
    }

    /** Reads the packs and their stickers from assets/contents.json in the app folder. */
    public static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IOException, JSONException {
        StringBuilder json = new StringBuilder();
        // A missing file reaches the caller as an IOException; the provider wraps it in
        // IllegalStateException.
        try (Reader reader = new InputStreamReader(
                new FileInputStream(FileUtils.getAppPath(context) + "/assets/contents.json"), "UTF-8")) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                json.append(buffer, 0, n);
            }
        }
        JSONObject root = new JSONObject(json.toString());
        JSONArray packs = root.getJSONArray("sticker_packs");
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            // getString throws JSONException when a pack lacks identifier, name, publisher or
            // tray_image_file, which fails the whole read. The two store links are read from the
            // root object with optString, so every pack shares them and their absence does not
            // fail the read.
            StickerPack stickerPack = new StickerPack(pack.getString("identifier"), pack.getString("name"),
                    pack.getString("publisher"), pack.getString("tray_image_file"),
                    root.optString("android_play_store_link"), root.optString("ios_app_store_link"));
            JSONArray stickers = pack.getJSONArray("stickers");
            for (int k = 0; k < stickers.length(); k++) {
                // Each sticker needs image_file; any other keys in its entry are ignored.
                stickerPack.stickers.add(new StickerPack.Sticker(stickers.getJSONObject(k).getString("image_file")));
            }
            stickerPacks.add(stickerPack);
        }
        return stickerPacks;
    }

    /** The content URI of a pack's file in the app's sticker provider. */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }
}
