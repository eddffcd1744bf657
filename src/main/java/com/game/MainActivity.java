/*
 * Concrete activity that ties the Egret game to an SDK reached through QYManager. onCreate asks
 * for missing permissions, builds a splash image and a game-type loading image, starts the engine
 * with createEgret, layers both images in its root layout and starts SDK init. Game calls that
 * reach the inherited hooks are forwarded to the SDK for login, logout, account switch, quit, pay
 * and role info. SDK results come back through mListener, which sends login data to the game under
 * "getUserInfo". Lifecycle events go to the SDK, and pause and resume also go to the engine.
 */
package com.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GameActivity {
    /**
     * 运行时申请的权限
     */
    static String[] permissionList = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.SYSTEM_ALERT_WINDOW,
            android.Manifest.permission.BLUETOOTH,
    };
    /**
     * Passed to requestPermissions; onRequestPermissionsResult only logs results, whatever the
     * code.
     */
    static int permissionRequestCode = 10086;

    private ImageView splashImg, loadImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断权限
        boolean isAllGranted = true;
        // One missing permission is enough to request the whole list again, including entries
        // already granted.
        for (int i = 0; i < permissionList.length; i++) {
            int isGranted = ContextCompat.checkSelfPermission(this, permissionList[i]);
            if (isGranted != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        if (!isAllGranted) {
            // The request is asynchronous, and onCreate goes on to build the game without waiting
            // for the answer.
            ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode);
        }

        splashImg = new ImageView(this);
        splashImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The drawable is looked up by name at runtime rather than through a generated resource
        // id.
        int splashImgID = getResources().getIdentifier("splash_img_200", "drawable", getPackageName());
        splashImg.setImageResource(splashImgID);

        loadImg = new ImageView(this);
        loadImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With game_type "sh" the name becomes "load_sh".
        int loadImgID = getResources().getIdentifier("load_" + game_type, "drawable", getPackageName());
        loadImg.setImageResource(loadImgID);

        // Must run before the addView calls, because it creates nativeAndroid and its root layout.
        createEgret();

        // splashImg goes on top of the game view and is removed by egretComplete. loadImg goes to
        // index 0, behind everything, and is removed after a successful login.
        nativeAndroid.getRootFrameLayout().addView(splashImg);
        nativeAndroid.getRootFrameLayout().addView(loadImg, 0);
        initSdk();
    }


    /**
     * Always returns false.
     */
    private boolean checkIsReload() {
        return false;
    }


    /**
     * Called from onLogin on success, so the loading image stays after a failed login.
     */
    protected void removeLoadBg() {
        nativeAndroid.getRootFrameLayout().removeView(loadImg);
    }

    private final String TAG = "MainActivity";

    /**
     * In each callback a stateCode of 0 counts as success.
     */
    SDKListener mListener = new SDKListener() {


        @Override
        public void onInit(int stateCode) {

            if (stateCode == 0) {
                // Set only on success, which is what lets initSdk skip a second init.
                isInited = true;
            }
        }

        @Override
        public void onLogin(Object content, int stateCode) {
            if (stateCode == 0) {
                CallbackInfo info = (CallbackInfo) content;
                // The five fields are joined with "|". For example, a userId of 12 gives a string
                // that begins "12|".
                callEgretNative(GET_USER_INFO, info.userId + "|" + info.platformUserId + "|" + info.platfromId + "|" + info.timestamp + "|" + info.sign);


                removeLoadBg();
            } else {
                // Failures start with a leading 0, then the code, then the content text. For
                // example, code -1 with content "cancel" gives "0|-1|cancel".
                String errStr = 0 + "|" + stateCode + "|" + content.toString();
                callEgretNative(GET_USER_INFO, errStr);
            }
        }

        @Override
        public void onLogout(int stateCode) {
            if (stateCode == 0) {
                // After logout the old engine is exited and a new one built, but the splash and
                // loading images are not added back.
                exitGame();
                createEgret();
            }
        }

        @Override
        public void onPay(int stateCode) {

        }

        @Override
        public void onExit(int stateCode) {
            LogUtil.log("exitcode:" + stateCode);
            // A zero code destroys the SDK and kills the process; any other code leaves the app
            // running.
            if (stateCode == 0) {
                QYManager.getInstace().sdkDestroy();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }


    };


    protected void initSdk() {
        Log.i(TAG, "sdkinit start");
        // While isInited is false (never inited, or a failed init), a call starts SDK init again.
        if (!isInited) {
            SdkInitInfo sdkInitInfo = new SdkInitInfo();
            sdkInitInfo.setmCtx(this);
            QYManager.getInstace().init(sdkInitInfo, mListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        QYManager.getInstace().onStart(this);
        Log.i(TAG, "MianActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        QYManager.getInstace().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QYManager.getInstace().onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            Log.d("Java", "grant value:" + grantResults[i]);
        }
        Log.d("Java", "----------------------> resultCode:" + requestCode + "num:" + permissions.length + "grantResults:" + grantResults.length);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        QYManager.getInstace().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        QYManager.getInstace().onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYManager.getInstace().sdkDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and only asks the SDK to exit; the app ends in onExit when that
        // reports 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QYManager.getInstace().sdkExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A single instance reused by every getPayInfo call, so fields from an earlier payment stay
     * unless overwritten.
     */
    QYPayInfo paymentInfo = new QYPayInfo();


    private final int NORMAL = 0;
    private final int SWITCH_ACCOUNT = 1;
    private final int LOGOUT = 2;

    protected void reLoad() {
        // Sends "call_logout" to the game with an empty argument.
        callEgretNative(CALL_LOGOUT, "");
    }

    /**
     * Starts empty and is sent as the argument of call_init and callNativeLogin.
     */
    protected String tmpToken = "";
    boolean isInited = false;
    /**
     * While true, call_login does not ask the SDK to log in.
     */
    boolean isSwitchAccount = false;

    protected void egretComplete() {
        // Reached from call_init, callNativeLogin and the init-complete callback, so it can run
        // more than once; removeView ignores a view that is no longer a child.
        nativeAndroid.getRootFrameLayout().removeView(splashImg);
    }

    protected void callNativeLogin() {
        egretComplete();
        callEgretNative(GET_USER_INFO, tmpToken);
    }


    protected void call_init() {
        egretComplete();
        // Sends "init" back to the game along with tmpToken.
        callEgretNative(INIT, tmpToken);
    }

    protected void enterServerList() {
    }

    protected void call_login(String str) {
        // When isSwitchAccount is true, a login request from the game is ignored.
        if (!isSwitchAccount) {
            QYManager.getInstace().login();
        }
    }

    protected void call_logout(String str) {
        QYManager.getInstace().logout();
    }

    protected void gameSubmitInfo(String str, boolean createRole) {
        // When parsing fails, the null from getRoleInfo is passed on to the SDK as is.
        QYManager.getInstace().sdkRoleInfo(getRoleInfo(str));
    }

    private RoleInfos getRoleInfo(String str) {
        Log.i(TAG, str);
        JSONObject obj;
        RoleInfos roleInfos = null;
        try {
            // getInt and getString throw on any missing key, so one absent field makes the whole
            // result null.
            obj = new JSONObject(str);
            roleInfos = new RoleInfos();
            roleInfos.setInfoType(obj.getInt("type"));
            roleInfos.setRoleId(obj.getString("userRoleId"));//角色id
            roleInfos.setRoleLevel(obj.getString("userRoleLevel"));//角色等级
            roleInfos.setServerId(obj.getString("serverId"));//服务器id
            roleInfos.setRoleName(obj.getString("userRoleName"));//角色昵称
            roleInfos.setServerName(obj.getString("serverName"));//服务器名称
            // The int is turned into a string, so 1700000000 becomes "1700000000".
            roleInfos.setCreateRoleTime("" + obj.getInt("roleCreateTime"));//角色创建时间

            roleInfos.setBalance("" + obj.getInt("userRoleBalance"));
            roleInfos.setPartyName(obj.getString("partyRoleName"));
            roleInfos.setVip(obj.getString("vip"));
            // The level-up time is the device's current time in seconds, not a value from the
            // JSON.
            roleInfos.setRoleUpLevelTime(System.currentTimeMillis() / 1000 + "");//角色升级时间


            Log.i(TAG, "submit role info");
        } catch (JSONException e) {
            Log.i(TAG, "submit role info Exception");
            e.printStackTrace();
            roleInfos = null;
        }

        return roleInfos;
    }

    /**
     * Fills the shared paymentInfo. On a JSON error it logs and still returns that object, holding
     * whatever fields were set before the exception.
     */
    private QYPayInfo getPayInfo(String str) {
        JSONObject obj;
        try {
            obj = new JSONObject(str);
            // Reading "cpOrderNo" here first means a missing order number throws before any field
            // is changed.
            Log.i(TAG, obj.getString("cpOrderNo"));

            paymentInfo.setCallBackStr(obj.getString("extrasParams"));
            paymentInfo.setCpOrderId(obj.getString("cpOrderNo"));// 订单号
            // The currency name is a fixed string, not taken from the JSON.
            paymentInfo.setGameGold("\u5143\u5b9d");
            paymentInfo.setMoreCharge(0);
            paymentInfo.setNoticeUrl(obj.getString("callbackUrl"));// 回调地址
            paymentInfo.setPayType(1);
            paymentInfo.setProductName(obj.getString("subject"));// 商品名
            // rate and amount are read as ints, and a value that can't be read as a number throws.
            paymentInfo.setRate(obj.getInt("rate"));
            paymentInfo.setRoleId(obj.getString("userRoleId"));
            paymentInfo.setRoleName(obj.getString("userRoleName"));
            paymentInfo.setMoney(obj.getInt("amount"));
            // The extra string is fixed, while the callback string comes from "extrasParams".
            paymentInfo.setExStr("ext");
        } catch (JSONException e) {
            Log.i(TAG, "\u652f\u4ed8\u8c03\u7528\u62a5\u9519\u4e86");
            e.printStackTrace();
        }

        return paymentInfo;
    }

    protected void call_switch(String str) {
        QYManager.getInstace().sdkSwitchUser();
    }

    protected void call_quit(String str) {
        // Same SDK exit request as the back key.
        QYManager.getInstace().sdkExit();
    }


    protected void call_pay(String str) {
        // The payment object is always non-null, even when parsing failed part way.
        QYManager.getInstace().pay(getPayInfo(str));
    }
}
