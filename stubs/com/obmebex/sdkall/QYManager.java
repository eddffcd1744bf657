// Stand-in for the channel SDK: it reaches no sign-in or billing service. It signs in accounts of
// its own, answers every order unpaid, and logs what the game hands it.
package com.obmebex.sdkall;

import android.app.Activity;
import android.content.Intent;

import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.sdk.helper.MiHelper;
import com.obmebex.sdkall.utils.LogUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QYManager {
    private static final QYManager instance = new QYManager();
    private static final int UNPAID = 1;

    private SDKListener listener;
    private CallbackInfo account;
    private int lastUserId;

    public static QYManager getInstace() {
        return instance;
    }

    public void init(SdkInitInfo info, SDKListener listener) {
        this.listener = listener;
        LogUtil.log("init app " + MiHelper.appid + ", SDK " + MiHelper.SDK_VERSION);
        listener.onInit(0);
    }

    public void login() {
        if (account == null) {
            account = new CallbackInfo();
            account.userId = String.valueOf(++lastUserId);
            account.platformUserId = MiHelper.PLATFORM_ID + "-" + account.userId;
            account.platfromId = MiHelper.PLATFORM_ID;
        }
        account.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        account.sign = md5(account.userId + account.platformUserId + account.platfromId + account.timestamp
                + MiHelper.appkey);
        LogUtil.log("login user " + account.userId);
        listener.onLogin(account, 0);
    }

    public void logout() {
        account = null;
        LogUtil.log("logout");
        listener.onLogout(0);
    }

    public void sdkSwitchUser() {
        LogUtil.log("switch user");
        logout();
    }

    public void sdkExit() {
        LogUtil.log("exit confirmed");
        listener.onExit(0);
    }

    public void pay(QYPayInfo info) {
        LogUtil.log("pay " + info + ": unpaid");
        listener.onPay(UNPAID);
    }

    public void sdkRoleInfo(RoleInfos info) {
        LogUtil.log("role " + info);
    }

    public void onStart(Activity activity) {
        LogUtil.log("onStart");
    }

    public void onStop(Activity activity) {
        LogUtil.log("onStop");
    }

    public void onPause(Activity activity) {
        LogUtil.log("onPause");
    }

    public void onResume(Activity activity) {
        LogUtil.log("onResume");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.log("onNewIntent");
    }

    public void sdkDestroy() {
        LogUtil.log("sdkDestroy");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
