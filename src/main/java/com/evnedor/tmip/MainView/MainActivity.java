/*
 * Hosts five content activities as swipeable pages and a left sliding menu around them, and checks
 * once per launch whether a newer app version exists. Each page is an activity started through a
 * LocalActivityManager, and its window's decor view is shown as a ViewPager page. The bottom tabs
 * and page swipes both change the page and repaint the tab images, so only the current tab shows
 * its pressed image. The menu header is refilled from the USERINFO preferences on every resume,
 * and several menu entries open the login screen when no UserName is stored. When the network
 * check passes, a background task fetches a pipe-separated version reply, stores its parts in
 * static fields, and may show an update dialog.
 */
package com.evnedor.tmip.MainView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.dao.SearchHistoryDAO;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.ShouyeActivity.ShouYe_Activity;
import com.evnedor.tmip.bofanglishi.BoFangHistoryActivity;
import com.evnedor.tmip.huodong.ActMainActivity;
import com.evnedor.tmip.jifen.JiFenBrowser_Activity;
import com.evnedor.tmip.myself.HeadPortraitFileUtil;
import com.evnedor.tmip.myself.MySelfCenterActivity;
import com.evnedor.tmip.myself.StringUtil;
import com.evnedor.tmip.photoutil.CircularImage;
import com.evnedor.tmip.photoutil.NormalImgLoader;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.pindao.PinDao_Activity;
import com.evnedor.tmip.redian.ReDianActivity;
import com.evnedor.tmip.setting.SettingActivity;
import com.evnedor.tmip.shoucang.SCMain;
import com.evnedor.tmip.shouye.view.XListView;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.soft.UpdateService;
import com.evnedor.tmip.toupiao.TouPiaoZhuanJi_Activity;
import com.evnedor.tmip.tuwen.TuWenActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.PullToRefreshView;
import com.evnedor.upload.UploadMain;
import com.evnedor.upload.Upload_file;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * One onClick method serves all five tab containers and the menu header, telling them apart by
 * view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static ArrayList<Fragment> fragmentsList;
	/**
	 * Public and static, so the pager can be reached without a reference to this activity; it
	 * always holds the pager of the most recently created instance.
	 */
	public static ViewPager viewpager;
	/**
	 * Its touch mode is switched on every page change, so it must be built before the page
	 * listener can fire.
	 */
	public static SlidingMenu menu;
	private LayoutInflater inflater;
	/**
	 * Owns the five embedded page activities; the dispatch calls in the lifecycle methods keep
	 * them in step with this window.
	 */
	private LocalActivityManager manager;
	/**
	 * sp is the USERINFO store read by the header and the menu; sharedPreferences is reloaded from
	 * the same file in onClick.
	 */
	private SharedPreferences sp, sharedPreferences;
	/**
	 * Tab images: the current page's tab gets its pressed drawable and the other four get their
	 * normal one.
	 */
	public static ImageView button_shouye, button_pingdao, button_redian,
			button_huodong, button_tuwen;
	private RelativeLayout rl_button_first, rl_button_second, rl_button_third,
			rl_button_forth, rl_button_fifth;
	private HeadPortraitFileUtil hpf;
	private RemoteImgGetAndSave RIGAS;
	private NormalImgLoader NIL;
	private SearchHistoryDAO searchHistoryDAO;
	private MyApplication myApplication;
	/**
	 * Raw server reply; the background task writes it, and onPostExecute parses it again on the
	 * main thread.
	 */
	private String reString = "";
	/**
	 * Server version string, later read by checkVersion; when the fetch fails it is set to the
	 * local version, so no update dialog appears.
	 */
	public static String serverVersion = "1.0.0";
	/**
	 * Third field of the reply; the value "0" selects the dialog with a fixed message that clears
	 * USERINFO on update, and any other value selects the dialog that shows updateinfo and closes
	 * this window.
	 */
	public static String updatenum = "";
	public static String downURL;
	public static String updateinfo = "";
	/**
	 * While true, selecting the first page re-initialises the header of its list.
	 */
	public static boolean isShouye_Refresh = true;
	private String username;
	/**
	 * The menu takes 79 percent of this width, e.g. 1080 px gives (int) 853.2 = 853 px.
	 */
	int screenWidth;

	private RelativeLayout menu_head;
	private TextView banben;
	private TextView money_count;
	private ImageView money;
	private CircularImage menu_portrait;
	private TextView txt_nick, renwucount;
	private ListView menu_list;
	/**
	 * Parallel to imagenames: index i gives the icon and label of menu row i, so both arrays must
	 * keep the same length and order.
	 */
	private int[] imageResources = { R.drawable.menu_myshoucang,
			R.drawable.menu_guankanjilu, R.drawable.menu_toupiao,
			R.drawable.menu_shangchuan, R.drawable.menu_myshipin,
			R.drawable.menu_jifenrenwu, R.drawable.menu_shezhi };
	private String imagenames[] = { "我的收藏", "观看记录", "投票", "上传视频", "我的视频",
			"积分任务", "设置" };

	/**
	 * The order matters: the manager must be created before getView starts pages, the list must be
	 * filled before the adapter is set, and the menu layout must be set before initMenuWidget
	 * looks up its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Not single mode: the five pages are shown side by side, so all of them follow this window.
		manager = new LocalActivityManager(this, false);
		// Must run before the first manager.startActivity call in getView.
		manager.dispatchCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 获取屏幕宽度
		// Created here but configured further down; the page listener only uses it after onCreate
		// returns.
		menu = new SlidingMenu(this);
		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		username = sp.getString("UserName", "");
		/* 获取控件 */
		viewpager = (ViewPager) findViewById(R.id.viewpager_main);
		// The list index is the page index, and onPageSelected casts each page's views by this
		// index.
		list = new ArrayList<View>();
		/* 组装数据 */
		Intent first = new Intent(getApplicationContext(), ShouYe_Activity.class);
		// The strings "A" to "E" are the keys under which the manager tracks each embedded
		// activity.
		list.add(getView("A", first));
		Intent second = new Intent(getApplicationContext(),
				PinDao_Activity.class);
		list.add(getView("B", second));
		Intent third = new Intent(getApplicationContext(),
				ReDianActivity.class);
		list.add(getView("C", third));
		Intent forth = new Intent(getApplicationContext(),
				ActMainActivity.class);
		list.add(getView("D", forth));
		Intent fifth = new Intent(getApplicationContext(),
				TuWenActivity.class);
		list.add(getView("E", fifth));
		MyAdapter adapter = new MyAdapter();
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		inflater.inflate(R.layout.main_activity, null);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		/* 初始化imageview */
		button_shouye = (ImageView) findViewById(R.id.button_first);
		button_pingdao = (ImageView) findViewById(R.id.button_second);
		button_redian = (ImageView) findViewById(R.id.button_third);
		button_huodong = (ImageView) findViewById(R.id.button_forth);
		button_tuwen = (ImageView) findViewById(R.id.button_fifth);
		// Matches the start page 0 set just above.
		button_shouye.setBackgroundResource(R.drawable.shouye_btn_pressed);
		// 初始化relative
		rl_button_first = (RelativeLayout) findViewById(R.id.rl_button_first);
		rl_button_second = (RelativeLayout) findViewById(R.id.rl_button_second);
		rl_button_third = (RelativeLayout) findViewById(R.id.rl_button_third);
		rl_button_forth = (RelativeLayout) findViewById(R.id.rl_button_forth);
		rl_button_fifth = (RelativeLayout) findViewById(R.id.rl_button_fifth);
		rl_button_first.setOnClickListener(this);
		rl_button_second.setOnClickListener(this);
		rl_button_third.setOnClickListener(this);
		rl_button_forth.setOnClickListener(this);
		rl_button_fifth.setOnClickListener(this);
		// The pager keeps one page on each side attached; since the adapter hands back the same
		// stored views, this never restarts the embedded activities.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("slide", "onPageSelected+agr0=" + position);
				XListView xlist;
				PullToRefreshView prv;
				com.evnedor.tmip.listview.XListView mListView;
				switch (position) {
				case 0:
					if (isShouye_Refresh == true) {
						// These ids must exist in the embedded activity's layout; otherwise
						// findViewById returns null and the call that follows throws.
						xlist = (XListView) list.get(0).findViewById(
								R.id.shouye_listview);
						xlist.initHEAD();
					}
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					button_shouye
							.setBackgroundResource(R.drawable.shouye_btn_pressed);
					button_pingdao
							.setBackgroundResource(R.drawable.pindao_btn_bg);
					button_redian
							.setBackgroundResource(R.drawable.redian_btn_bg);
					button_huodong
							.setBackgroundResource(R.drawable.huodong_btn_bg);
					button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
					break;
				case 1:
					// The second page is a pull-to-refresh layout rather than a list, so its
					// header is reset through ChangeHead.
					prv = (PullToRefreshView) list.get(1).findViewById(
							R.id.pull_linear);
					prv.ChangeHead();
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					button_shouye
							.setBackgroundResource(R.drawable.shouye_btn_bg);
					button_pingdao
							.setBackgroundResource(R.drawable.pingdao_pressed);
					button_redian
							.setBackgroundResource(R.drawable.redian_btn_bg);
					button_huodong
							.setBackgroundResource(R.drawable.huodong_btn_bg);
					button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
					break;
				case 2:
					// Fully qualified because a different XListView class is imported under the
					// same simple name.
					mListView = (com.evnedor.tmip.listview.XListView) list
							.get(2).findViewById(R.id.xlistview);
					mListView.initHEAD();
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					button_shouye
							.setBackgroundResource(R.drawable.shouye_btn_bg);
					button_pingdao
							.setBackgroundResource(R.drawable.pindao_btn_bg);
					button_redian
							.setBackgroundResource(R.drawable.redian_btn_pressed);
					button_huodong
							.setBackgroundResource(R.drawable.huodong_btn_bg);
					button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
					break;
				case 3:
					mListView = (com.evnedor.tmip.listview.XListView) list
							.get(3).findViewById(R.id.list_act);
					mListView.initHEAD();
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					button_shouye
							.setBackgroundResource(R.drawable.shouye_btn_bg);
					button_pingdao
							.setBackgroundResource(R.drawable.pindao_btn_bg);
					button_redian
							.setBackgroundResource(R.drawable.redian_btn_bg);
					button_huodong
							.setBackgroundResource(R.drawable.huodong_btn_pressed);
					button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);

					break;
				case 4:
					mListView = (com.evnedor.tmip.listview.XListView) list
							.get(4).findViewById(R.id.lv_command);
					mListView.initHEAD();
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					button_shouye
							.setBackgroundResource(R.drawable.shouye_btn_bg);
					button_pingdao
							.setBackgroundResource(R.drawable.pindao_btn_bg);
					button_redian
							.setBackgroundResource(R.drawable.redian_btn_bg);
					button_huodong
							.setBackgroundResource(R.drawable.huodong_btn_bg);
					button_tuwen
							.setBackgroundResource(R.drawable.tuwen_btn_pressed);

					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// configure the SlidingMenu
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A fixed fraction of the screen width; see screenWidth for a worked value.
		menu.setBehindWidth((int) (screenWidth * 0.79));
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT slides only the content area, not the whole window.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		// Has to follow setMenu, because the menu list and the version label are found in the menu
		// layout through findViewById.
		initMenuWidget();
		searchHistoryDAO = new SearchHistoryDAO(this);

		// The update check runs only when this network check passes; without a network,
		// serverVersion keeps its default and no dialog is shown.
		if (NetWorkTool.checkNetType(this)) {
			myApplication = (MyApplication) getApplication();
			LoadAsyncTask laAsyncTask = new LoadAsyncTask(
					getApplicationContext());
			laAsyncTask.execute(100);
		}

	}

	/**
	 * Pages are the prebuilt decor views in list. instantiateItem attaches the view itself and
	 * returns it as the page key, which is why isViewFromObject can compare by identity.
	 */
	public class MyAdapter extends PagerAdapter {
		/** 获得当前界面数 */
		@Override
		public int getCount() {
			return list.size();
		}

		/** 判断是否由对象生成界面 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/** 销毁position位置的界面 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// The adapter saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Filled in onCreate and shared by the adapter and the page listener.
	 */
	ArrayList<View> list;

	/*
	 * 判断版本: the versions are compared part by part as numbers, a missing part counting as 0;
	 * a server version that is not numbers and dots is no newer one.
	 */
	public static boolean isNewerVersion(String localVersion,
			String serverVersion) {
		boolean isNewer = false;
		String[] localParts = localVersion.split("\\.");
		String[] serverParts = serverVersion.trim().split("\\.");
		try {
			for (int i = 0; i < serverParts.length; i++) {
				int localPart = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
				int serverPart = Integer.parseInt(serverParts[i]);
				if (localPart != serverPart) {
					isNewer = localPart < serverPart;
					break;
				}
			}
		} catch (NumberFormatException e) {
			isNewer = false;
		}
		return isNewer;
	}

	// 版本升级
	public void checkVersion() {
		// Builds dialogs, so it must run on the main thread; onPostExecute calls it there.
		if (isNewerVersion(MyApplication.localVersion, serverVersion)) {
			if (updatenum.equalsIgnoreCase("0")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MainActivity.this);
				alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用")

				.setCancelable(false)
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent updateIntent = new Intent(
												MainActivity.this,
												UpdateService.class);
										updateIntent
												.putExtra(
														"app_name",
														MainActivity.this
																.getResources()
																.getString(
																		R.string.app_name));
										// Starts the download service with the app name, then
										// removes every key in USERINFO, including UserName,
										// nickname and score.
										startService(updateIntent);
										SharedPreferences preferences = getSharedPreferences(
												"USERINFO",
												MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.clear();
										editor.commit();
									}

								})
						.setNegativeButton("取消	",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});
				alert.create().show();
			} else {
				// The other path shows the server's updateinfo text, and on update it starts the
				// same service and closes this window.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MainActivity.this);
				alert.setTitle("软件升级")
						.setCancelable(false)
						.setMessage(updateinfo)

						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent updateIntent = new Intent(
												MainActivity.this,
												UpdateService.class);
										updateIntent
												.putExtra(
														"app_name",
														MainActivity.this
																.getResources()
																.getString(
																		R.string.app_name));
										startService(updateIntent);
										finish();
									}

								})
						.setNegativeButton("取消	",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});
				alert.create().show();
			}

		}
	}

	/**
	 * Rereads the preferences on every resume, so the header shows whatever values are stored when
	 * this window comes back.
	 */
	protected void onResume() {
		super.onResume();
		// The pages hosted by manager resume, pause and end with this window.
		manager.dispatchResume();
		// ************此处加上友盟统计代码
		MobclickAgent.onResume(this);
		String strrenwu = sp.getString("NoCompleted", "");
		String strjf = sp.getString("Score", "");
		String nickname = sp.getString("NickName", "");
		if (nickname != null && !nickname.equals("")) {
			txt_nick.setText(nickname);
		} else {
			txt_nick.setText("点击设置昵称");
		}
		String userIcon = sp.getString("UserIcon", "");
		hpf = new HeadPortraitFileUtil(MainActivity.this);
		if (userIcon != null && !userIcon.equals("")) {

			// A cached portrait file is looked up by the icon's name; with no file, the image is
			// loaded from the network, or a toast is shown when the network status check fails.
			String path = hpf
					.getRealPath(StringUtil.getIconName(userIcon));
			if (path != null) {
				Bitmap bm = BitmapFactory.decodeFile(path);
				menu_portrait.setImageBitmap(bm);
			} else {
				if(NetWorkTool.checkNetWorkStatus(MainActivity.this)){
				NIL.asyncloadImage(menu_portrait, userIcon);
			}else{
				// The handler ignores the message's what value, and any message shows the same
				// toast.
				handler.sendEmptyMessage(555);
			}
		}

		} else {
			menu_portrait.setImageResource(R.drawable.menu_head);
		}
		// An empty score hides both the score text and its icon.
		if (strjf.equals(""))
		{
			money_count.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
		}
		else
		{
			money_count.setVisibility(View.VISIBLE);
			money.setVisibility(View.VISIBLE);
			money_count.setText(strjf);
		}
		if(strrenwu.equals("")){
			renwucount.setVisibility(View.GONE);
		}else{
			renwucount.setVisibility(View.VISIBLE);
			// The first two characters are coloured: a count of "3" gives "3个任务未完成" with "3个"
			// coloured, and "12" colours just "12". The suffix makes the text always at least two
			// characters long, so the span end stays in range.
			SpannableString ss = new SpannableString(strrenwu+"个任务未完成");
			ss.setSpan(new ForegroundColorSpan(Color.rgb(218,136,24)), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			renwucount.setText(ss);
		}
		banben.setText("天脉i拍"+MyApplication.localVersion);
	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there, where a Toast may be shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_LONG).show();
		};
	};
	
	/**
	 * Inflates the header view and adds it to the menu list, which shifts the item positions by
	 * one: position 0 is the header, and positions 1 to 7 map to imagenames 0 to 6. Header clicks
	 * are handled by onClick through menu_head.
	 */
	private void initMenuWidget() {
		NIL = new NormalImgLoader(this);
		menu_list = (ListView) findViewById(R.id.menu_list);
		inflater = LayoutInflater.from(getApplicationContext());
		View head = inflater.inflate(R.layout.menu_head_layout, null);
		menu_head = (RelativeLayout) head.findViewById(R.id.menu_head);
		menu_head.setOnClickListener(this);
		menu_portrait = (CircularImage) head.findViewById(R.id.menu_portrait);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.menu_head);
		menu_portrait.setImageBitmap(bm);
		txt_nick = (TextView) head.findViewById(R.id.txt_nick);
		renwucount = (TextView) head.findViewById(R.id.renwu);
		money_count = (TextView) head.findViewById(R.id.money_count);
		money = (ImageView) head.findViewById(R.id.money);
		// Added before setAdapter, which older platform ListView versions require.
		menu_list.addHeaderView(head);
		menu_list.setAdapter(new MylistAdapter());
		banben = (TextView) findViewById(R.id.banben);
		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Entries 1, 4, 5 and 6 open the login screen when no UserName is stored, and
				// entries 2, 3 and 7 open their screen directly. Position 0 is the header and
				// falls to default here.
				switch (position) {

				// 跳转到收藏
				case 1:
					// Read again on every tap, so a login that happened after onCreate is seen.
					username = sp.getString("UserName", "");
					if (username == null || username.equals("")) {
						Intent loginIntent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent1 = new Intent(getApplicationContext(),
								SCMain.class);
						startActivity(intent1);

					}

					break;
				// 跳转到观看记录
				case 2:
					Intent intent2 = new Intent(getApplicationContext(),
							BoFangHistoryActivity.class);
					startActivity(intent2);
					break;
				// 跳转到投票专辑
				case 3:
					Intent intent3 = new Intent(getApplicationContext(),
							TouPiaoZhuanJi_Activity.class);
					startActivity(intent3);
					break;
				// 跳转到上传视频
				case 4:
					username = sp.getString("UserName", "");
					if (username == null || username.equals("")) {
						Intent loginIntent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent4 = new Intent(getApplicationContext(),
								Upload_file.class);
						startActivity(intent4);
					}
					break;
				// 跳转到我的视频

				case 5:
					username = sp.getString("UserName", "");
					if (username == null || username.equals("")) {
						Intent loginIntent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(loginIntent);
					} else {
					  Intent intent5 = new Intent(
								getApplicationContext(),
								UploadMain.class);
						startActivity(intent5);
				
					}
					break;
				// 跳转到积分任务
				case 6:
					username = sp.getString("UserName", "");
					if (username == null || username.equals("")) {
						Intent loginIntent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent6 = new Intent(getApplicationContext(),
								JiFenBrowser_Activity.class);
						startActivity(intent6);
					}
					break;
				case 7:
					Intent intent7 = new Intent(getApplicationContext(),
							SettingActivity.class);
					startActivity(intent7);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Starts the page activity under the given key in the manager and returns its window's decor
	 * view, which becomes the pager page.
	 */
	private View getView(String id, Intent intent) {
		// manager为LocalActivityManager
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * A tab click sets the page and repaints the tabs; when the page actually changes, the pager
	 * also calls onPageSelected, which repaints them again and resets that page's list header.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_button_first:
			viewpager.setCurrentItem(0);
			button_shouye.setBackgroundResource(R.drawable.shouye_btn_pressed);
			button_pingdao.setBackgroundResource(R.drawable.pindao_btn_bg);
			button_redian.setBackgroundResource(R.drawable.redian_btn_bg);
			button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
			button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
			break;
		case R.id.rl_button_second:
			viewpager.setCurrentItem(1);
			button_shouye.setBackgroundResource(R.drawable.shouye_btn_bg);
			button_pingdao.setBackgroundResource(R.drawable.pingdao_pressed);
			button_redian.setBackgroundResource(R.drawable.redian_btn_bg);
			button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
			button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
			break;
		case R.id.rl_button_third:
			viewpager.setCurrentItem(2);
			button_shouye.setBackgroundResource(R.drawable.shouye_btn_bg);
			button_pingdao.setBackgroundResource(R.drawable.pindao_btn_bg);
			button_redian.setBackgroundResource(R.drawable.redian_btn_pressed);
			button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
			button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
			break;
		case R.id.rl_button_forth:
			viewpager.setCurrentItem(3);
			button_shouye.setBackgroundResource(R.drawable.shouye_btn_bg);
			button_pingdao.setBackgroundResource(R.drawable.pindao_btn_bg);
			button_redian.setBackgroundResource(R.drawable.redian_btn_bg);
			button_huodong.setBackgroundResource(R.drawable.huodong_btn_pressed);
			button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
			break;
		case R.id.rl_button_fifth:
			viewpager.setCurrentItem(4);
			button_shouye.setBackgroundResource(R.drawable.shouye_btn_bg);
			button_pingdao.setBackgroundResource(R.drawable.pindao_btn_bg);
			button_redian.setBackgroundResource(R.drawable.redian_btn_bg);
			button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
			button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_pressed);
			break;
		// Opens the login screen or the profile screen, depending on whether a UserName is stored.
		case R.id.menu_head:
			sharedPreferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
			String username = sharedPreferences.getString("UserName", "");
			if (username == null || username.equals("")) {
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						MySelfCenterActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Same effect as tapping the first tab: home page selected and only its tab pressed.
	 */
	public void TurnBack() {
		viewpager.setCurrentItem(0);
		button_shouye.setBackgroundResource(R.drawable.shouye_btn_pressed);
		button_pingdao.setBackgroundResource(R.drawable.pindao_btn_bg);
		button_redian.setBackgroundResource(R.drawable.redian_btn_bg);
		button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
		button_tuwen.setBackgroundResource(R.drawable.tuwen_btn_bg);
	}

	/* 按返回键时切回首页 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Selects the home page first and then passes the key on to the default handling, so the
		// key is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			viewpager.setCurrentItem(0);
			button_pingdao.setBackgroundResource(R.drawable.pindao_btn_bg);
			button_shouye.setBackgroundResource(R.drawable.shouye_btn_pressed);
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * doInBackground fetches and parses the reply off the main thread, then onPostExecute parses
	 * it again on the main thread and calls checkVersion. The reply is split on '|' into version,
	 * download URL, updatenum and updateinfo: "2.1.0|u|0|info" gives "2.1.0", "u", "0" and "info".
	 * A reply with only one field sets serverVersion alone, and the other fields keep their
	 * earlier values.
	 */
	public class LoadAsyncTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private ProgressDialog proDialog;

		public LoadAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... param) {

			reString = getserverVersion();
			if (reString != null) {
				// The pipe is escaped because split takes a regular expression, and a bare "|"
				// would match the empty string at every position.
				String[] item = reString.split("\\|");
				serverVersion = item[0];
				if (item.length > 1) {
					updatenum = item.length > 2 ? item[2] : "";
					downURL = item[1];
					updateinfo = item.length > 3 ? item[3] : "";
				}
			}
			return reString;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the fetch failed, so serverVersion is set to the local version
			// and isNewerVersion returns false.
			if (result != null) {
				String[] item = reString.split("\\|");
				serverVersion = item[0];
				if (item.length > 1) {
					updatenum = item.length > 2 ? item[2] : "";
					downURL = item[1];
					updateinfo = item.length > 3 ? item[3] : "";
				}
			} else {
				serverVersion = MyApplication.localVersion;
				downURL = "";
			}
			checkVersion();
			Log.i("MyApplication", serverVersion + "");
		}

	}

	/**
	 * 获取服务器版本
	 */
	public String getserverVersion() {
		String reString = null;
		try {
			reString = NetWorkTool
					.GetJsonStrByURL("http://app.example/Interface/IVersionInfo.ashx?jsontype=Version&vtype=android&stid=55");
			// 打印结果
			Log.i("MyApplication", reString);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return reString;
	}
	/**
	 * One row per entry of imageResources; getItem and getItemId just return the position.
	 */
	class MylistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageResources.length;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			listHolder holder;
			if (true) {
				// A new row is inflated on every call, so hiding the divider on the last row never
				// carries over to another row.
				view = inflater.inflate(R.layout.menu_item_layout, null);
				holder = new listHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv = (TextView) view.findViewById(R.id.textname);
				holder.hengxian = (TextView) view.findViewById(R.id.henxian);
				view.setTag(holder);

			} else {
				holder = (listHolder) view.getTag();
			}
			holder.iv.setBackgroundResource(imageResources[position]);
			holder.tv.setText(imagenames[position]);
			// The last row, settings, is shown without its divider line.
			if (position == imagenames.length - 1) {
				holder.hengxian.setVisibility(View.GONE);
			}
			return view;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the embedded activities whether this pause is part of finishing.
		manager.dispatchPause(isFinishing());
		// ************此处加上友盟统计代码
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes isFinishing so the manager knows whether the embedded activities are finishing
		// with this window.
		manager.dispatchDestroy(isFinishing());
	}
	/**
	 * Holds the icon, label and divider views of one menu row.
	 */
	class listHolder {
		ImageView iv;
		TextView tv;
		TextView hengxian;

	}
}
