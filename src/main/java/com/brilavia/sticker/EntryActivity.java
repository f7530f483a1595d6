/*
 * Turns the unpacked sticker folders under the app's assets directory into a contents.json index,
 * loads the packs from that index and hands them to the pack list screen. onCreate reads ad
 * settings from the stored JSON config and starts loading an interstitial. It then starts a thread
 * that waits, scans each folder for webp files, writes the index and launches PackLoadTask. The
 * task loads packs and their images off the main thread and reports back through onPostExecute,
 * which calls showError or showPacks. The SharedPreferences counter "showads" is shared by every
 * showInterstitialAd call and limits how often an ad appears.
 */
package com.brilavia.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bricktower.wastickerappbobotohpersib.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the sticker pack index from the downloaded assets, loads the sticker packs
 * and then opens {@link StickerPackListActivity}.
 */
public class EntryActivity extends BaseActivity2 {

    /**
     * Assigned on the background thread once contents.json has been written; onDestroy cancels it
     * if it is still running.
     */
    private PackLoadTask packLoadTask;
    private View progressView;
    private AppState appState;

    /**
     * Replaced with a newly loaded ad after each show, because an InterstitialAd object is shown
     * only once.
     */
    private InterstitialAd interstitialAd;
    /**
     * Filled in onCreate from the stored config, falling back to built-in values when a config
     * value is empty or the config cannot be parsed.
     */
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String rewardAdUnitId;



    /**
     * Hides the spinner and puts the message into the error text view; the screen stays open so
     * the user can read it.
     */
    private void showError(String errorMessage) {
        progressView.setVisibility(View.GONE);
        Log.e("EntryActivity", "error fetching sticker packs, " + errorMessage);
        TextView errorTextView = findViewById(R.id.error_message);
        errorTextView.setText(getString(R.string.error_message, errorMessage));
    }

    /**
     * Counts toward the ad cadence before leaving, passes the loaded packs as a parcelable list
     * extra, and finishes so back does not return to this loading screen.
     */
    private void showPacks(ArrayList<StickerPack> stickerPackList) {

        progressView.setVisibility(View.GONE);
        showInterstitialAd();
        Intent intent = new Intent(this, StickerPackListActivity.class);
        intent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
        startActivity(intent);

        finish();
        overridePendingTransition(0, 0);
    }

