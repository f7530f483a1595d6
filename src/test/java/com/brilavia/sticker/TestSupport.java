/*
 * Shared helpers for the Robolectric tests: the application context, copying the sample packs into
 * the app folder, loading packs the way EntryActivity does, and driving the main looper until a
 * condition holds.
 */
package com.brilavia.sticker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Copies the archive server's sample packs, with their contents.json, into the app folder's assets/. */
    static File installSamples() throws IOException {
        Path from = Paths.get("stubs", "archive", "assets");
        Path to = Paths.get(FileUtils.getAppPath(context()), "assets");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            // The paths are collected first so the walk stream is closed before anything is
            // copied.
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // For example, stubs/archive/assets/persib_gold/sticker_1.webp goes to
            // assets/persib_gold/sticker_1.webp under the app path.
            Path target = to.resolve(from.relativize(file).toString());
            Files.createDirectories(target.getParent());
            // Without REPLACE_EXISTING this throws if the target exists, so call it only while the
            // assets are absent.
            Files.copy(file, target);
        }
        return to.toFile();
    }

    /** The packs of contents.json, loaded as EntryActivity loads them. */
    static ArrayList<StickerPack> loadPacks() throws Exception {
        ArrayList<StickerPack> packs = StickerPackLoader.fetchStickerPacks(context());
        for (StickerPack pack : packs) {
            StickerPackImageLoader.load(context(), pack);
        }
        return packs;
    }

    /** Runs the main looper until the condition holds, waiting in real time for the app's other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper, including those posted from other
            // threads; an exception in a task propagates out of this call.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested after each idle and before the deadline, so a condition that
            // is already true returns after one pass.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Real time passes so the download and loader threads can progress.
            Thread.sleep(50);
        }
    }
}
