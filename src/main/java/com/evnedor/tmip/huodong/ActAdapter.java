/*
 * Fills each row of a list with one image per ActBean. getView reuses recycled rows through a
 * holder kept in the view tag, sizes the image from ActMainActivity's static width and height, and
 * passes the small picture URL to RemoteImgGetAndSave, which shows it in the row.
 */
package com.evnedor.tmip.huodong;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;

import java.util.ArrayList;

public class ActAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy; getCount reads its size on each call, so it must stay
	 * non-null.
	 */
	private ArrayList<ActBean> detailbean;
	private RemoteImgGetAndSave riga;
	private Context context;
	
	public ActAdapter(Context context, ArrayList<ActBean> detailbean) {
		this.mInflater = LayoutInflater.from(context);
		this.detailbean = detailbean;
		this.context = context;
		riga = new RemoteImgGetAndSave(context);
	}

	@Override
	public int getCount() {
		return detailbean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActViewHold hold = null;
		if (convertView == null) {
			hold = new ActViewHold();
			convertView = mInflater.inflate(R.layout.activity_act_item, null);
			hold.iv_act_item = (ImageView)convertView.findViewById(R.id.iv_act_item);
			// Stored so recycled rows skip the lookups.
			convertView.setTag(hold);
		} else {
			hold = (ActViewHold) convertView.getTag();
		}
		// A width of 1080 gives a 1080 by 600 image, since height is width/1.8.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ActMainActivity.width, ActMainActivity.height);
		hold.iv_act_item.setLayoutParams(layout);
		
		
		String img = detailbean.get(position).getSmallPicUrl();
		if(img!=null)
		{
			try {
				riga.DisplayImages(img, hold.iv_act_item);
			} catch (Exception e) {
				Drawable d = context.getResources().getDrawable(R.drawable.hd_bg);
				hold.iv_act_item.setBackgroundDrawable(d);
			}
		}
		
		return convertView;
	}	
}
