/*
 * Shows the SDK's dialogs and hands each shown dialog back to the caller. The four public tip
 * variants all route into one private showTips, fixing which of the close and cancel buttons the
 * TipsDialog has. showProgress and showNoticeAdDialog build a MyProgressDialog or a
 * NoticeAdDialog, set how they may be dismissed, then show them.
 */
package com.evvanor.platform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evvanor.platform.ui.dialog.TipsDialog;

/**
 * @Title: DialogHelper.java
 * @Description:AlertDialog处理
 *****************************************************************************/
public class DialogHelper {

	/**
	 * Callers always get a TipsDialog object back. Only when the activity exists and is not
	 * finishing does it get its texts and get shown. Otherwise a bare, unshown dialog with none of
	 * the texts set is returned.
	 */
	private static TipsDialog showTips(Activity activity, boolean isShowClose,
			boolean isShowCancel, String titleText, String contentText,
			String actionText, String cancelText) {
		// A dialog window needs a live activity to attach to, so nothing is shown over a null or
		// finishing one.
		if (activity != null && !activity.isFinishing()) {
			TipsDialog mTipsDialog = new TipsDialog(activity, isShowClose,
					isShowCancel);
			mTipsDialog.setTitleText(titleText);
			mTipsDialog.setContentText(contentText);
			mTipsDialog.setActionText(actionText);
			mTipsDialog.setCancelText(cancelText);
			mTipsDialog.show();
			return mTipsDialog;
		} else {
			return new TipsDialog(activity, isShowClose,
					isShowCancel);
		}
	}

	/**
	 * 
	 * @param activity
	 * @param titleText
	 * @param contentText
	 * @param actionText
	 * @param cancelText
	 * @return 不显示关闭按钮的提示框
	 */
	public static TipsDialog showTipsOnlyNoClose(Activity activity,
			String titleText, String contentText, String actionText,
			String cancelText) {
		return showTips(activity, false, true, titleText, contentText,
				actionText, cancelText);
	}

	/**
	 * 
	 * @param activity
	 * @param titleText
	 * @param contentText
	 * @param actionText
	 * @return 不显示取消按钮的提示框
	 */
	public static TipsDialog showTipsOnlyNoCancel(Activity activity,
			String titleText, String contentText, String actionText) {
		// The cancel button is hidden in this variant, so an empty cancel text is passed just to
		// fill the parameter.
		return showTips(activity, true, false, titleText, contentText,
				actionText, "");
	}

	/**
	 * 
	 * @param activity
	 * @param titleText
	 * @param contentText
	 * @param actionText
	 * @return 不显示关闭与取消按钮的提示框
	 */
	public static TipsDialog showTipsNoCloseAndNoCancel(Activity activity,
			String titleText, String contentText, String actionText) {
		return showTips(activity, false, false, titleText, contentText,
				actionText, "");
	}

	/**
	 * 
	 * @param activity
	 * @param titleText
	 * @param contentText
	 * @param actionText
	 * @param cancelText
	 * @return 显示关闭与取消按钮的提示框
	 */
	public static TipsDialog showTips(Activity activity, String titleText,
			String contentText, String actionText, String cancelText) {
		return showTips(activity, true, true, titleText, contentText,
				actionText, cancelText);
	}

	/**
	 * 
	 * @param context
	 * @param message
	 * @param cancelable
	 * @return loading加载框
	 */
	public static Dialog showProgress(final Context context, String message,
			boolean cancelable) {
		// The caller decides whether back can cancel it, but a touch outside never dismisses it.
		MyProgressDialog progressDialog = new MyProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		// Dismissal by code, by cancel or by back all end here, so the loading animation never
		// keeps running on a closed dialog.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				progressDialog.stopAnimation();
			}
		});
		progressDialog.show();
		// The animation is started only after show, once the dialog's view is attached.
		progressDialog.startAnimation();

		return progressDialog;
	}

	/**
	 * 
	 * @param context
	 * @param noticeImageUrl
	 * @param noticeJumpUrl
	 * @param adTitle
	 * @return 弹出的广告框
	 */
	public static Dialog showNoticeAdDialog(Context context,
			String noticeImageUrl, String noticeJumpUrl, String adTitle) {
		// Back can close the ad, but an outside touch cannot, so the close button or the image is
		// the other way out.
		NoticeAdDialog dialog = new NoticeAdDialog(context, noticeImageUrl,
				noticeJumpUrl, adTitle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

}
