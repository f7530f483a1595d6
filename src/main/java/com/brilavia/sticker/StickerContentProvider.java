/*
 * Answers WhatsApp's content queries about the packs listed in assets/contents.json in the app
 * folder, and opens their image files. Every call re-reads contents.json through
 * StickerPackLoader, so packs added or deleted show up on the next call; a file that can't be read
 * or parsed becomes IllegalStateException. Files are served read-only, and only when contents.json
 * names them for their pack; insert, delete and update all refuse.
 */
package com.brilavia.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves the packs of assets/contents.json to WhatsApp, after its sticker pack provider contract:
 * metadata (all packs, or metadata/&lt;identifier&gt;), stickers/&lt;identifier&gt; and each file at
 * stickers_asset/&lt;identifier&gt;/&lt;file&gt;.
 */
public class StickerContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.bricktower.wastickerappbobotohpersib.stickercontentprovider";
    /**
     * Package-private so that StickerPackLoader builds file URIs with the same first segment the
     * matcher expects.
     */
    static final String STICKERS_ASSET = "stickers_asset";

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKER_FILE = 4;
    /**
     * The four codes below split the URIs; anything else gives NO_MATCH, which query rejects with
     * IllegalArgumentException and openAssetFile with FileNotFoundException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // Two wildcards, the pack identifier and then the file name, as in
        // stickers_asset/persib_blue/sticker_1.webp.
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKER_FILE);
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded up front, as each call reads contents.json itself.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = MATCHER.match(uri);
        // A stickers query for an unknown identifier gets an empty cursor rather than an error.
        if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name"});
            StickerPack pack = findPack(uri.getLastPathSegment());
            if (pack != null) {
                for (StickerPack.Sticker sticker : pack.stickers) {
                    cursor.addRow(new Object[]{sticker.imageFileName});
                }
            }
            return cursor;
        }
        if (match != METADATA && match != METADATA_SINGLE_PACK) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link"});
        for (StickerPack pack : readPacks()) {
            // For metadata every pack is a row; for metadata/<identifier> only the pack whose
            // identifier equals the last segment is, so an unknown one gives an empty cursor.
            if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                        pack.androidPlayStoreLink, pack.iosAppStoreLink});
            }
        }
        return cursor;
    }

    /** Opens a tray or sticker file that contents.json lists for its pack. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (MATCHER.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // The match guarantees three segments: index 0 is stickers_asset, 1 the identifier and 2
        // the file name.
        StickerPack pack = findPack(segments.get(1));
        String fileName = segments.get(2);
        // The pack must exist, and the name must equal its tray image or one of its stickers'
        // files, so only names from contents.json reach the file system.
        boolean listed = pack != null && fileName.equals(pack.trayImageFile);
        for (int i = 0; pack != null && i < pack.stickers.size(); i++) {
            listed |= fileName.equals(pack.stickers.get(i).imageFileName);
        }
        if (!listed) {
            throw new FileNotFoundException("Not in contents.json: " + uri);
        }
        // The file is looked up under assets/<identifier>/ in the app folder, the layout
        // StickerPack describes.
        File file = new File(FileUtils.getAppPath(getContext()) + "/assets/" + pack.identifier, fileName);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private List<StickerPack> readPacks() {
        try {
            return StickerPackLoader.fetchStickerPacks(getContext());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("could not read contents.json", e);
        }
    }

    private StickerPack findPack(String identifier) {
        for (StickerPack pack : readPacks()) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Only sticker files have a type, and each of them is reported as WebP, the tray image
        // included.
        return MATCHER.match(uri) == STICKER_FILE ? "image/webp" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
