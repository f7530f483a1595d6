// Stand-in for WhatsApp, a host program these machines lack. It takes the enable-sticker-pack request, reads the
// pack through the provider authority named in the request (metadata, stickers and each file) and, when that
// worked, records the pack; its whitelist provider answers from what it recorded.
package com.whatsapp;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class WhatsApp extends ContentProvider {

    private static final Set<String> addedPacks = new HashSet<>();

    /** Installs WhatsApp on the device: from now on its whitelist provider answers. */
    public static void install() {
        addedPacks.clear();
        Robolectric.setupContentProvider(WhatsApp.class, "com.whatsapp.provider.sticker_whitelist_check");
    }

    /** Takes an ENABLE_STICKER_PACK request; returns whether the pack could be read and was added. */
    public static boolean take(Context context, Intent request) {
        String authority = request.getStringExtra("sticker_pack_authority");
        String identifier = request.getStringExtra("sticker_pack_id");
        ContentResolver resolver = context.getContentResolver();
        Uri provider = new Uri.Builder().scheme("content").authority(authority).build();
        try (Cursor pack = resolver.query(Uri.withAppendedPath(provider, "metadata/" + identifier), null, null, null, null);
             Cursor stickers = resolver.query(Uri.withAppendedPath(provider, "stickers/" + identifier), null, null, null, null)) {
            if (pack == null || !pack.moveToFirst() || stickers == null || stickers.getCount() == 0) {
                return false;
            }
            readFile(resolver, provider, identifier, pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            while (stickers.moveToNext()) {
                readFile(resolver, provider, identifier, stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            }
        } catch (IOException e) {
            return false;
        }
        addedPacks.add(authority + "/" + identifier);
        return true;
    }

    private static void readFile(ContentResolver resolver, Uri provider, String identifier, String fileName) throws IOException {
        try (InputStream in = resolver.openInputStream(provider.buildUpon()
                .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName).build())) {
            if (in == null || in.read() == -1) {
                throw new IOException("empty sticker file " + fileName);
            }
        }
    }

    /** is_whitelisted?authority=…&amp;identifier=…: one row, result 1 when the pack was added. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
        cursor.addRow(new Object[]{addedPacks.contains(pack) ? 1 : 0});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
