/*
 * Adapts the shared SDK's channel interfaces to the SdkCenterManger singleton, translating
 * game-side models into the manager's own types. init must run first: it stores the activity, the
 * game listener and the platform callback, reads test-mode and orientation flags and registers the
 * logout listener that later calls use. Login results come back through the loginCallBack field,
 * which saves the user id that pay then sends, and activity lifecycle, permission and
 * activity-result events are forwarded to the manager. Payment data is copied field by field into
 * a PayInfo with a callback URL chosen by the test flag.
 */
package com.evvanor.channel.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import com.evvanor.common.QxSDK;
import com.evvanor.platform.api.fromid.ReadFromIdApi;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.distribute.IActivityCycle;
import com.evvanor.common.service.distribute.IApplication;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.IPermission;
import com.evvanor.common.service.distribute.IPlatformCallback;
import com.evvanor.common.service.distribute.IQXSDK;
import com.evvanor.common.service.distribute.IRoleDataAnaly;
import com.evvanor.common.service.distribute.ISecret;
import com.evvanor.platform.SdkCenterManger;
import com.evvanor.platform.api.ExitCallBack;
import com.evvanor.platform.api.InitCallBack;
import com.evvanor.platform.api.LoginCallBack;
import com.evvanor.platform.entry.GowaninitInfo;
import com.evvanor.platform.entry.PayInfo;
import com.evvanor.platform.entry.RoleData;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.device.PhoneInfoManager;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelApi implements IChannel, IRoleDataAnaly, IApplication, IActivityCycle, IPermission, ISecret, IQXSDK {

    /**
     * Receives login results from loginCallBack; it is only set in init, so init has to precede
     * login.
     */
    protected IPlatformCallback implCallback;
    protected Activity mActivity;
    protected QxSDK.QxSDKListener mBack;

    /**
     * Empty until a successful login; pay sends it as the uid for orders that are not only-pay.
     */
    public String sdkUid = "";
    private SdkCenterManger manger;
    /**
     * False until init reads the config; it picks the sandbox or live host of the payment callback
     * URL.
     */
    private boolean testEnvironment = false;
    /**
     * Captured once in init from the current configuration; onConfigurationChanged does not update
     * it.
     */
    private boolean isLandScape;

    /**
     * Set true on logout (by the game or through the manager) and false again on a successful
     * login.
     */
    private boolean isChangeUser = false;

    /**
     * Builds the manager's init info from the config singleton, the real from-id, orientation,
     * test flag and screen size, then starts the manager and registers a logout listener.
     */
    @Override
    public void init(final Activity context, QxInitParams info, final QxSDK.QxSDKListener callBack, final IPlatformCallback implCallback) {
        mActivity = context;
        mBack = callBack;
        this.implCallback = implCallback;

        manger = SdkCenterManger.getInstance();
        GowaninitInfo dalvotorInfo = new GowaninitInfo();
        CommonSdkClientConfigInfo configInfo = CommonSdkClientConfigInfo.getInstance();

        dalvotorInfo.setFromId(ReadFromIdApi.getRealFromId(mActivity));
        LoggerUtil.d("setFromId " + dalvotorInfo.getFromId());

        dalvotorInfo.setGameId(configInfo.getGameId());
        LoggerUtil.d("setGameId " + configInfo.getGameId());

        isLandScape = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        LoggerUtil.d("isLandScape " + isLandScape);
        dalvotorInfo.setLandS(isLandScape);

        testEnvironment = configInfo.isTestEnvironment();
        dalvotorInfo.setDebugEnvironment(testEnvironment);
        if (testEnvironment) {
            Toast.makeText(context, "正在使用测试环境", Toast.LENGTH_SHORT).show();
        }

        // The first element is halved and the second taken whole: for {1080, 2340} the location is
        // x 540, y 2340.
        int[] wh = PhoneInfoManager.getHeigthAndWeigth(context);
        int xLocation = wh[0] / 2;
        int yLocation = wh[1];
        dalvotorInfo.setxLocation(xLocation);
        dalvotorInfo.setyLocation(yLocation);

        manger.init(context, dalvotorInfo, new InitCallBack() {
            @Override
            public void callback(int resultCode, String msg) {
                // Only result code 0 counts as success; any other code is reported as -1 with a
                // fixed message, dropping the manager's own code and text.
                if (resultCode == 0) {
                    mBack.onInitSuccess();
                } else {
                    mBack.onInitFailed(-1, "初始化失败");
                }
            }
        });
        // A logout from the manager hides the float view and notifies the game; failures are
        // ignored.
        manger.setLoginOutCallBack(new SdkCenterManger.LoginOutCallBack() {
            @Override
            public void onSuccess(Object object) {
                SdkCenterManger.getInstance().controlFlowView(mActivity, false);
                isChangeUser = true;
                mBack.onLogout();
            }

            @Override
            public void onFailure(String msg, int code) {

            }
        });
    }

    @Override
    public void onResume(Activity activity) {
        // The float view is shown on resume and hidden again in onPause.
        SdkCenterManger.getInstance().controlFlowView(activity, true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onPause(Activity activity) {
        SdkCenterManger.getInstance().controlFlowView(activity, false);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            // Exceptions from releasing are caught and printed so destroy continues.
            SdkCenterManger.getInstance().DoRelease(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRestart(Activity activity) {

    }
    @Override
    public void onStart(Activity activity) {

    }
    @Override
    public void onStop(Activity activity) {
        SdkCenterManger.getInstance().onStop(activity);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkCenterManger.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void logout(Activity activity) {
        // The game learns of the logout through the listener registered in init, not from this
        // method.
        isChangeUser = true;
        SdkCenterManger.getInstance().loginOut(activity);
    }
    @Override
    public void login(final Activity context) {
        mActivity = context;
        // The result arrives asynchronously in loginCallBack.
        SdkCenterManger.getInstance().showloginView(context, loginCallBack);
    }

    @Override
    public boolean showExitView(Activity activity) { //游戏退出提示界面
        mActivity = activity;
        SdkCenterManger.getInstance().showExitView(activity, new ExitCallBack() {
            @Override
            public void onFinish(String msg, int resultCode) {
                // Only result code 0 reaches the game; any other code produces no callback.
                if (resultCode == 0) {
                    mBack.onExitSuccess();
                }
            }
        });
        // Always reports that the SDK supplies its own exit view.
        return true;
    }


    @Override
    public void payCheck(Activity activity, QxOrder ChargeInfo, Callback1 callback1) {
        PayInfo info = new PayInfo();
        // The amount is divided by 100 before sending, so 600 becomes 6.
        info.setAmount(ChargeInfo.getAmount() / 100);
        info.setCallbackInfo(ChargeInfo.getOrderId()); //自定义信息
        // The host part of the callback URL depends on testEnvironment, which is only set in init.
        String Url = "http://pay-api.";
        if (testEnvironment) {
            Url += "sandbox";
        } else {
            Url += "live";
        }
        Url += ".example/?ct=notify&channel=sample";
        info.setCallbackURL(Url);  //支付回调地址
        info.setServerId(ChargeInfo.getServerId()); //游戏中的 serverId
        info.setServerName(ChargeInfo.getServerName()); //游戏中的 服务器名称
        info.setRoleId(ChargeInfo.getRoleId()); // 游戏中的 roleid
        info.setTimesTamp(System.currentTimeMillis() + "");
        info.setChargeUrl(ChargeInfo.getChargeUrl());
        // Only the exact string "true" enables this flag; any other text, including "TRUE",
        // disables it.
        info.setcPay(ChargeInfo.getCut_pay().equals("true"));
        info.setProductName(ChargeInfo.getProductName());
        info.setLanscape(isLandScape);//是否横屏
        // Unlike pay, the caller's callback goes straight to the manager.
        SdkCenterManger.getInstance().payCheck(activity, info, callback1);
    }

    @Override
    public void pay(final Activity activity, final QxOrder ChargeInfo) {
        mActivity = activity;
        chargeInfo = ChargeInfo;
        LoggerUtil.d("sample pay");
        FLoggerUtil.d("ChargeInfo" + ChargeInfo.toString());

        PayInfo info = new PayInfo();


        // Only-pay orders send the role id as the uid; others send sdkUid from the last login,
        // which is empty if no login has succeeded.
        if (chargeInfo.isOnlyNeedPay()) {
            info.setUid(chargeInfo.getRoleId());
            info.setIsOnlyPay(true);
        } else {
            info.setUid(sdkUid);
            info.setIsOnlyPay(false);
        }

        // The remaining fields match payCheck, including the division by 100 and the URL choice.
        info.setAmount(ChargeInfo.getAmount() / 100);
        info.setCallbackInfo(ChargeInfo.getOrderId()); //自定义信息
        String Url = "http://pay-api.";
        if (testEnvironment) {
            Url += "sandbox";
        } else {
            Url += "live";
        }
        Url += ".example/?ct=notify&channel=sample";
        info.setCallbackURL(Url);  //支付回调地址
        info.setServerId(ChargeInfo.getServerId()); //游戏中的 serverId
        info.setServerName(ChargeInfo.getServerName()); //游戏中的 服务器名称
        info.setRoleId(ChargeInfo.getRoleId()); // 游戏中的 roleid
        info.setTimesTamp(System.currentTimeMillis() + "");
        info.setChargeUrl(ChargeInfo.getChargeUrl());
        info.setcPay(ChargeInfo.getCut_pay().equals("true"));
        info.setProductName(ChargeInfo.getProductName());
        info.setLanscape(isLandScape);//是否横屏
        // Opens the manager's charge view; no result callback is passed here.
        SdkCenterManger.getInstance().showChargeView(activity, info);
    }

    @Override
    public void roleCreate(Activity activity, QxRoleData sdkExtendData) {
        RoleData roleData = new RoleData();
        roleData.setRoleId(sdkExtendData.getRoleId()); //玩家角色id
        roleData.setRoleName(sdkExtendData.getRoleName());  //玩家角色名称
        roleData.setRoleLevel(sdkExtendData.getRoleLevel()); //玩家角色等级
        roleData.setServerId(sdkExtendData.getServceId()); //服务器id
        roleData.setServerName(sdkExtendData.getServceName()); //服务器名称
        roleData.setUserMoney(sdkExtendData.getUserMoney());  //玩家货币数
        roleData.setVipLevel(sdkExtendData.getVipLevel());  //玩家的vip等级
        // Reports role creation with the same field mapping that submitGameData uses.
        SdkCenterManger.getInstance().sendExtendDataRoleCreate(activity, roleData);
        LoggerUtil.d("******sample role create******");
    }

    @Override
    public void roleLevelUpdate(Activity activity, QxRoleData sdkExtendData) {
        // Only the activity is forwarded; the role data passed in is not sent.
        SdkCenterManger.getInstance().sendExtendDataRoleLevelUpdate(activity);
    }

    @Override
    public void setDebug(boolean debug) {
        // Keeps the manager's debug flag and LoggerUtil.DEBUG in step.
        if (debug) {
            SdkCenterManger.getInstance().setDebuggable(true);
            LoggerUtil.DEBUG = true;
        } else {
            SdkCenterManger.getInstance().setDebuggable(false);
            LoggerUtil.DEBUG = false;
        }
    }

    @Override
    public void submitGameData(Activity activity, QxRoleData sdkExtendData) {
        RoleData roleData = new RoleData();
        roleData.setRoleId(sdkExtendData.getRoleId()); //玩家角色id
        roleData.setRoleName(sdkExtendData.getRoleName());  //玩家角色名称
        roleData.setRoleLevel(sdkExtendData.getRoleLevel()); //玩家角色等级
        roleData.setServerId(sdkExtendData.getServceId()); //服务器id
        roleData.setServerName(sdkExtendData.getServceName()); //服务器名称
        roleData.setUserMoney(sdkExtendData.getUserMoney());  //玩家货币数
        roleData.setVipLevel(sdkExtendData.getVipLevel());  //玩家的vip等级
        // Same mapping as roleCreate, sent as the role-login report.
        SdkCenterManger.getInstance().submitExtendDataRoleLogin(activity, roleData);
    }

    @Override
    public String getUserId() {
        // Reads the shared user singleton rather than sdkUid.
        return QxUser.getInstance().userId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkCenterManger.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public String getPlatformName() {
        return "dalvotor";
    }

    @Override
    public String getPlatformVersion() {
        return "2.0";
    }

    @Override
    public boolean isNeedChargeSign() {
        return false;
    }

    @Override
    public boolean hasExitView() {
        return true;
    }

    @Override
    public void getOrderId(QxOrder order, Activity context, HttpsRequest.ResultInfoCallBack callback) {

    }

    @Override
    public void applicationOnCreate(Application application) {
        SdkCenterManger.getInstance().applicationOnCreate(application);
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        // Passes base, not application, to the plugin setup.
        SdkCenterManger.getInstance().initPluginInApplication(base);
    }

    @Override
    public void onUserAgreement(Activity activity, final Callback1 callback1) {
        // Passes the manager's result object through unchanged.
        SdkCenterManger.getInstance().secretAgree(activity, new Callback1() {
            @Override
            public void onCallBack(Object object) {
                callback1.onCallBack(object);
            }
        });
    }

    @Override
    public void showPrivacy(Activity activity, Callback1 callback1) {
        SdkCenterManger.getInstance().showPrivacy(activity);
        // Fires with true right after showPrivacy returns, without waiting for the user.
        callback1.onCallBack(true);
    }


    private QxOrder chargeInfo;
    private int code = 99;
    /**
     * Parses the JSON result; optInt gives 0 when "ret" is absent, so a missing code takes the
     * success branch.
     */
    private LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void callback(String result) {
            try {
                JSONObject resultJson = new JSONObject(result); //登录结果
                int ret = resultJson.optInt("ret");
                if (ret == 0) {
                    isChangeUser = false;
                    sdkUid = resultJson.optString("uid"); //返回用户的uid
                    // Fields missing from the result become empty strings through optString.
                    JSONObject jsonUser = new JSONObject();
                    try {
                        jsonUser.put("uid", sdkUid);
                        jsonUser.put("time", resultJson.optString("time"));
                        jsonUser.put("sign", resultJson.optString("sign"));
                        jsonUser.put("real_pi", resultJson.optString("real_pi"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reports an empty token and null extras alongside the uid and assembled user
                    // JSON.
                    implCallback.onLoginSuccess(sdkUid, "", jsonUser, null, null);

                } else {
                    implCallback.onLoginFail(ret);
                }
            } catch (JSONException e) {
                // Unparseable results are only printed, so neither the success nor the failure
                // callback fires.
                e.printStackTrace();
            }
        }
    };

}
