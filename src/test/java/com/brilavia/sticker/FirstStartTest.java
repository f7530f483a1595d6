/*
 * Robolectric tests of FirstActivity's first start, in which the sticker archive is downloaded and
 * unpacked. The tests check the files, the screen, the "ready" flag and the restart alarm. A
 * second launch must then forward to EntryActivity. A failed download must show a toast and close
 * the screen, and ZipExtractor must report false for a file that is not a zip.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bricktower.wastickerappbobotohpersib.R;

import example.downloads.ArchiveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartDownloadsAndUnpacksTheArchiveThenRestarts() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // FirstActivity ends with System.exit: this keeps the test JVM alive
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission is granted; only exit is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exception is thrown where System.exit is called, so when that call runs as a
                // main-looper task it propagates out of idle() in TestSupport.idleUntil.
                throw new SecurityException("exit " + status);
            }
        });
        FirstActivity activity;
        try (ArchiveServer server = new ArchiveServer()) {
            activity = Robolectric.setupActivity(FirstActivity.class);
            // With a condition that is never true, idleUntil ends only through the
            // SecurityException from exit; its 20 s timeout fails with an AssertionError instead,
            // which assertThrows does not accept.
            assertThrows(SecurityException.class, () -> TestSupport.idleUntil(() -> false));
        } finally {
            // Restored here so later tests do not run with a manager that turns every exit into an
            // exception.
            System.setSecurityManager(previous);
        }
        File assets = new File(FileUtils.getAppPath(activity), "assets");
        assertTrue(new File(assets, "persib_blue/sticker_1.webp").isFile());
        assertTrue(new File(assets, "contents.json").isFile());
        File archive = new File(FileUtils.getAppPath(activity), "archive.zip");
        // Both arguments are the downloaded file's length, so the last text shown must be the
        // complete progress, current equal to total.
        assertEquals(FileUtils.formatProgress(archive.length(), archive.length()),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertFalse(((ProgressBar) activity.findViewById(R.id.progressBarOne)).isIndeterminate());
        assertTrue(activity.getSharedPreferences("AppState", 0).getBoolean("ready", false));
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The next scheduled alarm's PendingIntent must target FirstActivity, so the restart is
        // set up before the exit.
        assertEquals(FirstActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // With "ready" now true, a fresh launch starts EntryActivity.
        FirstActivity restarted = Robolectric.setupActivity(FirstActivity.class);
        assertEquals(EntryActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadErrorIsShownAndClosesTheScreen() throws Exception {
        // Nothing listens on the proxy port here, so the connection fails and the download's error
        // path runs.
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class); // no archive server runs
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtils.getAppPath(activity), "archive.zip").exists());
    }

    @Test
    public void zipExtractorFailsOnAFileThatIsNotAZip() throws IOException {
        File notAZip = File.createTempFile("archive", ".zip");
        try (FileWriter writer = new FileWriter(notAZip)) {
            writer.write("not a zip");
        }
        // extract reports the failure as false rather than throwing.
        assertFalse(new ZipExtractor(notAZip.getPath(), notAZip.getParent()).extract());
    }
}
