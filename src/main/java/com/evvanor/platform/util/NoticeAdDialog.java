/*
 * Ad popup whose layout, close button and image are found by name through ResUtils. The image is
 * loaded from noticeImageUrl via ApiClient. Tapping close only dismisses. Tapping the image
 * dismisses and then opens the notice link from DalvotorService.initResult, either in an external
 * viewer or in WebviewPageActivity.
 */
package com.evvanor.platform.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.WebviewPageActivity;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.utils.ui.ResUtils;

class NoticeAdDialog extends Dialog {
	public NoticeAdDialog(final Context context, String noticeImageUrl,
			final String noticeJumpUrl, final String adTitle) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = LayoutInflater.from(context).inflate(
				ResUtils.getResId(context, "layout", "dalvotor_notice_ad"), null);
		ImageView close = (ImageView) view.findViewById(ResUtils.getResId(
				context, "id", "dalvotor_notice_ad_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing check keeps a second tap from dismissing an already closed dialog.
				if (NoticeAdDialog.this.isShowing()) {
					NoticeAdDialog.this.dismiss();
				}
			}
		});

		final ImageView img = (ImageView) view.findViewById(ResUtils.getResId(
				context, "id", "dalvotor_notice_ad_img"));

		// The link opened here comes from DalvotorService.initResult.getInitNotice(), not from the
		// noticeJumpUrl or adTitle constructor arguments.
		img.setOnClickListener(new View.OnClickListener() {// 监听点击

			@Override
			public void onClick(View v) {
				if (NoticeAdDialog.this.isShowing()) {
					NoticeAdDialog.this.dismiss();
				}

				// urlType为"1"时用浏览器打开，否则用内置网页打开
				if ("1".equals(DalvotorService.initResult.getInitNotice()
						.getUrlType())) {
					Uri uri = Uri.parse(DalvotorService.initResult.getInitNotice().getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);

				} else {
					Intent intent = new Intent(context, WebviewPageActivity.class);
					intent.putExtra("webview_url", DalvotorService.initResult.getInitNotice().getUrl());
					intent.putExtra("flag", 1);
					context.startActivity(intent);
				}
			}
		});
		// Image-loading failures are only printed, so the dialog is still built and shown, just
		// without the image.
		try {
			ApiClient.getInstance(context).getNetBitmap(noticeImageUrl, img);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(view);
	}
}
