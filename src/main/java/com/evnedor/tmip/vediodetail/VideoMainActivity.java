/*
 * Plays one media item and shows its details, comments and vote count, with vote, comment, share
 * and favourite actions. onCreate hosts two child activities in a LocalActivityManager, adds their
 * decor views to one container and lets the radio group toggle them. Then, when a network is
 * connected, it starts getDetail and getComments. Every server call runs on its own thread and
 * reports back through handler by message code, so all view changes happen on the UI thread.
 * showDetail sets videourl; until then sharing is refused and onPause writes no history.
 */
package com.evnedor.tmip.vediodetail;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.bofanglishi.HistoryDetailBeen;
import com.evnedor.tmip.bofanglishi.HistoryDetailDao;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.ShowJiFen;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频页：播放视频，下面是详情（VideoDetailActivity）和评论（VideoCommentActivity）两栏。
 * 离开时把看到的位置记入播放历史；从播放历史进入时从"Position"（毫秒）继续播放。
 * 标题栏上可以点赞（投票），下面可以评论、分享（加积分）和收藏。
 */
public class VideoMainActivity extends Activity {
	private String ID;
	private String Title;
	/**
	 * Null until showDetail runs; share and onPause both test it to tell whether the detail has
	 * loaded.
	 */
	private String videourl;
	/**
	 * Replaced by the detail's ImageUrl in showDetail, just before videourl is set.
	 */
	private String ImgUrl = "";
	private VideoView vv_video;
	private View detailView;
	private View commentView;
	private RadioButton rbtn_pinglun;
	private ListView lv_video_comment_content;
	private TextView tv_no_video_comment;
	private TextView txt_zancount;
	private List<Map<String, String>> commentData = new ArrayList<Map<String, String>>();
	private BaseAdapter commentAdapter;
	private PopupWindow popupWindow;
	private EditText et_edit_content;
	private SharedPreferences sp;
	private HistoryDetailDao hdd;
	/**
	 * Created on the UI thread so worker threads can post results here. Codes 1 and 2 are the
	 * detail result, 3 and 4 the comment list and count, 5 and 6 the outcome of posting a comment,
	 * 7 a ready-made toast text and 8 a successful vote.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				showDetail((Map<String, String>) msg.obj);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				commentData.clear();
				commentData.addAll((List<Map<String, String>>) msg.obj);
				commentAdapter.notifyDataSetChanged();
				// The no-comment label shows exactly when the new list is empty.
				tv_no_video_comment.setVisibility(commentData.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 4:
				rbtn_pinglun.setText("评论(" + msg.obj + ")");
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
				et_edit_content.setText("");
				popupWindow.dismiss();
				// Reloading after a successful post pulls the new comment and count from the
				// server.
				getComments();
				break;
			case 6:
				Toast.makeText(getApplicationContext(), "评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				txt_zancount.setText((String) msg.obj);
				View one = findViewById(R.id.zan_and_one);
				one.setVisibility(View.VISIBLE);
				// The count shown is the one the server returned, not a local increment; the extra
				// view is then made visible and animated.
				one.startAnimation(AnimationUtils.loadAnimation(VideoMainActivity.this, R.anim.zan_animation));
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_main);
		ID = getIntent().getStringExtra("ID");
		Title = getIntent().getStringExtra("Title");
		// In USERINFO an empty UserName means logged out, and "ID" holds the user ID sent with
		// comments.
		sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		hdd = new HistoryDetailDao(this);

		findViewById(R.id.iv_video_new_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vv_video = (VideoView) findViewById(R.id.vv_video);
		vv_video.setMediaController(new MediaController(this));

		RelativeLayout content = (RelativeLayout) findViewById(R.id.rl_video_details_content);
		LocalActivityManager manager = new LocalActivityManager(this, true);
		// dispatchCreate must run before startActivity; each child's decor view is then placed in
		// the container, with only the detail view visible at first.
		manager.dispatchCreate(savedInstanceState);
		detailView = manager.startActivity("detail", new Intent(this, VideoDetailActivity.class)).getDecorView();
		commentView = manager.startActivity("comment", new Intent(this, VideoCommentActivity.class)).getDecorView();
		commentView.setVisibility(View.GONE);
		content.addView(detailView);
		content.addView(commentView);

		// The comment list and empty label are looked up in the child activity's view tree, not in
		// this activity's layout.
		lv_video_comment_content = (ListView) commentView.findViewById(R.id.lv_video_comment_content);
		tv_no_video_comment = (TextView) commentView.findViewById(R.id.tv_no_video_comment);
		commentAdapter = new CommentAdapter();
		lv_video_comment_content.setAdapter(commentAdapter);

		rbtn_pinglun = (RadioButton) findViewById(R.id.rbtn_pinglun);
		((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each line compares against its own button, so checking rbtn_detail shows only
				// the detail and rbtn_pinglun only the comments.
				detailView.setVisibility(checkedId == R.id.rbtn_detail ? View.VISIBLE : View.GONE);
				commentView.setVisibility(checkedId == R.id.rbtn_pinglun ? View.VISIBLE : View.GONE);
			}
		});
		initPopup();
		findViewById(R.id.iv_video_pinglun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comment popup at the bottom centre of the window.
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		txt_zancount = (TextView) findViewById(R.id.txt_zancount);
		findViewById(R.id.ib_zan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voting needs a login; without one the user is only taken to LoginActivity.
				if (sp.getString("UserName", "").length() == 0) {
					startActivity(new Intent(VideoMainActivity.this, LoginActivity.class));
				} else {
					vote(sp.getString("UserName", ""));
				}
			}
		});
		findViewById(R.id.fx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing waits for the detail, since the link and image come from it.
				if (videourl == null) {
					Toast.makeText(getApplicationContext(), "正在获取数据，请稍后操作!", Toast.LENGTH_LONG).show();
				} else if (MyApplication.isInit) {
					share();
				} else {
					Toast.makeText(getApplicationContext(), "初始化百度社会化服务接口失败!", Toast.LENGTH_LONG).show();
				}
			}
		});
		findViewById(R.id.btn_sc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sp.getString("UserName", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请您先登录后再收藏！", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				} else {
					addFavourite(sp.getString("UserName", ""));
				}
			}
		});

		// Without a network neither request starts, so the loading bar stays and the comment list
		// stays empty.
		if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			getDetail();
			getComments();
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
		}
	}

	private void getDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=GetMediaInfo&mediaId=" + ID);
				try {
					// Only the first element of the reply array is read; a null reply, an empty
					// array or any of the seven keys missing throws and sends code 2.
					JSONObject json = new JSONArray(result).getJSONObject(0);
					Map<String, String> map = new HashMap<String, String>();
					for (String key : new String[] { "Name", "UploadDate", "chName", "Detail", "videourl", "ImageUrl", "digCount" }) {
						map.put(key, json.get(key).toString());
					}
					handler.obtainMessage(1, map).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void showDetail(Map<String, String> map) {
		((TextView) detailView.findViewById(R.id.tv_video_details_name)).setText(map.get("Name"));
		((TextView) detailView.findViewById(R.id.tv_video_details_date)).setText(map.get("UploadDate"));
		((TextView) detailView.findViewById(R.id.tv_video_details_type)).setText(map.get("chName"));
		((TextView) detailView.findViewById(R.id.tv_video_details_introduce)).setText(map.get("Detail"));
		// Stops the loading animation and swaps the loading bar for the detail content.
		detailView.findViewById(R.id.iv_loadingbar).clearAnimation();
		detailView.findViewById(R.id.ll_loadingbar).setVisibility(View.GONE);
		detailView.findViewById(R.id.sl_video_details_content).setVisibility(View.VISIBLE);
		txt_zancount.setText(map.get("digCount"));
		ImgUrl = map.get("ImageUrl");
		videourl = map.get("videourl");
		vv_video.setVideoURI(Uri.parse(videourl));
		// Position comes from the play history as milliseconds, e.g. "90000" seeks to 1:30 before
		// playback starts; without it playback starts at 0.
		String Position = getIntent().getStringExtra("Position");
		if (Position != null) {
			vv_video.seekTo(Integer.parseInt(Position));
		}
		vv_video.start();
	}

	/**
	 * 点赞：同投票页一样投一票（GetMediaSustain），成功后显示新的票数并播放"+1"
	 */
	private void vote(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONArray(NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=GetMediaSustain&mediaId="
							+ ID + "&username=" + username)).getJSONObject(0);
					String count = json.getString("Count");
					// ID "-1" or Count "-2" means the vote was refused; otherwise Count is the new
					// total, e.g. ID "5" with Count "12" shows 12 with the +1 animation.
					if (!json.getString("ID").equals("-1") && !count.equals("-2")) {
						handler.obtainMessage(8, count).sendToTarget();
					} else {
						// Count "-2" gets the ten-minute message, any other refusal the generic
						// one.
						handler.obtainMessage(7, count.equals("-2") ? "10分钟内不可再投此视频" : "投票失败").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(7, "投票失败").sendToTarget();
				}
			}
		}).start();
	}

	private void share() {
		FrontiaSocialShare socialShare = Frontia.getSocialShare();
		socialShare.setContext(this);
		socialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		FrontiaSocialShareContent content = new FrontiaSocialShareContent();
		// Built fresh on each share with the title, the video URL as link and the detail image.
		content.setTitle(Title);
		content.setLinkUrl(videourl);
		content.setImageUri(Uri.parse(ImgUrl));
		socialShare.show(getWindow().getDecorView(), content, FrontiaSocialShare.FrontiaTheme.DARK, new FrontiaSocialShareListener() {
			@Override
			public void onSuccess() {
				// Only a logged-in user gets ShowJiFen with code "11"; the success toast shows
				// either way.
				if (sp.getString("UserName", "").length() > 0) {
					new ShowJiFen(getApplicationContext(), "11", sp);
				}
				Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 收藏：加入用户的视频收藏（我的收藏里的 mymediapack）
	 */
	private void addFavourite(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONArray(NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=mediapackadd&forapp=1&UserName="
							+ username + "&ID=" + ID)).getJSONObject(0);
					// Success is judged only by the message field being the string "true"; every
					// outcome is reported through code 7.
					handler.obtainMessage(7, json.get("message").toString().equals("true") ? "收藏成功" : "收藏失败").sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(7, "收藏失败").sendToTarget();
				}
			}
		}).start();
	}

	private void getComments() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shared prefix for the list and count requests, which are sent in that order.
				String url = "http://app-server.example/Interface_MY22/IComment.ashx?type=";
				try {
					JSONArray jsonArray = new JSONArray(NetWorkTool.GetJsonStrByURL(url + "GetComment&rid=" + ID));
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						// An entry with ID "-1" ends the list, so a reply holding only such an
						// entry yields an empty list and shows the no-comment label.
						if (jsonObject.get("ID").toString().equals("-1")) {
							break;
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("Content", jsonObject.get("Content").toString());
						map.put("UserName", jsonObject.get("UserName").toString());
						map.put("AddTime", jsonObject.get("AddTime").toString());
						data.add(map);
					}
					// The list is posted before the count is fetched, so a failed count request
					// still leaves the new list shown and only the tab label unchanged.
					handler.obtainMessage(3, data).sendToTarget();
					// The count reply is a single JSON object, unlike the array replies elsewhere.
					JSONObject count = new JSONObject(NetWorkTool.GetJsonStrByURL(url + "GetCommentCount&rid=" + ID));
					handler.obtainMessage(4, count.get("Count").toString()).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initPopup() {
		View v = LayoutInflater.from(this).inflate(R.layout.pinglun_popupwindow, null);
		// Focusable so the EditText inside can take keyboard input.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		((TextView) v.findViewById(R.id.news_luntan_pinglun_shenfen)).setText("评 论");
		et_edit_content = (EditText) v.findViewById(R.id.et_edit_content);
		v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uname = sp.getString("UserName", "");
				// User ID and trimmed text are read on the UI thread before the worker starts; the
				// text is URL-encoded for the request, the user ID is sent as stored.
				final String userid = sp.getString("ID", "");
				final String text = et_edit_content.getText().toString().trim();
				if (uname.length() == 0) {
					Toast.makeText(getApplicationContext(), "请您先登录后再评论！", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				} else if (text.length() == 0) {
					Toast.makeText(getApplicationContext(), "请先输入内容！", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String result = NetWorkTool.GetJsonStrByURL("http://app-server.example/Interface_MY22/IComment.ashx?type=AddComment&Rid="
										+ ID + "&comment=" + URLEncoder.encode(text, "UTF-8") + "&userId=" + userid);
								// A reply whose ID is "-1" counts as failure (code 6); any other
								// ID as success (code 5).
								handler.sendEmptyMessage(new JSONObject(result).getString("ID").equals("-1") ? 6 : 5);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(6);
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 记入播放历史：看到的位置写成"mm:ss"，一小时以上写成"hh:mm:ss"
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// A history record is written only after the detail has loaded; earlier pauses write
		// nothing.
		if (videourl != null) {
			// Position is truncated to whole seconds: 125 s gives "02:05" and 3725 s gives
			// "01:02:05".
			int s = vv_video.getCurrentPosition() / 1000;
			HistoryDetailBeen been = new HistoryDetailBeen();
			been.setPackID(ID);
			been.setTitle(Title);
			been.setImgUrl(ImgUrl);
			if (s < 3600) {
				been.setTime(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
			} else {
				been.setTime(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
			}
			// hdd.add is called on every pause once loaded, so each pause hands a new record to
			// the DAO.
			hdd.add(been);
		}
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentData.size();
		}

		@Override
		public Object getItem(int position) {
			return commentData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and both text fields are rewritten, so no stale text
			// remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoMainActivity.this).inflate(R.layout.video_comment_item, null);
			}
			Map<String, String> map = commentData.get(position);
			((TextView) convertView.findViewById(R.id.tv_comment_item_date)).setText(DateUtil.formatDate(map.get("AddTime")));
			((TextView) convertView.findViewById(R.id.tv_comment_item_nickname_and_content)).setText(map.get("UserName") + "：" + map.get("Content"));
			return convertView;
		}
	}
}
