/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK.
 */
package com.evvanor.common.model;

/**
 * An order the game asks the channel to pay. The amount is in fen (600 = 6 yuan).
 */
public class QxOrder {
    private final int amount;
    private final String orderId;
    private final String productName;
    private final String serverId;
    private final String serverName;
    private final String roleId;

    public String chargeUrl = "";
    /** "true" turns cut pay on */
    public String cut_pay = "false";
    /** pay without a logged-in account: the role id stands in for the uid */
    public boolean onlyNeedPay = false;

    public QxOrder(int amount, String orderId, String productName, String serverId, String serverName, String roleId) {
        this.amount = amount;
        this.orderId = orderId;
        this.productName = productName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
    }

    public int getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getChargeUrl() {
        return chargeUrl;
    }

    public String getCut_pay() {
        return cut_pay;
    }

    public boolean isOnlyNeedPay() {
        return onlyNeedPay;
    }
}
