package com.game;

import static com.game.Launcher.GL_ES_2;
import static com.game.Launcher.script;
import static com.game.Launcher.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Messages logged under the tag, in the order they were logged.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Strips the "game got " prefix from the newest line, so a call of init with an empty value
     * gives "init()". It gives null while the game has been sent nothing, which the switch-account
     * check depends on.
     */
    private static String lastToGame() {
        List<String> got = log("EgretNative").stream().filter(msg -> msg.startsWith("game got "))
                .collect(Collectors.toList());
        return got.isEmpty() ? null : got.get(got.size() - 1).substring("game got ".length());
    }

    /**
     * get throws on an empty list, so this is only called after the SDK has logged.
     */
    private static String lastToSdk() {
        List<String> sdk = log("QYSDK");
        return sdk.get(sdk.size() - 1);
    }

    private static FrameLayout root(MainActivity activity) {
        return activity.nativeAndroid.getRootFrameLayout();
    }

    /**
     * The last child sits on top of the stack, and the splash is expected there right after
     * launch.
     */
    private static ImageView splash(MainActivity activity) {
        return (ImageView) root(activity).getChildAt(root(activity).getChildCount() - 1);
    }

    /**
     * From "getUserInfo(0|3|x)" this drops the "getUserInfo(" prefix and the closing parenthesis,
     * then splits "0|3|x" at each bar. The bar is escaped because split takes a regular
     * expression.
     */
    private static String[] login(MainActivity activity) {
        script(activity, "call_login", "");
        String userInfo = lastToGame();
        return userInfo.substring("getUserInfo(".length(), userInfo.length() - 1).split("\\|");
    }

    @Test
    public void launchShowsTheGameUnderTheImagesAsksPermissionsAndInitsTheSdk() {
        MainActivity activity = start(GL_ES_2).get();
        // The engine's root layout itself must be the content view, not a copy wrapped in another
        // view.
        assertSame(root(activity), shadowOf(activity).getContentView());
        assertTrue(log("EgretNative").contains("loading the game from https://gameserver.example/index.php/SANG/Login?p=sh"));
        // Resource ids are looked up by name, so the asserts compare drawables by the resource
        // they were made from.
        int splashId = activity.getResources().getIdentifier("splash_img_200", "drawable", activity.getPackageName());
        int loadId = activity.getResources().getIdentifier("load_sh", "drawable", activity.getPackageName());
        assertEquals(splashId, shadowOf(splash(activity).getDrawable()).getCreatedFromResId());
        assertEquals(loadId, shadowOf(((ImageView) root(activity).getChildAt(0)).getDrawable()).getCreatedFromResId());
        // With nothing granted yet, the whole list is requested in one call.
        assertArrayEquals(MainActivity.permissionList, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.isInited);
    }

    @Test
    public void noPermissionIsAskedForWhenAllAreGranted() {
        // With every permission granted before launch, none is missing and no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissionList);
        assertNull(shadowOf(start(GL_ES_2).get()).getLastRequestedPermission());
    }

    @Test
    public void withoutGlEs2ThereIsAToastAndNoGameView() {
        MainActivity activity = start(0x10000).get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getContentView());
    }

    @Test
    public void initRemovesTheSplashAndAnswersInit() {
        MainActivity activity = start(GL_ES_2).get();
        ImageView splash = splash(activity);
        script(activity, "init", "");
        // indexOfChild gives -1 once the view is no longer a child of the root.
        assertEquals(-1, root(activity).indexOfChild(splash));
        assertEquals("init()", lastToGame());
    }

    @Test
    public void initCompleteRemovesTheSplash() {
        MainActivity activity = start(GL_ES_2).get();
        ImageView splash = splash(activity);
        script(activity, "call_init_complete", "");
        assertEquals(-1, root(activity).indexOfChild(splash));
    }

    @Test
    public void scriptErrorIsSentAsAGetOnItsOwnThread() throws IOException, InterruptedException {
        // The URL handler and the server both add to this one queue, so the connection entry
        // always comes before the request entry.
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and only the loopback address is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            // Status 204 with length -1 sends a response with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // A URLStreamHandlerFactory can be set only once per JVM, and a second call throws an
        // Error. Returning null for other protocols leaves them to the default handlers, while
        // https URLs are opened against the local server over plain http.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Records the host asked for and the thread that opens the connection.
                requests.add(url.getHost() + " " + Thread.currentThread().getName());
                // getFile keeps both path and query, so the server sees the report exactly as it
                // was built.
                return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), url.getFile()).openConnection();
            }
        });
        MainActivity activity = start(GL_ES_2).get();
        script(activity, "@onJSError", "a+b c");
        // Waits up to ten seconds, because the report is opened off the test thread.
        String[] opened = requests.poll(10, TimeUnit.SECONDS).split(" ");
        assertEquals("gameserver.example", opened[0]);
        assertNotEquals(Thread.currentThread().getName(), opened[1]);
        // The message "a+b c" comes out of the decoded query with its plus kept and its space
        // shown as "||".
        assertEquals("GET /index.php/AWY/Report/error_report/?data=Native||get||onJSError||message:||a+b||c", requests.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void loginAnswersTheUserInfoOrTheFailureAndWaitsOutASwitch() {
        MainActivity activity = start(GL_ES_2).get();
        ImageView load = (ImageView) root(activity).getChildAt(0);
        // While a switch is pending, a login call is not answered, so the game is sent nothing.
        activity.isSwitchAccount = true;
        script(activity, "call_login", "");
        assertNull(lastToGame());
        activity.isSwitchAccount = false;
        // Calling the listener directly with content "x" and code 3 gives the plain answer format:
        // 0, the code, then the content.
        activity.mListener.onLogin("x", 3);
        assertEquals("getUserInfo(0|3|x)", lastToGame());
        // That answer leaves the load image in place, and the real login below removes it.
        assertSame(load, root(activity).getChildAt(0));
        String[] fields = login(activity);
        assertEquals(5, fields.length);
        assertEquals("000066", fields[2]);
        assertEquals(-1, root(activity).indexOfChild(load));
    }

    @Test
    public void logoutBuildsTheEngineAnew() {
        MainActivity activity = start(GL_ES_2).get();
        // Kept only to compare identities against the engine built later.
        Object engine = activity.nativeAndroid;
        script(activity, "call_logout", "");
        assertNotSame(engine, activity.nativeAndroid);
        assertTrue(log("EgretNative").contains("exitGame"));
        // The root of the new engine becomes the content view.
        assertSame(root(activity), shadowOf(activity).getContentView());
        // The new engine must have its init bridge registered again.
        script(activity, "init", "");
        assertEquals("init()", lastToGame());
    }

    @Test
    public void switchSignsInTheNextAccountOnANewEngine() {
        MainActivity activity = start(GL_ES_2).get();
        Object engine = activity.nativeAndroid;
        String userId = login(activity)[0];
        script(activity, "call_switch", "");
        assertNotSame(engine, activity.nativeAndroid);
        assertNotEquals(userId, login(activity)[0]);
    }

    @Test
    public void quitAndBackTearTheSdkDownAndKillTheProcess() {
        MainActivity activity = start(GL_ES_2).get();
        script(activity, "call_quit", "");
        assertEquals("sdkDestroy", lastToSdk());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clearing the killed list here makes the second check prove that the back key did the
        // kill itself.
        ShadowProcess.clearKilledProcesses();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("sdkDestroy", lastToSdk());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void payFillsTheSharedPayInfoAndIsAnsweredUnpaid() {
        MainActivity activity = start(GL_ES_2).get();
        script(activity, "pay", "{\"cpOrderNo\":\"A1\",\"extrasParams\":\"e\",\"callbackUrl\":\"u\",\"subject\":\"Gold\","
                + "\"rate\":10,\"userRoleId\":\"r1\",\"userRoleName\":\"Hero\",\"amount\":6.5}");
        String first = activity.paymentInfo.toString();
        // An amount of 6.5 arrives as money=6, so the fraction is dropped.
        assertTrue(first, first.contains("order=A1 product=Gold money=6 "));
        assertEquals("pay " + first + ": unpaid", lastToSdk());
        // This order sets only order number, extras and callback. The expected text is the first
        // one with only A1 changed, so the product, money and role fields left from the first pay
        // are still there.
        script(activity, "pay", "{\"cpOrderNo\":\"B2\",\"extrasParams\":\"e\",\"callbackUrl\":\"u\"}");
        assertEquals("pay " + first.replace("A1", "B2") + ": unpaid", lastToSdk());
    }

    @Test
    public void roleInfoHandsTheRoleOrNullToTheSdk() {
        MainActivity activity = start(GL_ES_2).get();
        // The JSON is left open so each call can close it either with or without vip.
        String role = "{\"type\":\"3\",\"userRoleId\":\"r1\",\"userRoleLevel\":\"5\",\"serverId\":\"s1\",\"userRoleName\":\"Hero\","
                + "\"serverName\":\"S1\",\"roleCreateTime\":1700000000,\"userRoleBalance\":20,\"partyRoleName\":\"G\"";
        script(activity, "roleInfo", role + ",\"vip\":\"1\"}");
        assertTrue(lastToSdk(), lastToSdk().startsWith("role type=3 role=r1/Hero level=5 server=s1/S1 created=1700000000 balance=20 party=G vip=1 "));
        script(activity, "roleInfo", role + "}");
        // Without vip, the SDK is handed null rather than a role.
        assertEquals("role null", lastToSdk());
    }

    @Test
    public void lifecycleReachesTheEngineAndTheSdk() {
        ActivityController<MainActivity> controller = start(GL_ES_2);
        controller.pause().resume().newIntent(new Intent()).pause().stop().destroy();
        // Index 0 is the loading line. Then come the resume from start and the three calls after
        // it, while newIntent, stop and destroy log nothing on the engine.
        assertEquals(List.of("resume", "pause", "resume", "pause"), log("EgretNative").subList(1, 5));
        // From index 1: onStart and onResume come from start, then pause, resume, newIntent, pause
        // and stop, and destroy ends with sdkDestroy.
        assertEquals(List.of("onStart", "onResume", "onPause", "onResume", "onNewIntent", "onPause", "onStop", "sdkDestroy"),
                log("QYSDK").subList(1, 9));
    }
}
