/*
 * Checks the app's entry point: the manifest's launcher, started as Device starts it, is
 * MainActivity, and tapping its open_stickers button starts FirstActivity.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bricktower.wastickerappbobotohpersib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIsTheHomeScreenAndItsButtonOpensFirstActivity() throws Exception {
        Activity home = Device.launch();
        assertTrue(home instanceof MainActivity);
        home.findViewById(R.id.open_stickers).performClick();
        // Robolectric records the started intent instead of starting it, so the test reads the
        // next started activity from the shadow.
        assertEquals(FirstActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
