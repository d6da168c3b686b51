/*
 * Shows the auto-login screen for the user in DalvotorService.mSession, starts its loading frame
 * animation, and then logs in again in the background with the stored user name and password. The
 * task's result goes to dealLoginOrRegisterResult in mode 6, and any false return falls back to
 * switchAccount. switchAccount clears the global session and passes a tag-11 click to the
 * listener. Both switchAccount and cancelTask set isSwitched and cancel the running task, so no
 * later autoLogin call starts another.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.entry.Session;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.ResUtils;

import java.util.concurrent.Executors;

public class AutoLoginView extends BaseStackView {

    /**
     * Never reset once set, so autoLogin stays a no-op for the rest of this view's life.
     */
    private boolean isSwitched;
    private AsyncTask<Integer, Void, String> autoLoginTask;
    private View.OnClickListener listener;
    private Activity mContext;

    /**
     * 自动登录页面对应的视图实例
     *
     * @param activity 依赖的activity 实例
     * @param listener 视图切换的监听器
     */
    public AutoLoginView(final Activity activity, View.OnClickListener listener) {
        super(activity, "dalvotor_login_auto");
        this.listener = listener;
        mContext = activity;

        initView(activity, listener);
        // 自动登录
        contentView.post(new Runnable() {
            @Override
            public void run() {
                autoLogin(activity);
            }
        });
    }

    private void initView(final Activity activity, View.OnClickListener listener){
        //用户名
        TextView autoLoginUserName = (TextView) contentView
                .findViewById(ResUtils.getResId(activity, "id", "dalvotor_login_auto_username"));
        ImageView autoLoginUsericon = (ImageView) contentView
                .findViewById(ResUtils.getResId(activity, "id", "dalvotor_login_auto_usericon"));
        if (DalvotorService.mSession != null) {
            autoLoginUserName.setText(DalvotorService.mSession.userName);
        }

        //拿到ImageView
        ImageView iv = (ImageView) contentView.findViewById(ResUtils.getResId(activity, "id", "dalvotor_loading_img"));
        //加载帧动画
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        //启动帧动画
        animationDrawable.start();

        // 切换账号
        TextView changeAccountBtn = (TextView) contentView
                .findViewById(ResUtils.getResId(activity, "id", "dalvotor_login_auto_change_account"));
        changeAccountBtn.setTag(1);
        changeAccountBtn.setOnClickListener(listener);
    }

    //自动登录
    public void autoLogin(final Activity activity) {

        if (!isSwitched) {
            autoLoginTask = new AutoLogin();
            autoLoginTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void switchAccount(Activity activity) {
        // 切换账号
        FLoggerUtil.d("切换帐号");
        isSwitched = true;
        if (autoLoginTask != null) {
            // A cancelled AsyncTask never runs onPostExecute, so a result that arrives after the
            // switch cannot log the user in.
            autoLoginTask.cancel(true);
        }
        DalvotorService.isLogin = false;
        DalvotorService.mSession = null;
        DalvotorService.autoLoadUser(activity);
        View change = new View(activity);
        change.setTag(11);
        change.setOnClickListener(listener);
        change.performClick();
    }

    public void cancelTask() {
        isSwitched = true;
        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }

    }

    /**
     * 自动登录task
     */
    class AutoLogin extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {

            // Reading the field once into a local keeps a concurrent switchAccount from nulling it
            // mid-call. The empty string returned here makes dealLoginOrRegisterResult show the
            // network-failure toast and return false.
            Session session = DalvotorService.mSession; // 切换账号时会被置空
            if (session == null) {
                return "";
            }
            FLoggerUtil.d("自动登录");
            return ApiClient.getInstance(mContext).login(session.userName,
                    session.password);
        }

        @Override
        protected void onPostExecute(String rlt) {
            // A network failure, a nonzero server code or an anti-addiction status of "2" all
            // return false here, and each one leads to switching accounts.
            if (!dealLoginOrRegisterResult(6, mContext, rlt, listener)) {
                // other login method
                LoggerUtil.d("onPostExecute");
                switchAccount(mContext);
            }
        }
    }


}
