/*
 * Feeds a single-choice list, each row showing a string with a radio button. Only the row whose
 * index equals selectPosition is drawn checked. The caller sets the choice through
 * setSelectPosition.
 */
package com.evvanor.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class ListDialogAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<String> datas;
	/**
	 * -1 matches no position, since list positions start at 0, so no row is checked initially.
	 */
	int selectPosition = -1;

	public ListDialogAdapter(Context context, List<String> datas) {
		this.mContext = context;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = layoutInflater.inflate(
					mContext.getResources().getIdentifier("dalvotor_dialog_list_item", "layout", mContext.getPackageName()),
					null);
			item.textView = (TextView) convertView
					.findViewById(mContext.getResources().getIdentifier("textview", "id", mContext.getPackageName()));
			item.radioButton = (RadioButton) convertView
					.findViewById(mContext.getResources().getIdentifier("rb", "id", mContext.getPackageName()));
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.textView.setText(datas.get(position));
		// Both branches are needed: a recycled row may still carry the checked state of the row it
		// last showed.
		if (selectPosition == position) {
			item.radioButton.setChecked(true);
		} else {
			item.radioButton.setChecked(false);
		}
		return convertView;
	}

	/**
	 * Only the field is stored. Rows already on screen change only when getView runs again, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	class Item {
		TextView textView;
		RadioButton radioButton;
	}
}
