/*
 * Shows the device the app is running on, then a list of devices returned by the account API, each
 * with a name, a time and an iPhone or Android icon. Construction inflates the layout by looking
 * up resource names at run time and fills the current-device row. It starts LoadLoginDeviceData
 * last, once every view and both icons are in place. The task fetches a JSON string off the UI
 * thread and pareJson turns it into MyDevice entries. onPostExecute then either appends one row
 * per entry to the parent layout or hides the more section when there is nothing to show.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.utils.device.PhoneInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDeviceView extends RelativeLayout {

	/**
	 * Kept as a field because onPostExecute reuses it to inflate each device row.
	 */
	LayoutInflater layoutInflater;
	int color = 0;
	TextView currentDeviceView;
	private LinearLayout layout;
	private LinearLayout llMore;

	public LoginDeviceView(Context context) {
		super(context);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors end here, so every way of creating the view loads the layout, the
	 * icons and the data.
	 */
	private void init(Context context) {
		layoutInflater = LayoutInflater.from(getContext());

		layoutInflater
				.inflate(
						getResources().getIdentifier("dalvotor_login_device", "layout",
								getContext().getPackageName()), this);
		currentDeviceView = (TextView) findViewById(getResources()
				.getIdentifier("dalvotor_current_device", "id", getContext().getPackageName()));
		layout = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_parent", "id",
				getContext().getPackageName()));
		
		llMore = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_ll_more", "id",
				getContext().getPackageName()));
		
		// Both icons must be loaded before isAppleDevice picks one below and before the task
		// builds rows that read drApple and drAndroid.
		drApple = context.getResources().getDrawable(getResources().getIdentifier("dalvotor_login_device_iphone", "drawable", getContext().getPackageName()));
		drAndroid = context.getResources().getDrawable(getResources().getIdentifier("dalvotor_login_device_android", "drawable", getContext().getPackageName()));
		ImageView icon = (ImageView) findViewById(getResources().getIdentifier("dalvotor_drvice_icon", "id",
				getContext().getPackageName()));
		String device = PhoneInfoManager.getPhoneType();
		if(isAppleDevice(device)){
			icon.setImageDrawable(drApple);
		}else {
			icon.setImageDrawable(drAndroid);
		}
		currentDeviceView.setText(device);
		// Started only after every findViewById above, so onPostExecute can rely on llMore and
		// layout being set.
		new LoadLoginDeviceData().execute();
	}

	class MyDevice{
		String name;
		String time;
	}
	
	/**
	 * Returns null for null input or when parsing fails, including an element without "name" or
	 * "time", so one bad entry drops the whole list. An empty array "[]" gives an empty list, and
	 * the caller treats both cases the same way.
	 */
	public List<MyDevice> pareJson(String jsonStr){
		if(jsonStr == null)
			return null;
		try {
			List<MyDevice> list = new ArrayList<MyDevice>();
			JSONArray jsonArray = new JSONArray(jsonStr);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json = jsonArray.getJSONObject(i);
				MyDevice device = new MyDevice();
				device.name = json.getString("name");
				device.time = json.getString("time");
				list.add(device);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class LoadLoginDeviceData extends AsyncTask<Void, Void, List<MyDevice>>{

		@Override
		protected List<MyDevice> doInBackground(Void... params) {
			
			// The account API call runs here, on the task's worker thread; only onPostExecute
			// touches views.
			String deviceStr = ApiClientAccount.getInstance(getContext()).loginDevice();
			return pareJson(deviceStr);
		}
		
		@Override
		protected void onPostExecute(List<MyDevice> result) {
			
			// With no entries, both the more block and its divider line are hidden, leaving only
			// the current-device row.
			if(result==null||result.isEmpty()){
				
				llMore.setVisibility(View.GONE);
				findViewById(getResources().getIdentifier("dalvotor_line_more", "id", getContext().getPackageName())).setVisibility(View.GONE);
				return;
			}
			
			for(int i=0;i<result.size();i++){
				View view = layoutInflater.inflate(getResources().getIdentifier("dalvotor_login_device_item","layout", getContext().getPackageName()),null);
				TextView name = (TextView) view.findViewById(getResources().getIdentifier("dalvotor_hint_device","id", getContext().getPackageName()));
				TextView time = (TextView) view.findViewById(getResources().getIdentifier("dalvotor_hint_time","id", getContext().getPackageName()));
				ImageView icon = (ImageView) view.findViewById(getResources().getIdentifier("dalvotor_icon","id", getContext().getPackageName()));
				name.setText(result.get(i).name);
				time.setText(result.get(i).time);
				// Row icons follow the same rule as the current device, applied to the reported
				// device name.
				if(isAppleDevice(result.get(i).name)){
					icon.setImageDrawable(drApple);
				}else {
					icon.setImageDrawable(drAndroid);
				}
				layout.addView(view);
			}
		}
	}
	
	private Drawable drApple,drAndroid;
	/**
	 * Matches only these two spellings: "iPhone 12" gives true, "IPHONE" gives false, and every
	 * other name gets the Android icon.
	 */
	private boolean isAppleDevice(String device){
		if(device.contains("iphone")||device.contains("iPhone")){
			return true;
		}
		return false;
	}
	
}
