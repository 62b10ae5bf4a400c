/*
 * Grid adapter over a list of maps. Each cell shows Name as text and loads ImageUrl through
 * RemoteImgGetAndSave, or shows a placeholder when no URL is given.
 */
package com.evnedor.tmip.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;

import java.util.List;
import java.util.Map;

/**
 * 频道格子：每格一张图和名称（Name、ImageUrl），频道列表和频道视频共用
 */
public class PinDaoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * DisplayImages draws into the view's background, not its image.
	 */
	private RemoteImgGetAndSave RIB;

	public PinDaoAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		RIB = new RemoteImgGetAndSave(context);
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
		// Views are inflated only when none is recycled. The children are looked up again on every
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pindao_layout, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		Map<String, Object> map = list.get(position);
		// String.valueOf shows "null" instead of throwing when Name is missing.
		title.setText(String.valueOf(map.get("Name")));
		Object url = map.get("ImageUrl");
		// A null or empty URL skips loading and sets the pindao_iv placeholder as the image.
		if (url != null && !"".equals(url.toString())) {
			RIB.DisplayImages(url.toString(), img);
		} else {
			img.setImageResource(R.drawable.pindao_iv);
		}
		return convertView;
	}
}
