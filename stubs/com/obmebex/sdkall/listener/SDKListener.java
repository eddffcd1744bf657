// Stand-in for the channel SDK's listener: the answers the shell takes from the SDK.
package com.obmebex.sdkall.listener;

public interface SDKListener {

    void onInit(int stateCode);

    void onLogin(Object content, int stateCode);

    void onLogout(int stateCode);

    void onPay(int stateCode);

    void onExit(int stateCode);
}
