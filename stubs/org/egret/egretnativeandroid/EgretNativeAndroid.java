// Stand-in for the Egret Native engine: it runs no game script and draws nothing. It keeps the
// bridges, logs what the game is sent, and lets a caller play the game script's side.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean transparentGameView;
    }

    public final Config config = new Config();
    private final Activity activity;
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        rootFrameLayout = new FrameLayout(activity);
        // Stands for the game's surface.
        rootFrameLayout.addView(new View(activity));
    }

    public boolean checkGlEsVersion() {
        ActivityManager manager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Only logs the URL and always returns true, unlike the Egret Native engine, which loads and
     * runs the game from this URL and can return false.
     */
    public boolean initialize(String url) {
        Log.i(TAG, "loading the game from " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String value) {
        Log.i(TAG, "game got " + name + "(" + value + ")");
    }

    /**
     * Plays the game script's side: calls the bridge kept under this name.
     */
    public void callFromScript(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
