/*
 * Shows a toggle button whose on or off icon mirrors a notice setting stored through
 * PhoneInfoManager. init inflates the layout and wires both the button and its surrounding
 * container to the same click handler. It then loads both icons and reads the stored value. Each
 * click flips state and passes it to refreshNoticeView, which swaps the icon and saves the new
 * value, so the field, the icon and the stored setting change together.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evvanor.utils.device.PhoneInfoManager;

public class NoticeView extends RelativeLayout implements View.OnClickListener {

	ImageButton noticeView;
	/**
	 * Mirrors the icon currently shown; it is only changed alongside a refreshNoticeView call.
	 */
	boolean state;
	private RelativeLayout rl_notice;
	public NoticeView(Context context) {
		super(context);
		init(context);
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private Drawable noticeImageOn, noticeImageOff;

	private void init(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		layoutInflater
				.inflate(
						getResources().getIdentifier("dalvotor_hint_notify", "layout",
								getContext().getPackageName()), this);

		noticeView = (ImageButton) findViewById(getResources()
				.getIdentifier("ib_notice", "id", getContext().getPackageName()));
		
		rl_notice = (RelativeLayout) findViewById(getResources().getIdentifier("rl_notice", "id", getContext().getPackageName()));
		
		noticeView.setOnClickListener(this);
		// Both views share the listener, so a tap anywhere in the container toggles the setting
		// just as a tap on the button does.
		rl_notice.setOnClickListener(this);
		noticeImageOn = context
				.getResources()
				.getDrawable(
						getResources().getIdentifier("dalvotor_voice_on", "drawable", context.getPackageName()));
		noticeImageOff = context
				.getResources()
				.getDrawable(
						getResources().getIdentifier("dalvotor_voice_off", "drawable", context.getPackageName()));
		
		// The stored state decides the starting icon; refreshNoticeView then writes the same value
		// back.
		state = PhoneInfoManager.getNoticeState(context);
		refreshNoticeView(state);
	}
	
	@Override
	public void onClick(View v) {
		// Compared by reference, so clicks from any other view are ignored.
		if(v == noticeView||rl_notice == v){
			
			if (state) {
				state = false;
				refreshNoticeView(false);
			} else {
				state = true;
				refreshNoticeView(true);
			}
			
		}
	}

	/**
	 * Setting the icon and saving the value in one method keeps what is displayed and what is
	 * stored from drifting apart.
	 */
	private void refreshNoticeView(boolean open) {
		if (open) {
			noticeView.setImageDrawable(noticeImageOn);
			PhoneInfoManager.setNoticeState(getContext(), true);
		} else {
			noticeView.setImageDrawable(noticeImageOff);
			PhoneInfoManager.setNoticeState(getContext(), false);
		}
	}
	
}
