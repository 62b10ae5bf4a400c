/*
 * Shows one news article in a WebView, loaded from a fixed page prefix plus the news ID from the
 * Intent, with comment, favourite and share buttons. The Intent extras feed every action: the
 * comment screen gets ID and Title, the local favourites table gets all six, and the share content
 * gets Title, SmallPicUrl and the same page link. Favourite state lives in isshoucang and the star
 * icon; onCreate seeds both from the table and the button toggles them. Login is judged by a
 * non-empty UserName in the USERINFO preferences.
 */
package com.evnedor.tmip.tuwen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.view.ShowJiFen;

/**
 * 资讯详情：在网页中显示一篇新闻（按新闻ID取其页面），可进入评论、收藏和分享
 */
public class ZiXunDetailActivity extends Activity {
	private String ID;// /新闻ID
	private String ProductID;// /栏目ID
	private String Title;// /标题
	private String SmallPicUrl;// /小图URL
	private String Other1;// /摘要
	private String EID;
	/**
	 * The news ID is appended to this prefix both for the WebView page and for the shared link, so
	 * both point to the same page.
	 */
	private String url_detail = "http://weishi.example//share/shares.aspx?id=";
	private RelativeLayout rl_titlebar_back;
	private TextView titlebar_title;
	private WebView detail_webview;
	private RelativeLayout newsDe_layout_pinglun, newsDe_layout_shoucang,
			newsDe_layout_fenxiang;
	private ImageView imageView3;
	private SharedPreferences sp;
	private ShouCang_XinXiDao cang_XinXiDao;
	/**
	 * Must stay in step with imageView3: true pairs with shoucang11, false with shoucang1.
	 */
	private boolean isshoucang = false;
	private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zixun_detail_layout);
		ID = getIntent().getStringExtra("ID");
		ProductID = getIntent().getStringExtra("ProductID");
		Title = getIntent().getStringExtra("Title");
		SmallPicUrl = getIntent().getStringExtra("SmallPicUrl");
		Other1 = getIntent().getStringExtra("Other1");
		EID = getIntent().getStringExtra("EID");
		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		cang_XinXiDao = new ShouCang_XinXiDao(this);

		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		detail_webview = (WebView) findViewById(R.id.detail_webview);
		newsDe_layout_pinglun = (RelativeLayout) findViewById(R.id.newsDe_layout_pinglun);
		newsDe_layout_shoucang = (RelativeLayout) findViewById(R.id.newsDe_layout_shoucang);
		newsDe_layout_fenxiang = (RelativeLayout) findViewById(R.id.newsDe_layout_fenxiang);
		imageView3 = (ImageView) findViewById(R.id.imageView3);

		titlebar_title.setText(Title);
		detail_webview.loadUrl(url_detail + ID);

		rl_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		newsDe_layout_pinglun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZiXunDetailActivity.this,
						PingLunActivity.class);
				intent.putExtra("ID", ID);
				intent.putExtra("Title", Title);
				startActivity(intent);
			}
		});
		newsDe_layout_shoucang.setOnClickListener(new OnClickListener() {// 收藏
			@Override
			public void onClick(View v) {
				String uname = sp.getString("UserName", "");
				// An empty or missing UserName counts as logged out; the user is sent to
				// LoginActivity and nothing is stored.
				if (uname.length() == 0) {
					Toast.makeText(getApplicationContext(), "请您先登录后再收藏！",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
				} else if (isshoucang) {
					// Only a true result from the delete flips the state and icon, so a failed
					// delete leaves the item shown as favourite.
					if (cang_XinXiDao.deteleByRID(ID)) {
						isshoucang = false;
						Toast.makeText(ZiXunDetailActivity.this, "取消收藏",
								Toast.LENGTH_SHORT).show();
						imageView3.setBackgroundResource(R.drawable.shoucang1);
					} else {
						Toast.makeText(ZiXunDetailActivity.this, "取消收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A result of -1 is treated as failure; any other value marks the item as
					// favourite, stored with the current user name.
					if (cang_XinXiDao.addNew(ID, Title, ProductID, SmallPicUrl,
							Other1, EID, uname) != -1) {
						isshoucang = true;
						Toast.makeText(ZiXunDetailActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
						imageView3.setBackgroundResource(R.drawable.shoucang11);
					} else {
						Toast.makeText(ZiXunDetailActivity.this, "收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 分享
		mSocialShare = Frontia.getSocialShare();
		// The share content is built once here from the Intent values and reused on every click of
		// the share button.
		mSocialShare.setContext(this);
		mImageContent.setContent("天脉i拍分享：" + Title);
		// The image is attached only when SmallPicUrl is non-null and non-empty; otherwise the
		// content carries just text and link.
		if (SmallPicUrl != null && SmallPicUrl.length() > 0) {
			mImageContent.setImageUri(Uri.parse(SmallPicUrl));
		}
		mImageContent.setLinkUrl(url_detail + ID);
		newsDe_layout_fenxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// MyApplication.isInit gates sharing; when it is false only an error toast is
				// shown.
				if (MyApplication.isInit) {
					mSocialShare.show(getWindow().getDecorView(), mImageContent,
							FrontiaSocialShare.FrontiaTheme.DARK,
							new ShareListener());
				} else {
					Toast.makeText(getApplicationContext(),
							"初始化百度社会化服务接口失败!", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Any stored record for this ID means the article is already a favourite, so the filled
		// icon is shown from the start.
		if (cang_XinXiDao.getByRID(ID) != null) {
			isshoucang = true;
			imageView3.setBackgroundResource(R.drawable.shoucang11);
		}
	}

	/**
	 * Only success is handled: a logged-in user gets ShowJiFen with code "11", then a toast shows;
	 * failure and cancel are ignored.
	 */
	private class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			if (sp.getString("UserName", "").length() > 0) {
				new ShowJiFen(getApplicationContext(), "11", sp);
			}
			Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
		}

		@Override
		public void onCancel() {
		}
	}
}
