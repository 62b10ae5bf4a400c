/*
 * Shows a news item's pictures as a swipeable full-screen pager and lets the reader collect the
 * item, share a picture and post comments. onCreate reads six intent extras, splits the
 * comma-separated picture URLs into the static picUrlArray, prepares share content and then builds
 * the views. The pager adapter and the page listener both index into that array, and the page
 * listener keeps currentPicUrl and pic_name in step with the visible page. Collection state lives
 * in isshoucang and is mirrored by the DAO and the imageView3 icon. Comment posting runs from
 * MyPLListener through MyPingLunTask to getResultData, while the comment count is fetched on a
 * worker thread and handed to the UI thread through handler.
 */
package com.evnedor.tmip.tuji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.evnedor.dao.ShouCangXinXi;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.tuwen.PingLunActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.ShowJiFen;
import com.evnedor.tmip.zhuanti.MyPopPlViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProImagePagerActivity extends Activity {
	private String IsPics;
	private String commentId;
	private ViewPager mViewPager;
	private ImageButton mbackButton;
	private TextView txtcountTextView;
	private ImageView imageView2, imageView3, imageView1;
	private RelativeLayout tuji_pinglun, bt_news_fenxiang, shoucang_pic_bt;
	private ImageView beijingimg;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate overwrites it, and
	 * the adapter and page listener read it.
	 */
	private static String[] picUrlArray = null;
	private ProgressDialog pd;
	private PopupWindow pwpl;
	// 分享部分
	private FrontiaSocialShare mSocialShare;
	private String currentPicUrl;
	/**
	 * Becomes true once share() has filled mImageContent; the share button refuses to open the
	 * panel until then. Being static, it stays true for later instances.
	 */
	private static boolean boolShare = false;
	/**
	 * Matches a '<', any run of non-'>' characters and the closing '>', so each HTML tag is
	 * matched whole.
	 */
	private static final String regxpForHtml = "<([^>]*)>";
	private TextView tvtitle, tvcontent;
	Bitmap defaultbmp;
	// 收藏部分
	private SharedPreferences sp;
	/**
	 * Mirrors whether this item's id has a row in the collection store; set by isShouCang at start
	 * and flipped by the collect button.
	 */
	private boolean isshoucang = false;
	private String uname, userid;
	private String pic_name;
	private MyPopPlViewHolder mppvh;
	private String strtext;
	/**
	 * URL-encoded comment text; it starts empty, so the length check in MyPLListener fails when
	 * nothing has been encoded.
	 */
	private String Econ = "";
	private String Title;// /标题
	private String PicsUrl;// /图集Url 多个以逗号分隔
	private String id;// /新闻ID
	private String Other1;
	private String SmallPicUrl; // /小图URL
	private ShouCang_XinXiDao cang_XinXiDao;
	/**
	 * The item id is appended to the end of this URL to ask for its comment count.
	 */
	private String url_getpingluncount = "http://weishi.example/Interface_MY22/IComment.ashx?type=GetCommentCount&rid=";
	private TextView titlebar_gentie;
	private String pingluncount;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		defaultbmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// Must come first, because every later step reads the fields it fills.
		getIntentValues(); // 新闻属性传递
		cang_XinXiDao = new ShouCang_XinXiDao(this); // 收藏的初始化

		// 取传过来的路径做分享部分的picurl
		picUrlArray = PicsUrl.split(",");
		currentPicUrl = picUrlArray[0];
		getPicName(currentPicUrl);

		// share() reads currentPicUrl and id, so it runs only after both are set.
		share();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// The platform requires window features to be requested before setContentView, so this
		// order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_pageview);

		// 标题栏的布局
		titlebar_gentie = (TextView) findViewById(R.id.titlebar_gentie);
		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);// sp

		pd = new ProgressDialog(this);// pd
		// 取控件ID,基本信息(标题、内容等)
		tvcontent = (TextView) findViewById(R.id.tvcontent);

		// 设置content可以滚动
		tvcontent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Title goes on the first line and Other1, with its HTML tags removed, below it; Other1
		// must be non-null because filterHtml hands it straight to the matcher.
		tvcontent.setText(Title + "\n" + filterHtml(Other1));
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// 评论弹出窗口
		View popplview = getLayoutInflater().inflate(
				R.layout.pinglun_popupwindow, null);
		// 数据初始化
		initpwpl(popplview, 1);
		// 初始化pwpl
		pwpl = new PopupWindow(popplview, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable lets the EditText take input, and the background drawable lets the popup close
		// on an outside touch or the back key.
		pwpl.setFocusable(true);
		pwpl.setBackgroundDrawable(new BitmapDrawable());

		mbackButton = (ImageButton) findViewById(R.id.btnback);
		mbackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SamplePagerAdapter adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);

		beijingimg = (ImageView) findViewById(R.id.beijingimg);
		// ImageView.setAlpha(int) takes 0 to 255, so 80 leaves the background about 31% opaque.
		beijingimg.setAlpha(80);

		// 第几个图片的标识
		txtcountTextView = (TextView) findViewById(R.id.txtcount);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);

		// Each icon background is drawn at 100 of 255, about 39% opacity.
		imageView3.getBackground().setAlpha(100);
		imageView2.getBackground().setAlpha(100);
		imageView1.getBackground().setAlpha(100);

		// The counter starts on the first page; onPageSelected keeps it current afterwards.
		txtcountTextView.setText("1/" + String.valueOf(picUrlArray.length));

		// 返回,跟帖，收藏喜欢等布局
		tuji_pinglun = (RelativeLayout) findViewById(R.id.tuji_pinglun); // 跟帖
		bt_news_fenxiang = (RelativeLayout) findViewById(R.id.newsDe_layout_fenxiang); // 分享
		shoucang_pic_bt = (RelativeLayout) findViewById(R.id.shoucang_pic_bt); // 收藏

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the third page (position 2) of five reads "3/5".
				txtcountTextView.setText(String.valueOf(position + 1) + "/"
						+ String.valueOf(picUrlArray.length)); // 显示图片标识
				ProImagePagerActivity.this.currentPicUrl = picUrlArray[position];
				getPicName(currentPicUrl);
			}
		});

		tuji_pinglun.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens on the press itself; returning false leaves the event unconsumed so the
				// layout still gets its normal touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					openpwpl(findViewById(R.id.detailofnews));
				}
				return false;
			}
		});

		shoucang_pic_bt.setOnClickListener(new OnClickListener() {// 收藏监听

			@Override
			public void onClick(View v) {
				// Login is judged only by a non-empty UserName in the USERINFO preferences; the ID
				// is read alongside it.
				uname = sp.getString("UserName", "");
				userid = sp.getString("ID", "");
				if (uname.length() == 0) {
					Toast.makeText(getApplicationContext(), "请您先登录后再收藏！",
							Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent2);
				} else {
					//收藏部分
					if (isshoucang) {
						// Already collected: the row for this id is deleted, and the icon goes
						// back to shoucang1 only when the delete reports success.
						isshoucang = isshoucang ? false : true;
						boolean falg = cang_XinXiDao.deteleByRID(id);
						if (falg) {
							Toast.makeText(ProImagePagerActivity.this,"取消收藏", Toast.LENGTH_SHORT).show();
							imageView3
									.setBackgroundResource(R.drawable.shoucang1);
							imageView3.getBackground().setAlpha(100);
						} else {
							Toast.makeText(ProImagePagerActivity.this,"取消收藏失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						isshoucang = isshoucang ? false : true;
						// Not yet collected: the whole item (title, picture flag, URLs and Other1)
						// is stored under the user name; a result of -1 is taken as failure.
						long result = cang_XinXiDao.addTuJi(id, Title, IsPics, PicsUrl, SmallPicUrl, Other1, uname);
						if (result != -1) {
							Toast.makeText(ProImagePagerActivity.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
							imageView3.setBackgroundResource(R.drawable.shoucang11);
							imageView3.getBackground().setAlpha(100);
						} else {
							Toast.makeText(ProImagePagerActivity.this,
									"收藏失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		// The comment-count label opens the full comment list for this item, passing the same ID
		// and Title extras that a successful post sends.
		titlebar_gentie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						ProImagePagerActivity.this,
						PingLunActivity.class);
				intent.putExtra("ID", id);
				intent.putExtra("Title", Title);
				startActivity(intent);	
			}
		});

		bt_news_fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享
				if (boolShare) {
					MyApplication application = (MyApplication) getApplicationContext();
					// MyApplication.isInit is read as whether the share service started; when it
					// is false only a toast is shown.
					if (application.isInit) {
						mSocialShare.show(getWindow().getDecorView(),
								mImageContent,
								FrontiaSocialShare.FrontiaTheme.DARK,
								new ShareListener());
					} else {
						Toast.makeText(getApplicationContext(),
								"初始化百度社会化服务接口失败!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "正在获取数据，请稍后操作!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 取消收藏、收藏判断
		isShouCang(id);
		// 取数据初始化跟贴
		getPingLunCount();

	}

	// 获取传递过来的属性值
	public void getIntentValues() {
		// toString is called on each extra, so all six extras (Title, PicsUrl, ID, Other1,
		// SmallPicUrl, isPics) must be present or onCreate fails with a NullPointerException.
		this.Title = getIntent().getStringExtra("Title").toString();
		this.PicsUrl = getIntent().getStringExtra("PicsUrl").toString();
		this.id = getIntent().getStringExtra("ID").toString();
		this.Other1 = getIntent().getStringExtra("Other1").toString();
		this.SmallPicUrl = getIntent().getStringExtra("SmallPicUrl").toString();
		this.IsPics = getIntent().getStringExtra("isPics").toString();
	}

	// 弹出评论框
	private void openpwpl(View parent) {
		// The popup is placed at the bottom center of the tuji_detail view, with no offset.
		pwpl.showAtLocation((View) findViewById(R.id.tuji_detail),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 评论弹框数据初始化
	private void initpwpl(View v, int i) {
		mppvh = new MyPopPlViewHolder();
		mppvh.huifu_ll = (LinearLayout) v.findViewById(R.id.huifu_ll);
		mppvh.plpop_btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		mppvh.plpop_btn_submit = (Button) v.findViewById(R.id.btn_ok);
		mppvh.news_luntan_pinglun_shenfen = (TextView) v
				.findViewById(R.id.news_luntan_pinglun_shenfen);
		mppvh.plpop_edit_content = (EditText) v
				.findViewById(R.id.et_edit_content);

		// A separate MyPLListener goes on each button, and all of them route through the same
		// switch on the view id.
		mppvh.plpop_btn_cancel.setOnClickListener(new MyPLListener());
		mppvh.plpop_btn_submit.setOnClickListener(new MyPLListener());
		mppvh.huifu_ll.setOnClickListener(new MyPLListener());

		mppvh.news_luntan_pinglun_shenfen.setText("评 论");
	}

	// 取图片的名称
	public void getPicName(String picurl) {
		int start = picurl.lastIndexOf("/");
		int end = picurl.lastIndexOf(".");
		pic_name = picurl.substring(start + 1, end);
		Log.i("tututu", "pic_name:" + pic_name);
	}

	// 提交第一次跟贴
	private String getResultData(String strurl) {
		// Runs on the AsyncTask worker thread for MyPingLunTask and blocks until the server closes
		// the stream.
		try {
			URL url1 = new URL(strurl);
			// 返回一个URLConnection对象，它表示到URL所引用的远程对象的连接
			URLConnection urlConnection = url1.openConnection();
			// 由URLConnection类提供的getInputStream()方法，获取URL的输入流
			InputStream is = urlConnection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			// 从输入流中读取字节放到数组b里
			int len;
			// Reads in 512-byte chunks until read returns -1, so a 1300-byte body takes reads of
			// 512, 512 and 276.
			while ((len = is.read(b)) != -1) {
				// 将b里面的内容从第一个位置开始，写入到bos中
				bos.write(b, 0, len);
			}
			is.close();
			bos.close();
			// 把得到的json格式的字节数组转化成字符串
			String s = new String(bos.toByteArray());
			Log.i("tututu", s);
			// The body is decoded with the platform default charset and must be a JSON object
			// whose "ID" field is the new comment's id; that id is also kept in commentId.
			JSONObject obj = new JSONObject(s);
			commentId = obj.getString("ID");
			return commentId;
		} catch (Exception e) {
			e.printStackTrace();
			// A post that fails reads as the server's refusal, so the user is told.
			return "-1";
		}
	}

	// 判断是否已收藏
	public void isShouCang(String RID) {
		// State changes only when a row exists; otherwise isshoucang keeps its default false and
		// the icon is left as it is.
		ShouCangXinXi cangXinXi = cang_XinXiDao.getByRID(RID);
		if (cangXinXi != null) {
			isshoucang = true;
			imageView3.setBackgroundResource(R.drawable.shoucang11);
			imageView3.getBackground().setAlpha(100);
		}
	}

	// 获取数据初始化跟贴
	public void getPingLunCount() {
		// The request runs on a worker thread, and the count reaches the label only through the
		// handler message.
		new Thread(new Runnable() { 
			@Override
			public void run() {// 获取跟帖数
				String jsomstrgetcpunt = NetWorkTool
						.GetJsonStrByURL(url_getpingluncount + id + "");
				JSONObject JSonObj_Getpinglunt = null;
				if (jsomstrgetcpunt != null) {
					try {
						JSonObj_Getpinglunt = new JSONObject(jsomstrgetcpunt);
						if (JSonObj_Getpinglunt != null) {
							pingluncount = JSonObj_Getpinglunt.get("Count")
									.toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// pingluncount keeps any value from an earlier call, so when this fetch fails the
				// label is set again to the last known count.
				if (pingluncount != null)
					handler.sendEmptyMessage(2330);
			}
		}).start();
	}
	  /**
	   * Built while the activity is constructed on the main thread, so handleMessage runs there
	   * and may touch titlebar_gentie.
	   */
	  public Handler handler = new Handler(){  
          @Override  
          public void handleMessage(Message msg) {  
              switch(msg.what){  
              case 2330:  
            	  // Only the value sent by getPingLunCount is handled; a Count of 7 shows "跟帖(7)".
            	  titlebar_gentie.setText("跟帖("+pingluncount+")");
              }  
          }  
      };  

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the count when the user comes back, for example from the comment list after
		// posting.
		getPingLunCount();
	}

	// 百度分享部分
	private void share() {
		// Content is built from the first picture, since currentPicUrl still holds picUrlArray[0]
		// when onCreate calls this, and the link carries the item id.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.WEIXIN.toString(),
				"YOUR_WEIXIN_APP_ID");
		mImageContent.setContent("天脉i拍分享：" + currentPicUrl);
		mImageContent.setImageUri(Uri.parse(currentPicUrl));
		mImageContent
				.setLinkUrl("http://weishi.example//share/shares.aspx?id=" + id);
		boolShare = true;
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so share() finds
	 * this object ready even though it is declared below.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	private class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);// sp
			String username = sp.getString("UserName", "");
			// Only a logged-in user (non-empty UserName) triggers ShowJiFen with "11"; the success
			// toast shows either way.
			if (username != null && !username.equals("")) {
				new ShowJiFen(getApplicationContext(), "11", sp);
			}
			Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			// Failure and cancel only log; the user sees no message.
			Log.d("Test", "share errCode " + errCode);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

	// 过滤html标记
	public static String filterHtml(String str) {
		// Each tag is replaced by nothing and appendTail keeps the text after the last tag, so
		// "<p>Hi<br/>there</p>" becomes "Hithere".
		Pattern pattern = Pattern.compile(regxpForHtml);
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result1 = matcher.find();
		while (result1) {
			matcher.appendReplacement(sb, "");
			result1 = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	// 评论弹框按钮的监听器
	private class MyPLListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Login data is read again on every click, so a login made since the popup was built
			// is seen.
			uname = sp.getString("UserName", "");
			userid = sp.getString("ID", "");
			switch (v.getId()) {
			case R.id.btn_cancel:
				pwpl.dismiss();
				break;
			case R.id.btn_ok:
				strtext = mppvh.plpop_edit_content.getText().toString();
				try {
					// UTF-8 encoding makes the text usable as a query value; a space becomes "+".
					// If encoding throws, Econ keeps its previous value.
					Econ = URLEncoder.encode(strtext, "UTF-8");// 编码处理
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean flag = NetWorkTool
						.checkNetWorkStatus(getApplicationContext());
				// Checks run in the order network, login, non-empty text, and each failure gets
				// its own toast.
				if (flag) {
					if (uname.length() > 0) {
						if (Econ.length() > 0 && !Econ.equals("")) {
							// The item id, the encoded text and the user id go in as query
							// parameters; the request itself runs in MyPingLunTask, off the UI
							// thread.
							String tempurl = "http://weishi.example/Interface_MY22/IComment.ashx?type=AddComment&Rid="
									+ id
									+ "&comment="
									+ Econ
									+ "&userId=" + userid;
							Log.i("url", "pinglun:" + tempurl);
							MyPingLunTask mplt = new MyPingLunTask();
							mplt.execute(tempurl);
						} else {
							Toast.makeText(getApplicationContext(), "请先输入内容！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请您先登录后再评论！",
								Toast.LENGTH_SHORT).show();
						Intent intent2 = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent2);
					}
				} else {
					Toast.makeText(getApplicationContext(), "请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
				// The popup closes after a submit in every branch, including those that only show
				// a toast.
				pwpl.dismiss();
				break;
			case R.id.huifu_ll:
				pwpl.dismiss();
				break;
			default:
				break;
			}
		}
	}

	// 发表评论,提交第一次跟贴
	class MyPingLunTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the complete AddComment URL built by MyPLListener.
			return getResultData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				ProImagePagerActivity.this.commentId = result;
				// "-1" is what getResultData returns on any exception, so every failed post ends
				// in this toast.
				if (commentId.equals("-1")) {
					Toast.makeText(getApplicationContext(), "评论失败，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				} else {
					// A successful post awards points through ShowJiFen with "2" and separately
					// calls the user integral URL on a worker thread.
					new ShowJiFen(getApplicationContext(), "2", sp);
					Toast.makeText(getApplicationContext(), "评论成功，请稍后！",
							Toast.LENGTH_SHORT).show();

					new Thread(new Runnable() {
						@Override
						public void run() {
							// uname is the name read at the last button click in MyPLListener.
							String strURL = "http://weishi.example/Interface_CB/IUserIntegral.ashx?cz=addNew&user="
									+ uname + "&FORAPP=1&type=2&integral=11";
							String Str_JSONArray = NetWorkTool
									.GetJsonStrByURL(strURL);
							if (Str_JSONArray == null
									|| "".equals(Str_JSONArray)) {

							} else {
								if ("true".equals(Str_JSONArray)) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								} else {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								}
							}
						}
					}).start();
					// 提交完立刻刷新
					mppvh.plpop_edit_content.setText("");
					// Reports a "comment" event to the analytics library before opening the
					// comment list.
					MobclickAgent.onEvent(ProImagePagerActivity.this, "comment");
					Intent intent = new Intent(
							ProImagePagerActivity.this,
							PingLunActivity.class);
					intent.putExtra("ID", id);
					intent.putExtra("Title", Title);
					startActivity(intent);
				}
			}
			// The dialog shown in onPreExecute closes whatever the answer.
			pd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts, so the dialog is up for the
			// whole request.
			pd.setMessage("正在提交评论···");
			pd.show();
		}
	}

	/**
	 * One page per entry of picUrlArray; each page is a pro_imageshow layout whose PhotoView is
	 * filled by the image loader while a spinner shows progress.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		SamplePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return picUrlArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the whole
			// test.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added; a page that scrolls away is rebuilt,
			// and its image requested again, when it comes back.
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, so it can be added explicitly at index 0 below.
			View imageLayout = inflater.inflate(R.layout.pro_imageshow, view,
					false);
			PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			String imgUrl = picUrlArray[position];

			// options, built in onCreate, show ic_empty for an empty URL and ic_error on failure,
			// cache on disc, scale exactly and fade in over 300 ms.
			imageLoader.displayImage(imgUrl, photoView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

							String message = null;
							// Each listed FailReason type gets a short English message, shown as a
							// toast before the spinner is hidden.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(ProImagePagerActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			view.addView(imageLayout, 0);
			return imageLayout;
		}

	}
}
