/*
 * Shows one sticker pack as a grid of stickers, with a banner ad, interstitial ads and a menu
 * action that deletes the pack from storage. onCreate reads ad unit IDs from a JSON config cached
 * in the "MyPref" preferences, adds the banner only once the stored "removeads" time has passed,
 * preloads an interstitial, and fills the header views from the pack passed in the intent. Each
 * onResume starts a LoadPackTask that checks off the main thread whether the pack is whitelisted
 * and then calls updateAddButton; onPause cancels that task. showInterstitialAd keeps a persisted
 * "showads" counter that decides when an ad may actually show.
 */
package com.brilavia.sticker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bricktower.wastickerappbobotohpersib.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPackDetailsActivity extends BaseActivity {

    private RecyclerView stickerListView;
    /**
     * Runs after every layout pass, once the list has a real width, and divides that width by the
     * cell size, truncating. For example, a list 1080 px wide with 300 px cells gives 3 columns.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final int numColumns = stickerListView.getWidth() / stickerListView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            setSpanCount(numColumns);
        }
    };
    private GridLayoutManager gridLayoutManager;
    private StickerGridAdapter stickerAdapter;
    private View addToWhatsAppButton;
    private View alreadyAddedText;
    private StickerPack stickerPack;
    private View divider;

    /**
     * Starts at 0, so the first layout that yields a nonzero column count always gets applied.
     */
    private int currentSpanCount;

    /**
     * Kept so that onPause can cancel the check started by the most recent onResume.
     */
    private LoadPackTask loadTask;
    private InterstitialAd interstitialAd;
    private SharedPreferences preferences;
    /**
     * Filled in onCreate, either from the stored config or from fallback values;
     * showInterstitialAd reuses interstitialAdUnitId each time it builds a new ad.
     */
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String rewardAdUnitId;


    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private void toggleDivider(final RecyclerView v) {
            // A positive offset means the content has scrolled up under the header, so the divider
            // is shown only when the list is not at its top.
            final boolean shouldDisplay = v.computeVerticalScrollOffset() > 0;
            // onCreate attaches this listener before it looks up the divider, so a callback that
            // arrives in that gap finds it still null.
            if (divider != null) {
                divider.setVisibility(shouldDisplay ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView v, final int scrollState) {
            super.onScrollStateChanged(v, scrollState);
            toggleDivider(v);
        }

        @Override
        public void onScrolled(final RecyclerView v, final int dx, final int dy) {
            super.onScrolled(v, dx, dy);
            toggleDivider(v);
        }
    };

    /**
     * Called from LoadPackTask.onPostExecute. A whitelisted pack swaps the add button for the
     * already-added text and also counts one interstitial attempt. The Boolean is unboxed here.
     */
    private void updateAddButton(Boolean isWhitelisted) {
        if (isWhitelisted) {
            showInterstitialAd();
            addToWhatsAppButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            addToWhatsAppButton.setVisibility(View.VISIBLE);
            alreadyAddedText.setVisibility(View.GONE);
        }
    }

    private void setSpanCount(final int spanCount) {
        // onGlobalLayout fires again and again, so the layout manager and adapter are touched only
        // when the count actually changes. notifyDataSetChanged then rebinds the existing cells
        // for the new grid.
        if (this.currentSpanCount != spanCount) {
            gridLayoutManager.setSpanCount(spanCount);
            this.currentSpanCount = spanCount;
            if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works depth first, deleting children before their parent, because File.delete removes a
     * directory only when it is empty. The return values of delete are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Every call raises "showads" by one. When the counter reaches 2, one ad attempt is made and
     * the counter goes back to 0. Example: the first call stores 1 and does nothing; the second
     * stores 2, tries the ad and resets to 0. The counter lives in preferences, so it carries
     * across activity instances.
     */
    public void showInterstitialAd(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", 0);

        // apply updates the in-memory values at once, so the getInt reads that follow already see
        // the incremented count.
        prefs.edit().putInt("showads",
                prefs.getInt("showads",0)+1)
                .apply();

        Log.d("MyCheck showads detals2", String.valueOf(prefs.getInt("showads",0)));
        Log.d("MyCheck", "Call Insterstitial Ads in StickerPackDetailsActivity");

        // "removeads" holds an epoch-millisecond time until which ads are suppressed. The default
        // of 0 lets ads run when nothing has been stored.
        long activeTime = prefs.getLong("removeads", 0);
        Date currentTime = new Date(System.currentTimeMillis());
        long currentTime2 = currentTime.getTime();
        Log.d("MyCheck TIME", activeTime + " vs " + currentTime2 );

        if(prefs.getInt("showads",0)>=2) {
            if (currentTime2 > activeTime) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // A fresh ad object is created and loaded straight away, so a later attempt
                    // has one ready.
                    interstitialAd = new InterstitialAd(this.getApplicationContext());
                    interstitialAd.setAdUnitId(interstitialAdUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    Log.d("MyCheck", "The Insterstitial Showing");
                } else {
                    Log.d("MyCheck", "The Insterstitial wasn't loaded yet.");
                }
            } else {
                Log.d("MyCheck Status", "No Ads");
            }
            // The reset also happens when no ad was loaded or when ads are suppressed, so a missed
            // attempt is not retried on the very next call.
            prefs.edit().putInt("showads",0).apply();
        }
    }

    @Override
    public void onBackPressed(){
        // Ends the activity directly instead of calling super, and also counts one interstitial
        // attempt.
        finish();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Devices between Honeycomb and API 19 get the older single call. From API 19 on,
        // immersive sticky mode hides the navigation bar and lets it return only briefly after a
        // swipe.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19){
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.sticker_pack_details);
        preferences= this.getApplicationContext().getSharedPreferences("MyPref", 0);
        Log.d("MyCheck showads details", String.valueOf(preferences.getInt("showads",0)));

        // The config JSON is cached under "json". If the stored text is missing or not valid JSON,
        // the catch block below switches to the built-in values.
        String jsonStrings = preferences.getString("json", "");

        try {
            JSONObject obj = new JSONObject(jsonStrings);
            // Expects an object holding a "config" array and reads only its first element. Each
            // key must be present, because getString throws on a missing key and sends every ID to
            // the catch. A key that is present but empty falls back for that ID alone.
            JSONArray jArray = obj.getJSONArray("config");
            JSONObject json_data = jArray.getJSONObject(0);

            String admobAppID = json_data.getString("admob-app-id").length() > 0 ? json_data.getString("admob-app-id") : getString(R.string.admob_app_id);

            MobileAds.initialize(this, admobAppID);

            String admobBannerID = json_data.getString("admob-banner-small").length() > 0 ? json_data.getString("admob-banner-small") : "YOUR_ADMOB_BANNER_ID";
            String admobInterstitialID = json_data.getString("admob-interstitial").length() > 0 ? json_data.getString("admob-interstitial") : "YOUR_ADMOB_INTERSTITIAL_ID";
            String admobRewardID = json_data.getString("admob-videorewards").length() > 0 ? json_data.getString("admob-videorewards") : "YOUR_ADMOB_REWARD_ID";

            bannerAdUnitId = admobBannerID;
            interstitialAdUnitId = admobInterstitialID;
            rewardAdUnitId = admobRewardID;
        } catch (JSONException e) {
            e.printStackTrace();

            // Uses the same values as the per-key fallbacks above, so the ad setup below always
            // has IDs to work with.
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            bannerAdUnitId = "YOUR_ADMOB_BANNER_ID";
            interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_ID";
            rewardAdUnitId = "YOUR_ADMOB_REWARD_ID";
        }

        long activeTime = preferences.getLong("removeads", 0);
        Date currentTime = new Date(System.currentTimeMillis());
        long currentTime2 = currentTime.getTime();
        Log.d("MyCheck TIME", activeTime + " vs " + currentTime2 );

        // The banner is built only after the removal time has passed; otherwise no banner view is
        // added at all.
        if(currentTime2 > activeTime){
            AdView adView = new AdView(this);
            AdSize adSize = AdSize.SMART_BANNER;
            adView.setAdSize(adSize);
            adView.setAdUnitId(bannerAdUnitId);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            if (adView.getAdSize() != null || adView.getAdUnitId() != null){
                adView.loadAd(adRequest);
            }

            // The banner goes into the LinearLayout with id adView in the layout.
            LinearLayout layout = (LinearLayout )findViewById(R.id.adView);
            layout.addView(adView);
        }else{
            Log.d("MyCheck Status", "No Ads");
        }

        // The interstitial is preloaded whether or not ads are suppressed; the "removeads" time is
        // checked only when showInterstitialAd tries to show it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

///////////// End Ads /////////
        final boolean showUpButton = getIntent().getBooleanExtra("show_up_button", false);
        // The pack arrives as the Parcelable extra "sticker_pack". It is dereferenced below
        // without a check, so the caller must supply it.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        final TextView packNameTextView = findViewById(R.id.pack_name);
        final TextView packPublisherTextView = findViewById(R.id.author);
        final ImageView packTrayIcon = findViewById(R.id.tray_image);
        final TextView packSizeTextView = findViewById(R.id.pack_size);
        addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // This is only the starting column count; gridLayoutListener replaces it after the first
        // layout.
        int numColumns = 3;
        gridLayoutManager = new GridLayoutManager(this, numColumns);
        stickerListView = findViewById(R.id.sticker_list);
        stickerListView.setLayoutManager(gridLayoutManager);
        stickerListView.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
        stickerListView.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);
        if (stickerAdapter == null) {
            // The adapter gets the error drawable, the cell size and the padding, the same cell
            // size the column calculation uses.
            stickerAdapter = new StickerGridAdapter(getLayoutInflater(), R.drawable.sticker_error, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
            stickerListView.setAdapter(stickerAdapter);
        }

        packNameTextView.setText(stickerPack.name);
        packPublisherTextView.setText(stickerPack.publisher);
        packTrayIcon.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));

        packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        // A click asks for the pack to be added and also counts one interstitial attempt.
        addToWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
                showInterstitialAd();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
            getSupportActionBar().setTitle(showUpButton ? R.string.title_activity_sticker_pack_details_multiple_pack : R.string.title_activity_sticker_pack_details_single_pack);
            getSupportActionBar().setTitle(stickerPack.name);
        }
        // Once the toolbar becomes the action bar, the calls that follow take effect. The title is
        // the pack name and the up arrow is shown whatever "show_up_button" says.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(stickerPack.name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.delete_sticker, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the delete item is handled, but every item id returns true, so all selections are
        // consumed here.
        switch (item.getItemId()) {
            case R.id.deletesticker:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // The dialog cannot be dismissed by tapping outside it; the user has to press YES
                // or NO.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Attention");
                alertDialogBuilder.setMessage("Unfortunately You don't have any Sticker Collection.\nPlease download one.");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        final String FOLDERNAME = FileUtils.getFolderPath(getApplicationContext());

                        // The pack folder is located by the pack's name. The rebuilt index uses
                        // the folder name as both identifier and name, so the two stay the same
                        // for packs written by this code.
                        File dir = new File(FOLDERNAME + "/assets/" + stickerPack.name);
                        Log.d("MyCheck1", FOLDERNAME + "/assets/"+ stickerPack.name);
                        deleteRecursive(dir);

                        // Rebuild contents.json from the sticker folders that remain
                        File[] fileNameList=new File( FOLDERNAME + "/assets").listFiles();
                        JSONArray jArray1 = new JSONArray();
                        JSONObject temp = new JSONObject();
                        String result = "Deleted";
                        // listFiles returns null when the assets folder is missing or cannot be
                        // read. In that case the index is not rewritten, but the "Deleted" toast
                        // is still shown.
                        if (fileNameList != null) {
                            for (File file : fileNameList) {

                                // Every entry other than the index file is treated as a pack
                                // folder.
                                if (!file.getName().equals("contents.json")) {
                                    Log.d("MyCheck_FolderName", file.getName());
                                    JSONObject jObjc = new JSONObject();
                                    File[] fileWebpList=new File( FOLDERNAME + "/assets/"+ file.getName()).listFiles();
                                    final JSONArray jArray = new JSONArray();
                                    String fileName = "tray.png";
                                    int imgCnt = 0;
                                    // Only names ending in "webp" become sticker entries, and the
                                    // first one also replaces the default "tray.png" as the tray
                                    // image. Example: a folder holding a.webp, b.webp and tray.png
                                    // gives stickers a.webp and b.webp with tray a.webp. "First"
                                    // follows the order listFiles returns, which has no defined
                                    // sort.
                                    for (File filewebp : fileWebpList) {

                                        String running = filewebp.getName();
                                        // Compares the last four characters, with no dot, so any
                                        // name ending in "webp" matches.
                                        String ext = running.substring(running.length()-4);
                                        JSONObject jObj = new JSONObject();
                                        if(ext.equals("webp")) {
                                            try {
                                                jObj.put("image_file", filewebp.getName());
                                                if (imgCnt < 1) {
                                                    fileName = filewebp.getName();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            imgCnt++;
                                            jArray.put(jObj);
                                        }

                                    }

                                    try {
                                        // Identifier and name both come from the folder name; the
                                        // publisher is the app's own name and the website is left
                                        // empty.
                                        jObjc.put("identifier", file.getName());
                                        jObjc.put("name", file.getName());
                                        jObjc.put("publisher", getString(R.string.app_name));
                                        jObjc.put("tray_image_file", fileName);
                                        jObjc.put("publisher_website", "");
                                        jObjc.put("stickers",jArray);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    jArray1.put(jObjc);
                                }
                            }

                            try {
                                // The top-level index carries a store link built from this app's
                                // package name, an empty second store link, and the rebuilt pack
                                // list.
                                temp.put("android_play_store_link", "https://play.google.com/store/apps/details?id=" + getPackageName());
                                temp.put("ios_app_store_link","");
                                temp.put("sticker_packs",jArray1);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Overwrites the whole index. Try-with-resources closes the writer,
                            // and a write failure changes the toast message.
                            try (FileWriter file = new FileWriter(FOLDERNAME + "/assets/" + "contents.json")) {
                                file.write(temp.toString());
                                file.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                result = "Deleted, but the index was not saved";
                            }

                        }

                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(StickerPackDetailsActivity.this, EntryActivity.class));

                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // do stuff if no
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;

        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background check. A cancelled AsyncTask does not run
        // onPostExecute, so a stale result never reaches updateAddButton.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An AsyncTask instance runs only once, so each resume creates a new one. The check then
        // reflects any change made while the activity was away. Each resume also counts one
        // interstitial attempt.
        loadTask = new LoadPackTask(this);
        loadTask.execute(stickerPack);
        showInterstitialAd();
    }

    /**
     * Static and holding only a weak reference, so a pending task does not keep a finished
     * activity alive.
     */
    static class LoadPackTask extends AsyncTask<StickerPack, Void, Boolean> {

        private final WeakReference<StickerPackDetailsActivity> activityRef;

        LoadPackTask(StickerPackDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(StickerPack... params) {
            // onResume always passes exactly one pack.
            final StickerPack stickerPack = params[0];
            final StickerPackDetailsActivity stickerPackDetailsActivity = activityRef.get();
            // If the activity has already been collected, the task reports false and skips the
            // check.
            if (stickerPackDetailsActivity == null) {
                return false;
            }
            // The whitelist lookup runs here, off the main thread. Its result becomes the Boolean
            // that onPostExecute receives.
            if (!WhitelistCheck.isWhitelisted(stickerPackDetailsActivity, stickerPack.identifier)) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            final StickerPackDetailsActivity stickerPackDetailsActivity = activityRef.get();
            // The activity may be gone by the time the task finishes; in that case the result is
            // dropped.
            if (stickerPackDetailsActivity != null) {
                stickerPackDetailsActivity.updateAddButton(isWhitelisted);
            }
        }
    }
}
