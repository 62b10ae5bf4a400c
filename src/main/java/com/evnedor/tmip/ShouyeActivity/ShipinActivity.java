/*
 * Shows a grid of four fixed video entries, each with a title and an episode line, under a custom
 * title bar whose back area closes the screen. onCreate builds the entries as maps keyed "title"
 * and "content", looks up the views through initView, and hands the same list to GridAdapter.
 * GridAdapter reuses row views through GHolder tags.
 */
package com.evnedor.tmip.ShouyeActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.tmip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频
 */
public class ShipinActivity extends Activity {

	private List<Map<String, Object>> mData;
	private RelativeLayout rl_titlebar_back;
	private TextView titlebar_title;
	/**
	 * Holds the "chid" extra from the starting Intent, or null when the Intent lacks it.
	 */
	private String chid;
	private GridAdapter adapter;
	private GridView gv_shipin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView and set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shipin);
		// 1、设置自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_command_title);
		chid = getIntent().getStringExtra("chid");
		mData = new ArrayList<Map<String, Object>>();
		// Each map must hold both "title" and "content", because getView calls toString on both
		// values.
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("title", "第一个视频");
		a.put("content", "第一集");
		Map<String, Object> b = new HashMap<String, Object>();
		b.put("title", "第二个视频");
		b.put("content", "第二集");
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("title", "第三个视频");
		c.put("content", "第三集");
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("title", "第四个视频");
		d.put("content", "第四集");
		mData.add(a);
		mData.add(b);
		mData.add(c);
		mData.add(d);
		// 2、初始化控件
		initView();
		// 添加点击事件
		rl_titlebar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The cast holds because mData was created as an ArrayList above.
		adapter = new GridAdapter(ShipinActivity.this, (ArrayList<Map<String, Object>>) mData);
		gv_shipin.setAdapter(adapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("视频");
		gv_shipin = (GridView) findViewById(R.id.gv_shipin);
	}

	/**
	 * 九宫格
	 */
	class GridAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's mData, not a copy made by this adapter.
		 */
		private ArrayList<Map<String, Object>> mData;
		private Context context;
		private LayoutInflater mInflater;

		public GridAdapter(Context context, ArrayList<Map<String, Object>> mData) {
			this.context = context;
			this.mData = mData;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and item ids are 0; rows are read from mData by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GHolder gridViewHolder;
			// Inflates only when no view is being recycled. The GHolder tag lets reused views skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_shipin_item, null);
				gridViewHolder = new GHolder();
				gridViewHolder.iv_shipin_item = (RelativeLayout) convertView.findViewById(R.id.iv_shipin_item);
				gridViewHolder.tv_shipin_item_title = (TextView) convertView.findViewById(R.id.tv_shipin_item_title);
				gridViewHolder.tv_shipin_item_content = (TextView) convertView.findViewById(R.id.tv_shipin_item_content);
				convertView.setTag(gridViewHolder);
			} else {
				gridViewHolder = (GHolder) convertView.getTag();
			}
			gridViewHolder.tv_shipin_item_title.setText(mData.get(position).get("title").toString());
			gridViewHolder.tv_shipin_item_content.setText(mData.get(position).get("content").toString());

			return convertView;
		}
	}

	/**
	 * Holder
	 */
	static class GHolder {
		/**
		 * Cached child views of one grid cell.
		 */
		private RelativeLayout iv_shipin_item;
		private TextView tv_shipin_item_title;
		private TextView tv_shipin_item_content;
	}
}
