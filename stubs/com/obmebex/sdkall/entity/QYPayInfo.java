// Stand-in for the channel SDK's order: it holds what it is given, for the SDK stand-in to log.
package com.obmebex.sdkall.entity;

public class QYPayInfo {
    private String callBackStr, cpOrderId, gameGold, noticeUrl, productName, roleId, roleName, exStr;
    private int moreCharge, payType, rate, money;

    public void setCallBackStr(String callBackStr) {
        this.callBackStr = callBackStr;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setGameGold(String gameGold) {
        this.gameGold = gameGold;
    }

    public void setMoreCharge(int moreCharge) {
        this.moreCharge = moreCharge;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }

    @Override
    public String toString() {
        return "order=" + cpOrderId + " product=" + productName + " money=" + money + " rate=" + rate
                + " gold=" + gameGold + " role=" + roleId + "/" + roleName + " callback=" + callBackStr
                + " notice=" + noticeUrl + " payType=" + payType + " moreCharge=" + moreCharge + " ex=" + exStr;
    }
}
