/*
 * Drives StickerPackDetailsActivity in Robolectric over the sample packs that TestSupport
 * installs. The tests cover the pack header and grid, the column count, the add to WhatsApp flow,
 * deleting a pack, and the interstitial and banner ads. Each test opens a fresh activity for the
 * first sample pack. Ad state lives in the MyPref preferences, which two of the tests write.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bricktower.wastickerappbobotohpersib.R;
import com.google.android.gms.ads.AdView;
import com.whatsapp.WhatsApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private File assets;
    private StickerPack pack;
    private SharedPreferences adPreferences;

    @Before
    public void setUp() throws Exception {
        assets = TestSupport.installSamples();
        // The first sample pack, which the assertions below expect to be persib_blue.
        pack = TestSupport.loadPacks().get(0);
        adPreferences = TestSupport.context().getSharedPreferences("MyPref", 0);
    }

    private ActivityController<StickerPackDetailsActivity> open() {
        // setup() runs create, start and resume, so onResume's work has begun when open returns.
        Intent intent = new Intent(TestSupport.context(), StickerPackDetailsActivity.class)
                .putExtra("sticker_pack", pack).putExtra("show_up_button", true);
        return Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup();
    }

    private static String text(StickerPackDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitWhitelistCheck(StickerPackDetailsActivity activity) throws InterruptedException {
        // loadTask is a private field of the activity. AsyncTask reports FINISHED only after
        // onPostExecute has run, so the button visibility can be checked right after the wait.
        TestSupport.idleUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(activity, "loadTask").getStatus()
                == AsyncTask.Status.FINISHED);
    }

    @Test
    public void showsThePackAndItsStickerGrid() {
        StickerPackDetailsActivity activity = open().get();
        assertEquals("persib_blue", text(activity, R.id.pack_name));
        assertEquals(pack.publisher, text(activity, R.id.author));
        // The size line must equal the short file size format of the pack's summed sticker sizes.
        assertEquals(Formatter.formatShortFileSize(activity, pack.getTotalSize()), text(activity, R.id.pack_size));
        // Running the main looper lets the grid lay out its cells, three for the sample pack's
        // stickers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.sticker_list)).getChildCount());
        assertEquals("persib_blue", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void columnCountFollowsTheGridWidth() {
        StickerPackDetailsActivity activity = open().get();
        RecyclerView grid = activity.findViewById(R.id.sticker_list);
        int cell = activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        // At a width of five cells the grid takes five columns, and at two and a half cells it
        // takes two, so the count is the width divided by the cell size, rounded down.
        grid.layout(0, 0, cell * 5, 400);
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.layout(0, 0, cell * 2 + cell / 2, 400);
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void addButtonAsksWhatsAppAndHidesOncePackIsAdded() throws Exception {
        ActivityController<StickerPackDetailsActivity> controller = open();
        StickerPackDetailsActivity activity = controller.get();
        // Before WhatsApp.install the whitelist check gets no answer, so the add button shows and
        // the already added text is hidden.
        awaitWhitelistCheck(activity); // WhatsApp isn't installed yet
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.already_added_text).getVisibility());

        WhatsApp.install();
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.getAction());
        assertEquals("persib_blue", request.getStringExtra("sticker_pack_id"));
        assertEquals("com.bricktower.wastickerappbobotohpersib.stickercontentprovider",
                request.getStringExtra("sticker_pack_authority"));
        assertEquals("persib_blue", request.getStringExtra("sticker_pack_name"));
        // After WhatsApp.take accepts the request, pausing and resuming makes the activity check
        // again; the asserts then expect the button gone and the text shown.
        assertTrue(WhatsApp.take(activity, request));
        controller.pause().resume();
        awaitWhitelistCheck(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.already_added_text).getVisibility());
    }

    private static Intent answerDeleteDialog(StickerPackDetailsActivity activity, int button) {
        // The dialog must appear before anything starts, as the null check asserts.
        shadowOf(activity).clickMenuItem(R.id.deletesticker);
        assertNull("nothing opens before the answer", shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deleteKeepsThePackOnNoAndRemovesItOnYes() throws Exception {
        StickerPackDetailsActivity activity = open().get();
        // No keeps the folder and leaves both packs in contents.json.
        assertNull(answerDeleteDialog(activity, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(new File(assets, "persib_blue/sticker_1.webp").exists());
        assertEquals(2, StickerPackLoader.fetchStickerPacks(activity).size());

        // Yes deletes the persib_blue folder, drops the pack from contents.json, toasts Deleted
        // and opens EntryActivity; persib_gold, with its three stickers, is all that is left.
        assertEquals(EntryActivity.class.getName(),
                answerDeleteDialog(activity, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
        assertFalse(new File(assets, "persib_blue").exists());
        List<StickerPack> left = StickerPackLoader.fetchStickerPacks(activity);
        assertEquals(1, left.size());
        assertEquals("persib_gold", left.get(0).identifier);
        assertEquals(3, left.get(0).stickers.size());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialShowsOnEverySecondCallWhileAdsAreOn() {
        // Calls are counted from onResume's. Call 2 here shows the loaded ad and replaces it; call
        // 3 shows nothing. After removeads is set one hour (3600000 ms) ahead, call 4 also leaves
        // the ad in place, as ads are off.
        StickerPackDetailsActivity activity = open().get(); // onResume made the first call
        Object loaded = ReflectionHelpers.getField(activity, "interstitialAd");
        activity.showInterstitialAd();
        Object next = ReflectionHelpers.getField(activity, "interstitialAd");
        assertNotSame("shown, and a new one loads", loaded, next);
        activity.showInterstitialAd();
        adPreferences.edit().putLong("removeads", System.currentTimeMillis() + 3600000).commit();
        activity.showInterstitialAd();
        assertSame(next, ReflectionHelpers.getField(activity, "interstitialAd"));
    }

    @Test
    public void bannerTakesItsIdFromTheCachedConfig() {
        // The cached config's admob-banner-small value becomes the banner's ad unit id; an empty
        // config array falls back to the built-in default id.
        adPreferences.edit().putString("json", "{\"config\":[{\"admob-app-id\":\"\",\"admob-banner-small\":\"banner-7\","
                + "\"admob-interstitial\":\"\",\"admob-videorewards\":\"\"}]}").commit();
        assertEquals("banner-7", banner(open().get()).getAdUnitId());
        adPreferences.edit().putString("json", "{\"config\":[]}").commit();
        assertEquals("YOUR_ADMOB_BANNER_ID", banner(open().get()).getAdUnitId());
        // With removeads an hour in the future, the adView container stays empty.
        adPreferences.edit().putLong("removeads", System.currentTimeMillis() + 3600000).commit();
        assertEquals(0, ((LinearLayout) open().get().findViewById(R.id.adView)).getChildCount());
    }

    private static AdView banner(StickerPackDetailsActivity activity) {
        // The banner is expected as the first child of the adView layout.
        return (AdView) ((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0);
    }
}
