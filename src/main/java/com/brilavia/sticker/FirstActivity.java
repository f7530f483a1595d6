/*
 * Entry screen that decides whether sticker content is already present. If assets/contents.json
 * exists, it marks the app ready and opens EntryActivity in a fresh task. Otherwise it downloads
 * archive.zip into the app's storage root, showing byte progress, and unzips it there. After the
 * download it schedules a relaunch of itself and ends the process, so the next onCreate checks the
 * files again.
 */
package com.brilavia.sticker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bricktower.wastickerappbobotohpersib.R;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;

public class FirstActivity extends android.support.v7.app.AppCompatActivity {

    private AppState appState;
    /**
     * Static, so it is shared across instances and set again on every onCreate.
     */
    private static String storageRoot;

      final String downloadUrl = "https://downloads.example/archive.zip";

    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * fileName is passed to the downloader, but onDownloadComplete looks for "archive.zip", so the
     * two only match when fileName is "archive.zip", as it is in onCreate.
     */
    private void startDownload(final String downloadUrl, final String downloadPath, String fileName, final FirstActivity activity) {

        PRDownloader.download(downloadUrl, downloadPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                }).setOnCancelListener(new OnCancelListener() {
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Whole-number percentage of bytes received, for example 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        final long percent = progress.currentBytes*100 / progress.totalBytes;
                        progressBar.setProgress((int) percent);
                        progressText.setText(FileUtils.formatProgress(progress.currentBytes, progress.totalBytes));
                        // The bar leaves indeterminate mode once real progress arrives.
                        progressBar.setIndeterminate(false);
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        String zipFile, finalPath;
                        Intent intent;
                        zipFile = downloadPath + "/archive.zip";
                        finalPath = downloadPath + "/";
                        ZipExtractor zipextractor = new ZipExtractor(zipFile, finalPath);
                        // On success the ready flag is stored; on failure a toast is shown, and
                        // either way the same relaunch follows.
                        if (zipextractor.extract()) {
                            appState.setReady(true);
                            intent = new Intent(activity, FirstActivity.class);
                        } else {
                            Toast.makeText(getApplicationContext(), "Unzipping failed.", Toast.LENGTH_LONG).show();
                            intent = new Intent(activity, FirstActivity.class);
                        }
                        // Restart the app shortly after this process exits
                        PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 123456, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms later with RTC, which does not wake the device,
                        // and System.exit then ends the process so the relaunch starts fresh.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(getApplicationContext(), "Download failed.", Toast.LENGTH_LONG).show();
                        // On a failed download the screen closes without retrying; the next launch
                        // tries again because contents.json is still absent.
                        finish();
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0,0);
        // AppState is created before super.onCreate, as in EntryActivity.
        appState = new AppState(FirstActivity.this);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = FirstActivity.this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = FirstActivity.this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_first);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // These views must exist before startDownload runs, since its progress callback writes to
        // them.
        progressText = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBarOne);


        storageRoot = FileUtils.getAppPath(getApplicationContext());

        File[] folderarchive = new File(storageRoot + "/assets").listFiles();

        if (folderarchive != null) { // assets/ is made by the first unpack
        for(File f : folderarchive){
            if(f.isDirectory()){
                Boolean isFile = f.isFile();
            }
        }
        }

        // The index file is the marker for completed setup; the unzipped folders alone do not
        // count.
        File f =  new File(storageRoot + "/assets", "contents.json");
        if(f.exists()){
            appState.setReady(true);
            Intent intent = new Intent(FirstActivity.this, EntryActivity.class);
            // NEW_TASK with CLEAR_TASK clears this screen from the back stack, so back from
            // EntryActivity cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }else{
            startDownload(downloadUrl, storageRoot, "archive.zip", this);
        }

    }

}
