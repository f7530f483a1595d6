/*
 * Robolectric tests of loading sticker packs from the app folder's assets. EntryActivity is
 * checked twice: it must rebuild contents.json from the pack folders and pass the packs to
 * StickerPackListActivity, and with no packs it must show an error whose back press goes to
 * MainActivity. Further tests check that the sticker provider refuses files that are missing or
 * not listed, and that picking a list entry opens StickerPackDetailsActivity. Each test copies the
 * samples in through TestSupport.installSamples, or builds an empty assets folder.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bricktower.wastickerappbobotohpersib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PackIndexTest {

    @Test
    public void packFoldersGiveTheIndexAndTheListOfPacks() throws Exception {
        File assets = TestSupport.installSamples();
        // Without contents.json, the index must be derived from the pack folders, and the last
        // check shows it is written back.
        assertTrue(new File(assets, "contents.json").delete());
        EntryActivity activity = Robolectric.setupActivity(EntryActivity.class);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), list.getComponent().getClassName());
        ArrayList<StickerPack> packs = list.getParcelableArrayListExtra("sticker_pack_list");
        // The samples hold two pack folders, each with three .webp stickers.
        assertEquals(2, packs.size());
        for (StickerPack pack : packs) {
            // A derived pack takes its folder name both as identifier and as name.
            assertEquals(pack.identifier, pack.name);
            assertEquals(3, pack.stickers.size());
            // The tray image is the first sticker's file.
            assertEquals(pack.stickers.get(0).imageFileName, pack.trayImageFile);
            long total = 0;
            for (StickerPack.Sticker sticker : pack.stickers) {
                assertTrue(sticker.imageFileName.endsWith(".webp"));
                // Sums the sticker files' sizes on disk; for example, files of 10, 20 and 30 bytes
                // must give a getTotalSize of 60.
                total += new File(new File(assets, pack.identifier), sticker.imageFileName).length();
            }
            assertEquals(total, pack.getTotalSize());
        }
        assertTrue(new File(assets, "contents.json").isFile());
    }

    @Test
    public void noPacksShowsTheErrorAndBackGoesHome() throws Exception {
        // An existing but empty assets folder, so no packs are found.
        assertTrue(new File(FileUtils.getAppPath(TestSupport.context()), "assets").mkdirs());
        EntryActivity activity = Robolectric.setupActivity(EntryActivity.class);
        TextView error = activity.findViewById(R.id.error_message);
        TestSupport.idleUntil(() -> error.getText().length() > 0);
        // The error_message format string filled with the reason text.
        assertEquals(activity.getString(R.string.error_message, "could not find any packs"), error.getText().toString());

        activity.onBackPressed();
        // From the error screen, back starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadFailsOnAMissingOrUnlistedFile() throws Exception {
        File assets = TestSupport.installSamples();
        // A name that is not one of the pack's listed files is refused with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> TestSupport.context().getContentResolver()
                .openInputStream(StickerPackLoader.getStickerAssetUri("persib_gold", "readme.txt")));
        assertTrue(new File(assets, "persib_gold/sticker_2.webp").delete());
        // Once a listed sticker file is gone from disk, loading the packs fails with
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, TestSupport::loadPacks);
    }

    @Test
    public void pickingAPackOpensItsDetails() throws Exception {
        TestSupport.installSamples();
        ArrayList<StickerPack> packs = TestSupport.loadPacks();
        Intent intent = new Intent(TestSupport.context(), StickerPackListActivity.class)
                .putParcelableArrayListExtra("sticker_pack_list", packs);
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();
        // The ListView is taken as the first child of the content root.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Each entry reads identifier, newline, publisher; position 1 must be persib_gold.
        assertEquals("persib_gold\n" + packs.get(1).publisher, list.getAdapter().getItem(1));

        // Position 1 and id 1; no row view is needed to fire the click listener.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("persib_gold", ((StickerPack) details.getParcelableExtra("sticker_pack")).identifier);
        // The details screen is asked to show its up button.
        assertTrue(details.getBooleanExtra("show_up_button", false));
    }
}
