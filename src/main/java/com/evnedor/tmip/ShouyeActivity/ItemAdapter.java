/*
 * Fills grid cells from a list of maps. Each cell shows the Name and digCount texts and a picture
 * loaded from ImageUrl. Cells reuse inflated views through a ViewHolder tag. Pictures go through
 * NormalImgLoader into the shared remote-image cache.
 */
package com.evnedor.tmip.ShouyeActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.NormalImgLoader;

import java.util.List;
import java.util.Map;

/**
 * 首页一个栏目的视频格子：图片、顶数、名称
 */
public class ItemAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * One loader per adapter. It forwards to the shared static cache, so adapters share loaded
	 * pictures.
	 */
	private NormalImgLoader nil;

	public ItemAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		nil = new NormalImgLoader(context);
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell inflates the layout once and caches its three child views in the tag. A
		// recycled cell only reads the tag back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shouye_gridview_item_layout, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.shouye_item_iv);
			holder.scole = (TextView) convertView
					.findViewById(R.id.shouye_item_scole);
			holder.name = (TextView) convertView
					.findViewById(R.id.shouye_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Each map must hold non-null Name, digCount and ImageUrl, because toString is called on
		// them.
		holder.name.setText(map.get("Name").toString());
		holder.scole.setText(map.get("digCount").toString());
		// The placeholder clears a recycled cell's old picture. The loader replaces it at once if
		// the picture is cached, or later once it is downloaded.
		holder.iv.setImageResource(R.drawable.ls);
		// The loader remembers the latest URL per ImageView, so a slow download for this cell's
		// previous row does not overwrite it.
		nil.asyncloadImage(holder.iv, map.get("ImageUrl").toString());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView scole;
		TextView name;
	}
}
