// Stand-in for the channel SDK's signed-in account, as the SDK hands it to onLogin.
package com.obmebex.sdkall.entity;

public class CallbackInfo {
    public String userId;
    public String platformUserId;
    public String platfromId;
    public String timestamp;
    public String sign;
}
