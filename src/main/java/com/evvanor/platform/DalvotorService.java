/*
 * Keeps SDK-wide static state and runs initialisation. getInitData sends the init request through
 * ApiClient and parses the reply into initResult. On success it sets isInit, starts icon
 * downloads, shows the startup notice and restores a saved user when no session is active.
 * downloadFloatImages and showInitNotice read initResult, so they only do useful work after a
 * successful parse.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.api.CommonDalvotorCallBack;
import com.evvanor.platform.api.InitCallBack;
import com.evvanor.platform.api.LoginCallBack;
import com.evvanor.platform.download.DownloadJob;
import com.evvanor.platform.entry.InitNotice;
import com.evvanor.platform.entry.InitResult;
import com.evvanor.platform.entry.RoleData;
import com.evvanor.platform.entry.Session;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.ui.dialog.TipsDialog;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.FileUtil;
import com.evvanor.utils.ui.ToastUtil;

import java.io.File;

public class DalvotorService {
  public static boolean isInit = false;
  public static boolean isLogin = false;
  public static InitResult initResult = null;
  public static CommonDalvotorCallBack commonCallBack;
  public static LoginCallBack loginCallBack;


  // 全局数据，角色信息
  public static RoleData roleData;

  // 全局用户信息
  public static Session mSession;

  /**
   * Rebuilds a session from the saved user file, filling in only the name and password; if no user
   * is stored, mSession is left as it was.
   */
  public static void autoLoadUser(Context activity) {
    UserInfo userInfo = UserFileUtil.getUserInfo(activity);
    if (userInfo != null) {
      DalvotorService.mSession = new Session();
      DalvotorService.mSession.userName = userInfo.getUserName();
      DalvotorService.mSession.password = userInfo.getUserPassword();
    }
  }

  /**
   * 初始化
   * @param showMsg
   * @param context
   */
  protected static void getInitData(final boolean showMsg, final Activity context, String fromId, String gameId, final InitCallBack initCallBack) {
    ApiClient.getInstance(context).init(context, fromId, gameId, new ApiCallBack() {

      @Override
      public void onFinish(String response) {
        initResult = InitResult.parseJson(response);
        // A null parse result is reported as a network failure, and a nonzero code as a server
        // failure with the server's message.
        if (initResult == null || initResult.getCode() != 0) {
          // 出错提示
          if (showMsg) {
            String tips = "";
            if (initResult == null) {
              tips = "网络异常, 初始化失败";
            }else {
              tips = "初始化失败, " + initResult.getMessage();
            }
              ToastUtil.getToastUtil().showToast(tips);
              initCallBack.callback(1, "初始化失败");

          }
        } else {
          isInit = true;
          // 直接回调
          if (showMsg) {
            initCallBack.callback(0, "初始化成功");
          }

          downloadFloatImages(context);

          showInitNotice(context, initResult.getInitNotice());

          // 登录的返回早于这次初始化时, 保留它设下的会话 (有 sessionId); 没有时读取保存的用户
          if (!isLogin && (mSession == null || mSession.sessionId == 0)) autoLoadUser(context);
        }
      }
    });

    // When showMsg is false, the caller is told of success right after the request is handed to
    // ApiClient, without waiting for the outcome, so initResult may not be set yet when that
    // callback runs.
    if (!showMsg) {
       initCallBack.callback(0, "初始化成功");
    }
  }

  /**
   * 下载浮动窗口图标, 保存至本地
   */
  protected static void downloadFloatImages(Context appContext) {
    if (initResult == null) return;

    if (initResult.getFloatMenus() != null) {
      // Menu indices passed to getIconSavedFile start at 1 because index 0 is used for the ad
      // image below; with three menus, indices 1 to 3 are used and up to six downloads start.
      for (int i = 1; i <= initResult.getFloatMenus().size(); i++) {
        String icon = initResult.getFloatMenus().get(i-1).getIcon();
        String icon2 = initResult.getFloatMenus().get(i-1).getIcon2();
        File file = FileUtil.getIconSavedFile(i, icon);
        LoggerUtil.d("file.getName: " + (file != null ? file.getName() : null));
        // A download starts only if the target file is absent, so icons saved by an earlier run
        // are reused; a null file skips that icon.
        if (file != null && !file.exists()) {
          DownloadJob dj = new DownloadJob(appContext, icon, file, 0);
          dj.start();
        }
        file = FileUtil.getIconSavedFile(i, icon2);
        if (file != null && !file.exists()) {
          DownloadJob dj = new DownloadJob(appContext, icon2, file, 0);
          dj.start();
        }
      }
    }

    // 配置广告
    if (initResult.getFloatAd() != null) {
      String adImg = initResult.getFloatAd().getMenuAdImageUrl();
      File file = FileUtil.getIconSavedFile(0, adImg);
      if (file != null && !file.exists()) {
        DownloadJob dj = new DownloadJob(appContext, adImg, file, 0);
        dj.start();
      }
    }

  }

  /**
   * 弹出公告
   * <br/>
   * 有跳转链接时，可用外部浏览器或内部webview页面打开
   * @param context
   * @param notice
   */
  private static void showInitNotice(final Activity context, final InitNotice notice) {
    if (notice == null) return;

    // Portrait uses getImage, and any other orientation uses getLandImage.
    int orientation = context.getResources().getConfiguration().orientation;
    String imageUrl = "";
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      imageUrl = notice.getImage();
    }else {
      imageUrl = notice.getLandImage();
    }

    // An image notice goes to the ad dialog and returns, so the text dialog and its link handling
    // below are skipped.
    if (!TextUtils.isEmpty(imageUrl)) {
      DialogHelper.showNoticeAdDialog(context, imageUrl, notice.getUrl(), notice.getTitle());
      return;
    }

    final boolean hasUrlJump = !TextUtils.isEmpty(notice.getUrl());
    String conformText = "好的, 我知道了";
    if (hasUrlJump) {
      conformText = "查看详情";
    }

    TipsDialog tipsDialog =
        DialogHelper.showTipsOnlyNoCancel(context, notice.getTitle(), notice.getContent(), conformText);
    tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
      @Override
      public void onConfirm() {
        if (hasUrlJump) {
          // Url type "1" opens the link in an external handler through ACTION_VIEW; any other
          // value, including null, opens WebviewPageActivity with the URL and flag 1.
          if("1".equals(notice.getUrlType())){//打开外部浏览器
            Uri uri = Uri.parse(notice.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);

          }else {//自己内部打开
            Intent intent = new Intent(context, WebviewPageActivity.class);
            intent.putExtra("webview_url", notice.getUrl());
            intent.putExtra("flag", 1);
            context.startActivity(intent);
          }
        }
      }
    });
  }

}