    // Show the interstitial ad
    public void showInterstitialAd() {
        // Ads appear on every second call: the first call raises showads to 1 and does nothing
        // more, the second raises it to 2, tries to show and resets it to 0.
        Log.d("MyCheck","Call Insterstitial Ads");
        // Check Remove Ads
        SharedPreferences settings2 = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // Counter for showing ads
        settings2.edit().putInt("showads", settings2.getInt("showads", 0) + 1).apply();
        Log.d("MyCheck showads Entry2", String.valueOf(settings2.getInt("showads", 0)));

        // removeads holds a time in milliseconds; ads are suppressed until the current time passes
        // it, and the default of 0 means ads are allowed.
        long activeTime = settings2.getLong("removeads", 0);
        long currentTime = new Date(System.currentTimeMillis()).getTime();
        Log.d("MyCheck TIME",activeTime+" vs "+currentTime);

        // The counter is reset below even when the ad was not loaded or was suppressed, so a
        // missed chance still costs a full cycle.
        if(settings2.getInt("showads", 0) >= 2){
            if(currentTime > activeTime){
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Uses the application context so the replacement ad does not hold on to this
                    // activity after it finishes.
                    interstitialAd = new  InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(interstitialAdUnitId);
                    interstitialAd.loadAd((new AdRequest.Builder()).build());
                    Log.d("MyCheck","The Insterstitial Showing");
                } else {
                    Log.d("MyCheck","The Insterstitial wasn't loaded yet.");
                }
            }else {
                Log.d("MyCheck Status","No Ads");
            }
            settings2.edit().putInt("showads", 0).apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves for MainActivity rather than the previous screen, and still counts toward
        // the ad cadence.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppState is built before super.onCreate, so it must not rely on anything the base class
        // sets up there.
        appState = new AppState(EntryActivity.this);
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below API 19 only the navigation bar is hidden; from API 19 the sticky immersive flag
        // keeps it hidden after the user swipes it back in.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = EntryActivity.this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = EntryActivity.this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_first);
        overridePendingTransition(0, 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Get show ads preference
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        Log.d("MyCheck showads Entry",String.valueOf(sharedPreferences.getInt("showads", 0)));

        // If no config has been stored, the default string is not valid JSON, so parsing throws
        // and the catch block applies every fallback.
        String jsonStr = sharedPreferences.getString("json","");
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // Only the first element of the config array is read; a missing key throws and also
            // falls through to the catch block.
            JSONObject config = obj.getJSONArray("config").getJSONObject(0);
            // check the json, if empty then use the default value
            String admob_app_id = config.getString("admob-app-id");
            if(admob_app_id.length() > 0 ) admob_app_id = config.getString("admob-app-id");
            else admob_app_id = getString(R.string.admob_app_id);
            // initialize admob
            MobileAds.initialize(this, admob_app_id);

            String admob_banner_small = config.getString("admob-banner-small");
            if(admob_banner_small.length() > 0) bannerAdUnitId = config.getString("admob-banner-small");
            else bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";

            String admob_interstitial = config.getString("admob-interstitial");
            if(admob_interstitial.length() > 0) interstitialAdUnitId = config.getString("admob-interstitial");
            else interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

            String admob_videorewards = config.getString("admob-videorewards");
            if(admob_videorewards.length() > 0) rewardAdUnitId = config.getString("admob-videorewards");
            else rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

        } catch (JSONException e) {
            e.printStackTrace();
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
            interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
            rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        }

        // Create the interstitial and set the adUnit ID
        interstitialAd = new  InterstitialAd(this);
        // Loading starts here so an ad may be ready by the time the packs are shown.
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.loadAd((new AdRequest.Builder()).build());


        progressView = findViewById(R.id.entry_activity_progress);

        // Scanning and file writing run on a plain thread; UI work from it is posted back with
        // runOnUiThread.
        new Thread()
        {
            public void run() {
                // Find archive folder
                try {
                    // A fixed five-second wait before scanning; if the thread is interrupted here,
                    // nothing below runs and the spinner stays up.
                    sleep(5000);
                    String storageRoot = FileUtils.getAppPath(getApplicationContext());
                    // listFiles returns null when assets does not exist, in which case no index is
                    // written and no task starts.
                    File[] folderArchive = new File(storageRoot + "/assets").listFiles();

                    // Make packs
                    JSONArray packs = new JSONArray();
                    JSONObject object = new JSONObject();


                    // Loop every folder
                    if (folderArchive != null) {
                        for(File f : folderArchive){
                            // Every entry except the index file itself is treated as a pack
                            // folder, and its name becomes both identifier and name.
                            if(!f.getName().equals("contents.json")){
                                Log.d("MyCheck_FolderName", f.getName());
                                JSONObject pack = new JSONObject();
                                JSONArray stickers = new JSONArray( );
                                File[] packFile = new File(storageRoot + "/assets/"+f.getName()).listFiles();

                                // Used as the tray image only when the folder holds no webp file.
                                String tray_image_file = "tray.png";
                                int num = 0;
                                for(File t : packFile){
                                    String check = t.getName();
                                    // Compares the last four characters of the name, so "cat.webp"
                                    // yields "webp" and counts as a sticker, while "tray.png"
                                    // yields ".png" and is skipped.
                                    String checkext = check.substring(check.length() - 4);
                                    JSONObject images = new JSONObject();
                                    if(checkext.equals("webp")){
                                        try {
                                            images.put("image_file", t.getName());
                                            // num is still 0 only for the first webp file listed,
                                            // so the tray image is whichever webp the file system
                                            // lists first.
                                            if (num < 1) tray_image_file = t.getName();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        stickers.put(images);
                                        num++;
                                    }
                                }

                                try {
                                    pack.put("identifier", f.getName());
                                    pack.put("name", f.getName());
                                    pack.put("publisher", getString(R.string.app_name));
                                    pack.put("tray_image_file", tray_image_file);
                                    pack.put("publisher_website", "");
                                    pack.put("stickers", stickers);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A pack is added even if a put failed, in which case it may lack
                                // some fields.
                                packs.put(pack);
                            }
                        }

                        // produce json

                        try {
                            // The store link is built from this app's package name.
                            object.put("android_play_store_link", "https://play.google.com/store/apps/details?id="+getPackageName() );
                            object.put("ios_app_store_link", "" );
                            object.put("sticker_packs", packs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Overwrites any existing index on each launch, so it always reflects the
                        // folders currently present.
                        try (FileWriter file = new FileWriter(storageRoot + "/assets/contents.json")) {
                            file.write(object.toString());
                            file.flush();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            // showError touches views, so it is posted to the main thread, and the
                            // return stops the task from starting without an index.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showError(e.getMessage());
                                }
                            });
                            return;
                        }

                        packLoadTask = new PackLoadTask(EntryActivity.this);
                        packLoadTask.execute();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the task from delivering its result after the activity is gone;
        // onPostExecute is not called for a cancelled task.
        if (packLoadTask != null && !packLoadTask.isCancelled()) {
            packLoadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, behaves like back.
        onBackPressed();
        return true;
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity is reached only
     * through the weak reference.
     */
    static class PackLoadTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        private final WeakReference<EntryActivity> activityRef;

        PackLoadTask(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                // A null here means the activity has already been collected, which is reported as
                // an error rather than as an empty result.
                Context context = activityRef.get();
                if (context != null) {
                    ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context);
                    // An empty list is reported as an error, so showPacks never receives an empty
                    // list from this task.
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    for (StickerPack stickerPack : stickerPackList) {
                        // Images are loaded for every pack here, before the result is delivered,
                        // so the list screen receives fully prepared packs.
                        StickerPackImageLoader.load(context, stickerPack);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }

            } catch (Exception e) {
                Log.e("EntryActivity", "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            // If the activity is gone, the result is silently dropped.
            EntryActivity entryActivity = activityRef.get();
            if (entryActivity != null) {
                // A non-null message marks failure; on success the message is null and the list is
                // set.
                if (stringListPair.first != null) {
                    entryActivity.showError(stringListPair.first);
                } else {
                    entryActivity.showPacks(stringListPair.second);
                }
            }
        }
    }
}
