/*
 * Collects one order's details as a mutable bean that the game fills before payment. amount is an
 * int, so only whole units can be expressed. SdkCenterManger.payCheck reads only uid and amount
 * from it for the amount check.
 */
package com.evvanor.platform.entry;

/**
 * 支付订单信息
 */
public class PayInfo {

    private String uid;
    private int amount;           // 金额(元)
    private String callbackInfo;  // 自定义信息(订单号)
    private String callbackURL;   // 支付回调地址
    private String serverId;
    private String serverName;
    private String roleId;
    private String productName;
    private String timesTamp;
    private String chargeUrl;
    private boolean cPay;
    private boolean isOnlyPay;
    private boolean lanscape;     // 是否横屏

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A value of 6 means six whole units; larger or fractional sums must be expressed as whole
     * numbers before setAmount.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * timesTamp, chargeUrl, cPay and isOnlyPay have setters only, so outside this class these
     * values can be written but not read back.
     */
    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public void setChargeUrl(String chargeUrl) {
        this.chargeUrl = chargeUrl;
    }

    public void setcPay(boolean cPay) {
        this.cPay = cPay;
    }

    public void setIsOnlyPay(boolean isOnlyPay) {
        this.isOnlyPay = isOnlyPay;
    }

    public boolean getLanscape() {
        return lanscape;
    }

    public void setLanscape(boolean lanscape) {
        this.lanscape = lanscape;
    }
}
