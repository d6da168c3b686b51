/*
 * Stand-in for the game company's HTTP server (see StubServer): one account as that server keeps
 * it, in memory only. Test code only, not part of the SDK.
 */
package com.evvanor.stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account of the stand-in server. The flags are public so that a test can set them before the
 * SDK logs in, and each branch of the client can be run.
 */
public class Account {
    public final int uid;
    public String name;
    public String password;
    /** Bound phone, "" = none. */
    public String phone = "";
    /** Bound email, "" = none. */
    public String email = "";

    public String realName = "";
    public String idNumber = "";
    /** 1 = verified. */
    public int realNameStatus;
    public int age;
    public String birthday = "";

    /** Sent as login_real_name_cfg while the account is not verified: != 0 asks for the real name. */
    public int loginRealNameCfg;
    public int chargeLimitViewCfg;
    /** Recharge limit, 0 = none. */
    public int chargeLimit;
    /** wallow_cfg.status: "0" off, "2" blocked (with wallowMsg), "3" real name first, else on. */
    public String wallowStatus = "0";
    public String wallowMsg = "";

    /** "1" male, "0" female, "" unset. */
    public String sex = "";
    /** "0" = unset. */
    public String province = "0";
    public String city = "0";
    public String occupation = "";

    /** Devices that logged in: device id -> {name, time}, newest last. */
    final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();

    Account(int uid, String name, String password) {
        this.uid = uid;
        this.name = name;
        this.password = password;
    }

    /** Adds a device this account logged in from, as login_device will list it. */
    public synchronized void addDevice(String name, String time) {
        devices.put("added-" + devices.size(), new String[]{name, time});
    }
}
