/*
 * Runs the app in Robolectric without a device. launch resolves the launcher intent from the
 * manifest and starts that activity. The start test walks the visible view tree and prints each
 * non-empty text it finds, one per line. AppStartTest reuses launch.
 */
package com.brilavia.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the device's part for the README's start command: starts the manifest's launcher activity in
 * Robolectric and prints the text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    /** Starts the manifest's launcher activity, as the device's home screen does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so changing the manifest's launcher
        // changes what starts here with no code change.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    private static void collectText(View view, StringBuilder screen) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in index order, so texts print in the order the layout holds them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectText(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        StringBuilder screen = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screen);
    }
}
