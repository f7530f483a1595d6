package com.brilavia.sticker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * A sticker screen that can hand a pack to WhatsApp.
 */
public abstract class BaseActivity extends BaseActivity2 {

    private static final int ADD_PACK = 200;

    /** Asks WhatsApp to add the pack; WhatsApp then reads it through the sticker provider. */
    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
    }
}
