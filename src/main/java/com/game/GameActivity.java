/*
 * Bridges an Egret native runtime and Android. createEgret builds and configures the engine,
 * registers named game callbacks that forward to overridable no-op hooks, starts the game from a
 * server config URL and shows the engine's root layout. Each script error reported through
 * "@onJSError" is sent to a report URL on its own thread. Subclasses fill in the hooks and use
 * callEgretNative to push data back to the game. nativeAndroid stays null until createEgret runs,
 * so createEgret must come before callEgretNative, exitGame or any use of the root layout.
 */
package com.game;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * 中间层，如不清楚具体作用，建议不要改动这里面的代码
 * android与egret交互接口
 */
public class GameActivity extends Activity {
    /**
     * Engine instance, replaced with a new one each time createEgret runs.
     */
    protected EgretNativeAndroid nativeAndroid;


    /**
     * Latest script error text, read by initHttp; it starts empty, so the Runnable built in
     * createEgret carries "".
     */
    protected String jsErrMsg = "";
    /**
     * Rebuilt by initHttp before each error thread starts, so each thread gets a Runnable holding
     * that error's message.
     */
    protected Runnable httpRunnable = null;
    protected Handler handler = null;


    //------------------------------------------------------------------

    //与游戏js交互的接口名
    protected final String CALL_LOGIN = "call_login";
    protected final String CALL_LOGOUT = "call_logout";
    protected final String CALL_PAY = "call_pay";
    protected final String CALL_NATIVE = "call_native";
    protected final String CALL_INIT_COMPLETE = "call_init_complete";
    protected final String GET_USER_INFO = "getUserInfo";
    protected final String RELOAD = "reload";
    protected final String INIT = "init";
    //----------------------------------------------------------------


    protected void createEgret() {
        nativeAndroid = new EgretNativeAndroid(this);
        // On failure the method returns before any interface is registered, initialize is called
        // or a content view is set.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /*
         * 设置FPS显示
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.transparentGameView = true;

        // Game callbacks are registered before the engine is initialized with the config URL.
        setExternalInterfaces();

        //start native
        String vConfigUrl = "https://gameserver.example/index.php/SANG/Login?p=" + game_type;
        // A failed initialize returns before the content view is set and before the error hook is
        // registered.
        if (!this.nativeAndroid.initialize(vConfigUrl)) {
            return;
        }

        setContentView(this.nativeAndroid.getRootFrameLayout());
        // Builds the first Runnable; the @onJSError hook below builds a fresh one for each error.
        initHttp();

        // Registered only after a successful initialize.
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message goes through a shared field into a fresh Runnable. Each error starts a
                // new thread so the network call stays off the calling thread.
                jsErrMsg = message;
                initHttp();
                (new Thread(httpRunnable)).start();
            }
        });
    }

    private void initHttp() {
        // Copies the field into a final local, so the Runnable keeps this message even if jsErrMsg
        // changes before the thread runs.
        final String message = jsErrMsg;
        httpRunnable = new Runnable() {
            @Override
            public void run() {
                sendJsErrorMessage(message);
            }
        };
    }


    /**
     * Used both in the config URL and, in MainActivity, to build the loading drawable name
     * "load_sh".
     */
    protected final String game_type = "sh";

    protected void sendJsErrorMessage(String message) {
        // The GET goes out when its response code is asked for. The body is never read, and any
        // failure is only logged.
        final String urlPath = "https://gameserver.example/index.php/AWY/Report/error_report/?data=";
        // The prefix is added before the space and newline swaps, so its own spaces also become
        // "||".
        message = "Native get onJSError message: " + message;
        // Spaces and newlines are swapped for "||" and "|||", then the encode below escapes the rest.
        // For example, "a+b c" reaches the server as "...message:||a+b||c".
        String jsMsg = message.replaceAll(" ", "||").replaceAll("\\n", "|||");

        HttpURLConnection con = null;
        try {
            // If encoding fails, the helper returns "" and only the bare prefix URL is requested.
            URL url = new URL(urlPath + urlEncode(jsMsg));
            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("GET");
            //不使用缓存
            con.setUseCaches(false);
            // Only the connect timeout is set, so reading the response relies on the connection's
            // default read timeout.
            con.setConnectTimeout(5000);
            con.connect();
            con.getResponseCode();
        } catch (Exception e) {
            // Errors are only logged; there is no retry and nothing is reported back to the game.
            Log.e("onJSError", "" + e);
        } finally {
            if (con != null) {
                // Runs on success and failure alike, once a connection object exists.
                con.disconnect();
            }
        }
    }

    /* URL编码字符串，失败时返回空字符串 */
    public static String urlEncode(String str) {
        // Empty string is the fallback when encoding throws, so callers never get null.
        String encoded = "";
        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            Log.i("URLEncoder", "" + e);
        }
        return encoded;
    }


    /**
     * Maps each game-side name to a hook. Most pass the message through unchanged; "init" and the
     * init-complete name drop it. The game uses "pay" and "roleInfo" as the names for call_pay and
     * gameSubmitInfo.
     */
    protected void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("init", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                call_init();
            }
        });

        nativeAndroid.setExternalInterface("call_login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                call_login(message);
            }
        });

        nativeAndroid.setExternalInterface("call_logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                call_logout(message);
            }
        });

        nativeAndroid.setExternalInterface("call_switch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                call_switch(message);
            }
        });

        nativeAndroid.setExternalInterface("call_quit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                call_quit(message);
            }
        });

        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                call_pay(message);
            }
        });

        nativeAndroid.setExternalInterface("roleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Always passes false for createRole.
                gameSubmitInfo(message, false);
            }
        });

        // Registered as "call_init_complete".
        nativeAndroid.setExternalInterface(CALL_INIT_COMPLETE, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                egretComplete();
            }
        });
    }

    //给egret传递参数
    protected void callEgretNative(String type, String arg) {
        // Sends arg to the game under the name type; nativeAndroid must already exist.
        nativeAndroid.callExternalInterface(type, arg);
    }

    protected void reload() {

    }

    /**
     * Stops the current engine; MainActivity follows this with createEgret to build a new one.
     */
    protected void exitGame() {
        nativeAndroid.exitGame();
    }

    protected void egretComplete() {

    }

    /**
     * The hooks from here down are empty by default, and MainActivity overrides most of them.
     */
    protected void call_init() {

    }

    protected void call_login(String str) {

    }

    protected void call_logout(String str) {

    }

    protected void call_switch(String str) {

    }

    protected void call_quit(String str) {

    }

    protected void enterServerList() {

    }

    protected void call_pay(String str) {

    }

    protected void gameSubmitInfo(String str, boolean createRole) {

    }

}
