/*
 * Binds a list of game entries to rows of a fixed layout. Each entry is a map with "name", "info"
 * and "icon" keys. Recycled rows are reused through a Components holder kept in the view tag.
 */
package com.evvanor.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvotor.sdk.R;

import java.util.List;
import java.util.Map;

public class GameListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The "name" and "info" values are cast to String when bound, so they must be Strings or null.
	 * The "icon" value goes to Glide unchanged.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;

	public GameListAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Components components = null;
		if (convertView == null) {
			components = new Components();
			// 获得组件，实例化组件
			convertView = layoutInflater.inflate(R.layout.qx_center_gamelist_item, null);
			components.icon = (ImageView) convertView.findViewById(R.id.icon);
			components.name = (TextView) convertView.findViewById(R.id.title);
			components.info = (TextView) convertView.findViewById(R.id.info);

			// The tag holds the found child views, so a recycled row is rebound without lookups.
			convertView.setTag(components);
		} else {
			components = (Components) convertView.getTag();
		}

		// 绑定数据
		components.name.setText((String) data.get(position).get("name"));
		components.info.setText((String) data.get(position).get("info"));
		// The placeholder shows until the load completes. Disk caching is off, so an image that is
		// no longer in memory is fetched again.
		Glide.with(context).load(data.get(position).get("icon")).placeholder(R.drawable.dalvotor_cat)
				.diskCacheStrategy(DiskCacheStrategy.NONE).into(components.icon);
		return convertView;
	}

	/**
	 * 组件集合，对应列表项布局中的控件
	 *
	 */
	public final class Components {
		public ImageView icon;
		public TextView name;
		public TextView info;
	}
}
