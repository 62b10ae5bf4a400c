/*
 * Shows the saved playback history in a list, loaded from HistoryDetailDao into list_history,
 * which the adapter and every listener share. Tapping a row converts its saved time to
 * milliseconds and opens VideoMainActivity at that point. A long press deletes that entry after
 * confirmation, and the title-bar button clears everything. Each change updates the database first
 * and then the in-memory list, then notifies the adapter so the list redraws.
 */
package com.evnedor.tmip.bofanglishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.ArrayList;
import java.util.List;

public class BoFangHistoryActivity extends Activity {

	private ListView lv_history;
	private LayoutInflater inflater;

	private Button bt_delatelishi;
	private ImageButton titlebar_back;
	private Button titlebar_delete;
	private TextView titlebar_title;

	private List<HistoryDetailBeen> list_history;
	private HistoryDetailBeen history_been;
	private BaseAdapter myAdapter;

	private RemoteImgGetAndSave RIGAS;
	private HistoryDetailDao hdd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bofanglishi);

		titlebar_back = (ImageButton) findViewById(R.id.titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_delete = (Button) findViewById(R.id.titlebar_other);
		// The title bar's extra button is made visible here and serves as the clear-all control.
		titlebar_delete.setVisibility(View.VISIBLE);

		lv_history = (ListView) findViewById(R.id.listview_bofanglishi);
		
		titlebar_title.setText("播放历史");
		hdd = new HistoryDetailDao(this);
		list_history = new ArrayList<HistoryDetailBeen>();
		list_history = hdd.getAll();
		
		RIGAS = new RemoteImgGetAndSave(this);

		myAdapter = new myAdapter();
		lv_history.setAdapter(myAdapter);
		lv_history.setOnItemClickListener(new myOnItemClickListener());
		lv_history.setOnItemLongClickListener(new myOnItemLongClickListener());
		
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		titlebar_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no records, a toast is shown instead of the confirmation dialog.
				if (list_history.isEmpty()) {
					Toast.makeText(getApplicationContext(), "播放记录为空", Toast.LENGTH_LONG).show();
				} else {
					Dialog ad = new AlertDialog.Builder(BoFangHistoryActivity.this)
					.setTitle("清空记录")
					.setMessage("确定要清空所有历史记录？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Rows are removed from the database first, then the list the adapter
							// reads is emptied, so the notify calls redraw an empty view.
							hdd.DeleteAll();
							list_history.clear();
							myAdapter.notifyDataSetChanged();
							myAdapter.notifyDataSetInvalidated();
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					ad.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list_history != null) {
			list_history.clear();
		}
	}

	private class ViewHolder {
		ImageView image;
		TextView tv_title;
		TextView tv_time;
	}

	/**
	 * Every method reads the list_history field at call time, so the reassignment after a single
	 * delete is picked up on the next notify.
	 */
	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_history.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so child lookups happen only
			// when a row is first inflated.
			if (convertView == null) {
				inflater = LayoutInflater.from(BoFangHistoryActivity.this);
				convertView = inflater.inflate(R.layout.bofanglishi_item,null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.bofanglishi_imageView);
				holder.tv_title = (TextView) convertView.findViewById(R.id.bofanglishi_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.bofanglishi_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_title.setText(list_history.get(position).Title);
			holder.tv_time.setText("观看至"+ list_history.get(position).Time);

			String imgUrl = list_history.get(position).ImgUrl;
			
			if (imgUrl != null && !imgUrl.equals("")) {
				// a reused row drops the picture it showed until this one arrives
				holder.image.setBackgroundDrawable(null);
				RIGAS.DisplayImages(imgUrl, holder.image);
				
			} else {
				// Rows without an image URL get the local placeholder drawable, stretched to fill
				// the view.
				holder.image.setBackgroundResource(R.drawable.ls);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY); 
			}
			return convertView;
		}
		
	}
	
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The saved time is split on colons: "05:30" gives 5*60000 + 30*1000 = 330000 ms, and
			// "1:02:03" gives 3600000 + 120000 + 3000 = 3723000 ms. Any other number of fields
			// leaves 0, so playback starts from the beginning.
			String Time = list_history.get(position).getTime();
			String[] temp = Time.split(":");
			int militimes = 0;
			if(temp.length == 2){
				militimes = (Integer.parseInt(temp[0]) * 60 * 1000) + Integer.parseInt(temp[1]) * 1000;
			}else if(temp.length == 3){
				militimes = (Integer.parseInt(temp[0]) * 60 * 60 * 1000) + (Integer.parseInt(temp[1]) * 60 * 1000) + Integer.parseInt(temp[2]) * 1000;
			}
			
			
			String PackID = list_history.get(position).getPackID();
			String title = list_history.get(position).getTitle();
			Intent intent = new Intent(BoFangHistoryActivity.this, VideoMainActivity.class);
			intent.putExtra("ID", PackID);
			intent.putExtra("Title", title);
			// The position is passed as the millisecond count in string form, not as an int extra.
			intent.putExtra("Position", militimes + "");
			startActivity(intent);
		}
	}
	
	private class myOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Dialog ad = new AlertDialog.Builder(BoFangHistoryActivity.this)
			.setTitle("删除") 
			.setMessage("确定要删除该记录？")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The PackID is read before the list is reloaded, while position still points
					// at the pressed row.
					String PackID = list_history.get(position).getPackID();
					hdd.DelateById(PackID);
					// The list is reloaded from the database rather than removing one index,
					// because DelateById removes every row with that PackID.
					list_history = hdd.getAll();
					myAdapter.notifyDataSetChanged();
					myAdapter.notifyDataSetInvalidated();
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			ad.show();  
			// Returning true consumes the long press, so the click listener does not also open the
			// video.
			return true;
		}
		
	}
}
