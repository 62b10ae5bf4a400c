package com.evnedor.tmip.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.tmip.R;

public class PinFenAct extends Activity {

	/**
	 * The logos and names are parallel arrays with seven entries each; index i in one matches
	 * index i in the other. getCount uses pic.length, so name must be at least as long.
	 */
	private int[] pic = { R.drawable.logo1, R.drawable.logo2, R.drawable.logo3,
			R.drawable.logo4, R.drawable.logo5, R.drawable.logo6,
			R.drawable.logo7 };
	private String[] name = { "91助手", "安卓市场", "机锋市场", "豌豆荚", "安智市场", "木蚂蚁","沃商店" };

	private GridView pf_gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpingfen);
		pf_gv = (GridView) findViewById(R.id.pf_gv);
		pf_gv.setAdapter(new LanmuAdapter());
		pf_gv.setOnItemClickListener(new MygrListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds each grid cell to one index of the pic and name arrays.
	 */
	private class LanmuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pic.length;
		}

		@Override
		public Object getItem(int position) {
			return pic[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new cell is inflated only when there is no recycled view. Its child views are
			// cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PinFenAct.this).inflate(
						R.layout.pinfen_lanm, null);
				viewHolder.tv_pf = (TextView) convertView
						.findViewById(R.id.tv_pf);
				viewHolder.ig_pf = (ImageView) convertView
						.findViewById(R.id.ig_pf);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_pf.setText(name[position]);
			// The logo is set as the ImageView background rather than its image content.
			viewHolder.ig_pf.setBackgroundDrawable(getResources().getDrawable(
					pic[position]));
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView tv_pf;
		private ImageView ig_pf;
	}

	/**
	 * Tapping an entry opens this app's page in a market.
	 */
	class MygrListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is ignored, so every cell launches the same intent for
			// getPackageName().
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}
	}
}
