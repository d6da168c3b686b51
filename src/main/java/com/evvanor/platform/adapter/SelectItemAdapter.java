/*
 * Lists saved login accounts for selection, showing at most four and marking the first as the most
 * recent login. Tapping a row's clear icon opens a confirmation dialog. On confirm it tells the
 * listener, deletes the stored user through UserFileUtil, removes the entry from the list and
 * redraws.
 */
package com.evvanor.platform.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.ui.DialogUtil;
import com.evvanor.utils.ui.ResUtils;

import java.util.List;

public class SelectItemAdapter extends BaseAdapter {

	private List<UserInfo> list=null;
	private Activity context=null;

	/**
	 * Receives the username of an account being deleted, before the deletion happens.
	 */
	private OnDeleteCurrentAccountListener mOnDeleteCurrentAccountListener;

	public SelectItemAdapter(Activity context, List<UserInfo> list,OnDeleteCurrentAccountListener listener) {
		this.context=context;
		this.list=list;
		this.mOnDeleteCurrentAccountListener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives no rows. A list longer than four is cut to its first four, so six
		// saved accounts show entries 0 to 3.
		if(list == null) {
			return 0;
		}
		if(list.size() > 4) {
			return 4;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		 
		// Captured as final so the dialog callback can use this row's user after getView returns.
		final UserInfo user =list.get(position);
	    ViewHolder holder = null;
	    
	    if (convertView == null) {
	    	convertView  = LayoutInflater.from(context).inflate(ResUtils.getResId(context,"layout", "dalvotor_login_select_item"), null);
	    	holder = new ViewHolder();
	    	holder.clearAccount = (ImageView)convertView.findViewById(ResUtils.getResId(context,"id", "dalvotor_login_select_account_clear"));
	    	holder.username = (TextView)convertView.findViewById(ResUtils.getResId(context,"id", "dalvotor_login_select_account_username"));
	    	convertView.setTag(holder);
	    }else {
		    holder = (ViewHolder)convertView.getTag();
	    }
	       
	    // Index 0 is labelled as the most recent login, so list order must put that account first.
	    if (position == 0) {
	    	holder.username.setText(user.getUserName() + " (最近登录)");
	    }else {
	    	holder.username.setText(user.getUserName());
	    }
	    
	    // A new listener is attached on each bind, so a recycled row deletes the account at its
	    // current position.
	    holder.clearAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.showDialogView(context, "是否删除帐号记录" + user.getUserName(),
						"确定", "取消", new Callback1<String>() {
							@Override
							public void onCallBack(String label) {
								// Only the confirm label proceeds; the cancel label leaves
								// everything unchanged.
								if(label.equals("确定")) {
									mOnDeleteCurrentAccountListener.onClick(user.getUserName());
									// Stored data is deleted using the list entry at this position
									// when the user confirms. The same index is then removed from
									// memory, and notifyDataSetChanged makes getCount and getView
									// run again.
									UserFileUtil.getInstance(context).deleteUser(list.get(position), context);

									list.remove(position);
									SelectItemAdapter.this.notifyDataSetChanged();
								}
							}
						});
			}
		});
	       
       return convertView;
    }
	
	 class ViewHolder {
	    	ImageView clearAccount;
	    	TextView username;
	 }

	 /**
	  * Callback fired when the user confirms deleting a saved account.
	  */
	 public interface OnDeleteCurrentAccountListener {
		void onClick(String username);
	}
}
