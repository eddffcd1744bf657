/*
 * Starts MainActivity under Robolectric with a chosen GL ES level, then passes messages into its
 * bridges as the game script would. The helpers start and script are shared with MainActivityTest,
 * and run replays a whole script file through them, one line at a time.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric stands in for the phone. It starts MainActivity, then plays the game
 * script's part from the file named by -Dscript, a line "bridge message" each, and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final int GL_ES_2 = 0x20000;

    static ActivityController<MainActivity> start(int glEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        Context application = RuntimeEnvironment.getApplication();
        // Set before buildActivity, so the GL check made while the activity is created reads this
        // value.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return Robolectric.buildActivity(MainActivity.class).create().start().resume();
    }

    static void script(MainActivity activity, String bridge, String message) {
        activity.nativeAndroid.callFromScript(bridge, message);
        // Runs what the bridge posted to the main looper, so its views and log lines are in place
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws IOException {
        ShadowLog.stream = System.out;
        MainActivity activity = start(GL_ES_2).get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Splits at the first space only, so "pay {...}" keeps its whole JSON message, and a
            // line with no space sends an empty message.
            String[] parts = line.split(" ", 2);
            script(activity, parts[0], parts.length > 1 ? parts[1] : "");
        }
    }
}
