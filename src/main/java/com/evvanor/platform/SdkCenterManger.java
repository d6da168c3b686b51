/*
 * Serves as the SDK's single entry object, combining the inherited SdkApiImpl behaviour with a few
 * helpers. getInstance creates one SdkCenterManger on its first call and returns that same object
 * afterwards. applicationOnCreate passes the Application to the init methods of three utility
 * classes. payCheck forwards an order's amount and uid to ApiClient and hands the reply string
 * straight to the caller's callback. showPrivacy delegates to the inherited secretAgree.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.app.Application;

import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.entry.PayInfo;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.FileUtil;
import com.evvanor.utils.ui.FindResHelper;
import com.evvanor.utils.ui.ToastUtil;

/**
 * SDK 总入口, 所有调用方通过 getInstance() 取得同一个实例
 */
public class SdkCenterManger extends SdkApiImpl {

    private static SdkCenterManger sdkCenterManger;

    /**
     * 是否处于切换账号状态, LoginActivity 读写
     */
    public boolean isChangeUser = false;

    /**
     * 退出登录回调
     */
    public interface LoginOutCallBack {
        void onSuccess(Object object);

        void onFailure(String msg, int code);
    }

    private SdkCenterManger() {
    }

    public static SdkCenterManger getInstance() {
        // Only the first call creates the instance; later calls return the same object, so
        // isChangeUser is one flag shared by every caller.
        if (sdkCenterManger == null) {
            sdkCenterManger = new SdkCenterManger();
        }
        return sdkCenterManger;
    }

    /**
     * 充值金额校验, 解密后的结果交给回调 (校验失败时为 null)
     */
    public void payCheck(Activity activity, PayInfo info, final Callback1 callback1) {
        // runChargeCheck 已经解密了服务器返回的数据
        ApiClient.getInstance(activity).chargeCheck(info.getAmount(), info.getUid(), new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // The caller's callback gets exactly the string ApiClient passes, unchanged,
                // including null.
                callback1.onCallBack(result);
            }
        });
    }

    public void sendExtendDataRoleLevelUpdate(Activity context) {
        LoggerUtil.d("****角色升级统计**");
        LoggerUtil.d(String.valueOf(DalvotorService.roleData));
    }

    /**
     * 把 application context 交给不带 Context 参数的工具类
     */
    public void applicationOnCreate(Application application) {
        ToastUtil.init(application);
        FindResHelper.init(application);
        FileUtil.init(application);
    }

    /**
     * 打开隐私协议页面
     */
    public void showPrivacy(Activity activity) {
        secretAgree(activity);
    }
}
