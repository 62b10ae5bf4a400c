/*
 * List adapter that shows each channel's name in a row, in list order.
 */
package com.evnedor.tmip.shangchuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnedor.tmip.R;
import com.evnedor.tmip.bean.PD_bean;

import java.util.ArrayList;

/**
 * Rows of the channel popup: one channel name a row, in the order of the list.
 */
public class SP_fenleiAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PD_bean> list;

	public SP_fenleiAdapter(Context context, ArrayList<PD_bean> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the row's layout params without attaching the row
			// twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.zhufu_list_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
