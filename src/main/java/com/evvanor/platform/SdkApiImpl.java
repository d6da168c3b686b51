/*
 * Implements the SDK calls a game makes: privacy consent, start-up behind a white splash overlay,
 * login, H5 payment, the floating ball, anti-addiction and the exit prompt. init stores the
 * activity, from id and game id, and the init retry in showloginView and the change-user receiver
 * both reuse them, so init must run first. Login state lives in static fields of DalvotorService
 * (isInit, isLogin, mSession, loginCallBack). This class writes those fields and reads them to
 * decide whether the floating ball and anti-addiction may start. Two receivers are registered at
 * run time, one for consent and one for switching accounts, and DoRelease unregisters them.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvanor.platform.api.AnimationCallBack;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.api.AutoTestImpl;
import com.evvanor.platform.api.CommonDalvotorCallBack;
import com.evvanor.platform.api.Constants;
import com.evvanor.platform.api.ExitCallBack;
import com.evvanor.platform.api.InitCallBack;
import com.evvanor.platform.api.LoginCallBack;
import com.evvanor.platform.api.SdkApi;
import com.evvanor.platform.entry.ClientInfo;
import com.evvanor.platform.entry.GowaninitInfo;
import com.evvanor.platform.entry.PayInfo;
import com.evvanor.platform.entry.RoleData;
import com.evvanor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.evvanor.platform.sdkfuntion.emulator.EmulatorApi;
import com.evvanor.platform.sdkfuntion.pastelogin.PasteLoginApi;
import com.evvanor.platform.ui.dialog.TipsDialog;
import com.evvanor.platform.ui.floatview.FlyingBall;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkApiImpl implements SdkApi {
    private String fromId;
    private String gameId;
    private Activity mActivity;
    BroadcastReceiver secretReceiver;//隐私协议同意广播接收
    BroadcastReceiver changeUserReceiver;//切换账号广播接收, 注册在 application context 上
    /**
     * Kept in a field so both the consent receiver and onActivityResult can reach the callback
     * given to secretAgree.
     */
    Callback1 secretCallback;

    /**
     * Set only by init, when info.isLandS() is true, and then passed to FlyingBall.init.
     */
    private boolean isLands= false;


    /**
     * Opens SecretActivity with no request code and no listener, so no consent result reaches the
     * caller.
     */
    public void secretAgree(Activity context){
        context.startActivity(new Intent(context,SecretActivity.class));
    }
    /**
     * If ClientInfo reports no stored consent, registers a receiver for a package-specific action
     * and opens SecretActivity with requestCode 2080; the callback fires with true when that
     * broadcast arrives. If consent is already stored, the callback fires at once with true. This
     * method never calls it with false.
     */
    public void secretAgree(final Activity activity,final Callback1 callback1){
        secretCallback= callback1;
        if(!ClientInfo.isAgreeSecret(activity)){
            secretReceiver= new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is the fixed prefix plus the package name, e.g.
                    // secretAgreeCallBackcom.example.game for package com.example.game.
                    if(intent.getAction().equals("secretAgreeCallBack"+activity.getPackageName())){
                        // The receiver unregisters itself on the first match, so a repeated
                        // broadcast cannot call the callback again.
                        activity.unregisterReceiver(secretReceiver);
                        secretReceiver= null;
                        secretCallback.onCallBack(true);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("secretAgreeCallBack"+activity.getPackageName());
            registerAppReceiver(activity, secretReceiver, filter);
            Intent intent= new Intent(activity,SecretActivity.class);
            intent.putExtra("requestCode",2080);
            activity.startActivity(intent);
        }else {
            secretCallback.onCallBack(true);
        }
    }
    /**
     * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered to it. Older versions use the two-argument form.
     */
    private static Intent registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Second consent path: when the host forwards its onActivityResult and both request and result
     * codes are 2080, the stored callback fires with true.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if(requestCode==2080&&resultCode==2080){
            secretCallback.onCallBack(true);
        }
    }

    /**
     * Stores the ids and the environment, then returns early and sets emulatorBanLogin when
     * EmulatorApi.banLogin is true; after that, showloginView does nothing. Otherwise it picks the
     * base URL, prepares ApiClient, the floating ball and AutoTestImpl. After the splash finishes,
     * it runs the init request and registers the change-user receiver on the UI thread.
     */
    @Override
    public void init(final Activity activity, final GowaninitInfo info, final InitCallBack initCallBack) {
        mActivity=activity;
        fromId=info.getFromId();
        gameId= info.getGameId();
        testEnvironment = info.getDebugEnvironment();
        if (info.isLandS()){
            isLands=true;
        }
        LoggerUtil.d("fromid: "+fromId+"gameID: "+gameId+" 当前服务器环境: "+(info.getDebugEnvironment()?"gowanme":"dalvotor8"));
        if(EmulatorApi.banLogin(activity)){
            emulatorBanLogin=true;
            return;
        }
        // Chooses the server base URL from the debug flag before any request below is made.
        Constants.setCurrentBasicGameCenterUrl(info.getDebugEnvironment());

        ApiClient.getInstance(activity); //初始化
        FlyingBall.getInstance().init(activity,isLands);
        AutoTestImpl.setActivity(activity);
        initSplash(activity, new Callback1() {
            @Override
            public void onCallBack(Object object) {

                //正式执行主线逻辑
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result goes straight to the game's initCallBack; the retry in
                        // showloginView calls the same method with true.
                        DalvotorService.getInitData(false, mActivity, fromId, gameId, initCallBack);//尝试初始化
                        //动态注册切换账号广播
                        if(changeUserReceiver!=null){
                            // A repeated init would otherwise leave the earlier receiver
                            // registered, so it is removed before a new one replaces it.
                            activity.getApplicationContext().unregisterReceiver(changeUserReceiver);
                        }
                        changeUserReceiver= new ChangeUserRevice();
                        IntentFilter filter = new IntentFilter("com.evvanor.change.user"+ mActivity.getPackageName());
                        filter.addAction("com.evvanor.change.user"+ mActivity.getPackageName());
                        // Registered on the application context, the same context DoRelease and
                        // this block use to unregister it.
                        registerAppReceiver(activity.getApplicationContext(), changeUserReceiver, filter);
                    }
                });
            }
        });
    }

    /**
     * Adds a full-screen white overlay with the qx_logo drawable centred to the activity's window,
     * then 2000 ms later removes it and calls callback1 with null. The overlay is built only when
     * splashView is null, but the delayed message is always sent. So a second call still reaches
     * its callback after two seconds.
     */
    public void initSplash(final Activity activity,final Callback1 callback1) {
        // Runs on the main looper, so runOnUiThread below executes the removal immediately and the
        // overlay is gone before callback1 runs.
        final Handler handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(splashView!=null){
                            if(windowManager!=null){
                                splashView.setVisibility(View.GONE);
                                splashView.removeAllViews();
                                // removeView throws if the view is not attached to this window
                                // manager; the exception is swallowed so callback1 is still
                                // reached.
                                try {
                                    windowManager.removeView(splashView);
                                }catch (Exception e){

                                }
                            }
                        }
                    }
                });
                callback1.onCallBack(null);

            }
        };

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashView == null) {
                    splashView = new RelativeLayout(activity);

                    splashView.setBackgroundColor(Color.WHITE);
                    splashView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView iv= new ImageView(activity);
                    // Looked up by name at run time; if the host has no qx_logo drawable,
                    // getIdentifier returns 0 and the ImageView shows nothing.
                    int resId = activity.getResources().getIdentifier("qx_logo", "drawable", activity.getPackageName());
                    iv.setBackgroundResource(resId);
                    RelativeLayout.LayoutParams imagelayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imagelayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    splashView.addView(iv, imagelayoutParams);
                    WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
                    // FLAG_NOT_FOCUSABLE leaves input focus with the activity beneath, while the
                    // size and top-left gravity make the overlay cover the whole window.
                    layoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParam.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParam.height = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParam.x = 0;
                    layoutParam.y = 0;
                    layoutParam.gravity = Gravity.TOP | Gravity.LEFT;
                    windowManager= (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(splashView,layoutParam);
                }
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });
    }

    /**
     * Set when the splash is added and read when it is removed; showloginView also hides
     * splashView if it is still visible.
     */
    RelativeLayout splashView;
    WindowManager windowManager;

    /**
     * loginOut calls the stored callback without a null check, so this must be set before any
     * logout or change-user broadcast.
     */
    public void setLoginOutCallBack(SdkCenterManger.LoginOutCallBack callBack){
        loginOutCallBack= callBack;
    }
    /**
     * Set by init when emulator login is banned; nothing in this class resets it.
     */
    private boolean  emulatorBanLogin= false;
    /**
     * Hides a still-visible splash, then opens login right away when DalvotorService.isInit is
     * set. Otherwise it shows a progress dialog and reruns the init request on a new background
     * HandlerThread. Code 0 then leads to login, and any other code sends loginCallBack a JSON
     * string with ret 1 and an error message.
     */
    @Override
    public void showloginView(final Activity activity, final LoginCallBack loginCallBack) {
        if(emulatorBanLogin){
            return;
        }
        if(splashView!=null){
            if (splashView.getVisibility()== View.VISIBLE){
                splashView.setVisibility(View.GONE);
            }
        }
        if(DalvotorService.isInit){//初始化成功 正常拉起
            loginRequest(activity,loginCallBack);
        }else{//初始化没成功 立即尝试初始化
            final Dialog progressDialog = DialogHelper.showProgress(activity,"正在初始化...",false);
            HandlerThread thread= new HandlerThread("gowansdk", Process.THREAD_PRIORITY_BACKGROUND);//需要在这开启子线程
            thread.start();
            final Handler insideHandler= new Handler(thread.getLooper());
            insideHandler.post(new Runnable() {
                @Override
                public void run() {
                    DalvotorService.getInitData(true, mActivity, fromId, gameId, new InitCallBack() {
                        @Override
                        public void callback(int code, String msg) {
                            // The dialog is dismissed for success and failure alike before the
                            // outcome is handled.
                            progressDialog.dismiss();
                            if (code == 0) {
                                loginRequest(activity, loginCallBack);
                            } else {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("ret", 1);
                                    object.put("msg", "初始化异常, 无法登陆");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                loginCallBack.callback(object.toString());
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * 退出登录
     * @param activity
     */
    public void loginOut(Activity activity){
        // Stops anti-addiction and the ball while isLogin and mSession are unchanged, because
        // cancelAntiAddiction only uploads and closes when both are set.
        controlFlowView(activity,false);
        loginOutCallBack.onSuccess("");

    }
    SdkCenterManger.LoginOutCallBack loginOutCallBack;
    /**
     * Clearing isLogin before LoginActivity starts makes showFloatWindow and openAntiAddiction do
     * nothing until a login sets it again.
     */
    private void loginRequest(final Activity activity, final LoginCallBack loginCallBack) {
        DalvotorService.isLogin=false;
        DalvotorService.loginCallBack= loginCallBack;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
    public void onStop(final Context activity){
        FlyingBall.getInstance().onStop();
    }
    /**
     * Clears the static login state, destroys the floating ball, then unregisters the receivers.
     * The change-user receiver is removed from the application context, where init registered it.
     * Its field is then nulled, so a later init does not try to unregister it a second time.
     */
    @Override
    public void DoRelease(final Context activity) {
        DalvotorService.isLogin=false;
        DalvotorService.mSession= null;
        FlyingBall.getInstance().destroy();
        if(secretReceiver!=null){
            activity.unregisterReceiver(secretReceiver);
        }
        if(changeUserReceiver!=null){
            activity.getApplicationContext().unregisterReceiver(changeUserReceiver);
            changeUserReceiver= null;
        }
    }



    /**
     * Requests an H5 order URL from ApiClient, then opens DalvotorH5PActivity with that URL, the
     * landscape flag from PayInfo and the amount converted with String.valueOf.
     */
    @Override
    public void showChargeView(final Activity activity, final PayInfo info) {

        final ApiClient apiClient = ApiClient.getInstance(activity);
        apiClient.h5orderCreateUrl(info, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                Intent intent = new Intent(activity,DalvotorH5PActivity.class);
                intent.putExtra("url",result);
                intent.putExtra("Lanscape",info.getLanscape());
                String temp= String.valueOf(info.getAmount());
                intent.putExtra("amount",temp);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * debug开关
     * @param isdebuggable
     */
    @Override
    public void setDebuggable(boolean isdebuggable) {
        if (isdebuggable){
            LoggerUtil.DEBUG=true;
        }else {
            LoggerUtil.DEBUG= false;
        }
    }

    /**
     * Showing reloads stored account credentials, then starts anti-addiction and the ball; both
     * only act when isLogin is true and mSession is non-null. Hiding calls uploadAntiAddictionTime
     * and closes anti-addiction, then hides the ball.
     */
    @Override
    public void controlFlowView(Activity activity, boolean isShow) {// 控制悬浮球与防沉迷
        if (isShow){
            PasteLoginApi.getInstance(activity).loadAccountPwd(activity);//游戏切换回来的时候 补充来判断账户名密码
            openAntiAddiction(activity);//开启防沉迷
            showFloatWindow(activity,null);//显示悬浮球
        }else {
            cancelAntiAddiction(activity);
            cancelFloatWindow(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoggerUtil.d("登录请求权限返回："+requestCode);
    }

    @Override

    public void createFloatView(int[] location) {

    }

    /**
     * location is ignored; errors from displayFull are printed and swallowed, so they do not reach
     * the caller.
     */
    public void showFloatWindow(Activity context,int[] location){
        if (DalvotorService.isLogin){
            if(DalvotorService.mSession!=null){
                try{
                    FlyingBall.getInstance().displayFull(context);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The ball is left alone while the activity is finishing.
     */
    public void cancelFloatWindow(Activity activity){
        if (!activity.isFinishing()){
            FlyingBall.getInstance().disappear();
        }
    }
    /**
     * Uses the same guard as showFloatWindow: isLogin and mSession must both be set.
     */
    public void openAntiAddiction(Activity context){
        if (DalvotorService.isLogin) {
            if(DalvotorService.mSession!=null) {
                AntiAddictionSystemManager.getInstance(context).openAntiAddictionSystem();
            }
        }
    }

    public void cancelAntiAddiction(Activity context){
        if (DalvotorService.isLogin) {
            if(DalvotorService.mSession!=null) {
                AntiAddictionSystemManager.getInstance(context).uploadAntiAddictionTime();
                AntiAddictionSystemManager.getInstance(context).closeAntiAddictionSystem();
            }
        }
    }



    /**
     * Anti-addiction teardown checks the session, so controlFlowView must run before mSession is
     * cleared; otherwise the upload and close are skipped. The method then asks DalvotorService to
     * autoload the user and opens LoginActivity with type 1, sending the result to
     * reLoginCallBack.
     */
    @Override
    public void showReLogionView(final Activity activity, final LoginCallBack reLoginCallBack){

        controlFlowView(activity,false);
        DalvotorService.isLogin=false;
        DalvotorService.mSession= null;
        DalvotorService.autoLoadUser(activity);
        DalvotorService.loginCallBack= reLoginCallBack;
        Intent intent= new Intent(activity, LoginActivity.class);
        intent.putExtra("type",1);
        activity.startActivity(intent);

    }


    /**
     * Confirm reports code 0 with "退出游戏", and closing reports code 2 with "继续游戏".
     */
    public void showExitView(Activity context, final ExitCallBack back){
        final TipsDialog dialog=  DialogHelper.showTipsOnlyNoClose(context,"退出游戏提示", "您确认立即退出游戏吗？", "立即退出", "暂不");
        dialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                back.onFinish("退出游戏",0);
            }
        });
        dialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {
            @Override
            public void onClose() {
                back.onFinish("继续游戏",2);
            }
        });
    }


    public void animation(final Activity activity, final AnimationCallBack callBack){

    }

    /**
     * Boxed Boolean assigned in init, so it is null until init runs.
     */
    private Boolean testEnvironment;//是否测试环境

    /**
     * Only non-null data replaces DalvotorService.roleData; a null is logged as "null" and
     * ignored.
     */
    public void submitExtendDataRoleLogin(Activity context, final RoleData data) {
        LoggerUtil.d("****角色登录统计**");
        LoggerUtil.d(String.valueOf(data));
        if(data!=null){
            DalvotorService.roleData= data;
        }
    }

    /**
     * Same handling as role login: both methods overwrite the one shared roleData.
     */
    public void sendExtendDataRoleCreate(Activity context, RoleData data) {
        LoggerUtil.d("****角色创建统计**");
        LoggerUtil.d(String.valueOf(data));
        if(data!=null){
            DalvotorService.roleData= data;
        }
    }

    /**
     * A null argument keeps the callback set earlier.
     */
    public void setCommonDalvotorSdkCallBack(CommonDalvotorCallBack commonCallBack){
        if(commonCallBack!=null){
            DalvotorService.commonCallBack= commonCallBack;
        }

    }

    public void initPluginInApplication(Context application){

    }

    /**
     * Matches against the action built in init from mActivity, so init must have run first. On a
     * match it hides the float view and logs out through SdkCenterManger.
     */
    private class ChangeUserRevice extends  BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.evvanor.change.user"+ mActivity.getPackageName())){
                //接收到切换账号
                SdkCenterManger.getInstance().controlFlowView(mActivity,false);
                SdkCenterManger.getInstance().loginOut(mActivity);
            }
        }
    }
}
