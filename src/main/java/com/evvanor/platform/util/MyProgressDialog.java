/*
 * Loading dialog with a transparent, dimmed window and no title. Its content is the
 * dalvotor_loading layout, looked up by name through ResUtils. DialogHelper.showProgress sets the
 * message, shows it, starts the frame animation, and stops it again on dismiss.
 */
package com.evvanor.platform.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.utils.ui.ResUtils;

class MyProgressDialog extends Dialog {
	/**
	 * Taken from the loading image's drawable. The cast holds only if that layout's image is an
	 * AnimationDrawable.
	 */
	private AnimationDrawable animationDrawable;
	private TextView mMessage;

	public MyProgressDialog(Context context) {
		super(context);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setDimAmount(0.8f);// 背景变暗值：0~1
		// Android requires window features to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = LayoutInflater.from(context).inflate(
				ResUtils.getResId(context, "layout", "dalvotor_loading"), null);
		mMessage = (TextView) view
				.findViewById(ResUtils.getResId(context, "id",
						"dalvotor_loading_message"));
		ImageView imageView = (ImageView) view.findViewById(ResUtils.getResId(
				context, "id", "dalvotor_loading_img"));
		animationDrawable = (AnimationDrawable) imageView.getDrawable();

		setContentView(view);
	}

	void setMessage(String message) {
		mMessage.setText(message);
	}

	void startAnimation() {
		// The running checks make repeated start or stop calls do nothing extra.
		if (animationDrawable != null && !animationDrawable.isRunning())
			animationDrawable.start();
	}

	void stopAnimation() {
		if (animationDrawable != null && animationDrawable.isRunning())
			animationDrawable.stop();
	}
}
