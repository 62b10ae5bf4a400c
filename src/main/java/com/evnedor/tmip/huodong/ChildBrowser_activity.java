/*
 * Shows an event page in a WebView with back, forward and refresh controls, and offers a Baidu
 * Frontia social share of that page. onCreate reads the page URL and the share text from Intent
 * extras, sets up the WebView through initWidget, loads the page and prepares the share object
 * through share(). Tapping share starts a worker thread that copies the extras into title, info
 * and pic and posts numbered messages to handler. Handler runs on the main thread, fills the
 * shared mImageContent in that order and then shows the share panel. Links containing "customsms"
 * are turned into an SMS intent instead of being loaded.
 */
package com.evnedor.tmip.huodong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.evnedor.tmip.R;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.view.ShowJiFen;

import java.net.URLDecoder;

public class ChildBrowser_activity extends Activity implements View.OnClickListener
{
	private SharedPreferences sp;
	private ImageView title_back;//返回
	private TextView title_title,tv_hint;//标题
	private ProgressBar pro_hint;
	private ImageButton btn_home,btn_left,btn_right,btn_refresh,btn_share;//首页
	private WebView webview;
	private String TitleName="";
	private boolean Show_btn_Share=true;
	private String PageUrl="";
	private String title;
	private String info;
	private String pic;
	private String  stitle="evnedor_d5mt_huodongtitle";
	private String  sintro="evnedor_d5mt_huodongdes";
	private String  spic="evnedor_d5mt_huodongpic";
	private String dis = "";
    private String tag = "<html><head><script>function testAttribute(id){test.getElementAttributeValue(id);}" +
			"</script></head><body></body></html>";
    /**
     * There is one content object per activity, and each share overwrites only the fields its
     * messages set, so values from an earlier tap stay in place otherwise.
     */
    private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private FrontiaSocialShare mSocialShare;
	/**
	 * Static, so once any instance has run share() it stays true for later instances in the same
	 * process; while it is false, message 2328 only shows a wait toast.
	 */
	private static boolean boolShare= false;
	private String mtittle="";
	private String mcontent="";
	private String mpicurl="";
	@JavascriptInterface
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
		setContentView(R.layout.childbrowser_activity);
		// "DIS" is appended to the fallback share title in case 2321, e.g. DIS "abc" gives
		// "天脉i拍abc"; without the extra it stays "" and the title is just the prefix.
		if(getIntent().getStringExtra("DIS")!=null)
			dis = getIntent().getStringExtra("DIS");
		if(dis == null)
			dis = "";
		if(getIntent().getStringExtra("PageUrl")!=null)
		{
			PageUrl = getIntent().getStringExtra("PageUrl");
			Log.i("pageurl","PageUrl:"+PageUrl);
		}		
		try {
			mtittle=getIntent().getStringExtra("tittle");
		} catch (Exception e) {
			
		}
		try {
			mcontent=getIntent().getStringExtra("CONTENT");
		} catch (Exception e) {
			
		}
		try {
			mpicurl=getIntent().getStringExtra("picurl");
		} catch (Exception e) {
			
		}
		// Must run before initWidget, which registers this object as the page's "share" JavaScript
		// interface.
		javaScript = new JavaScript();
		initWidget();
		// Any non-empty "type" extra hides the share button; a null or "" value keeps it.
		String type = getIntent().getStringExtra("type");
		if(type != null && !type.equals(""))
		{
			btn_share.setVisibility(View.GONE);
		}
	    title_title.setText("活动详情");

		title_back.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_share.setOnClickListener(this);
        // The share button is made clickable again only after share() has set mSocialShare and
        // boolShare.
        btn_share.setClickable(false);
        webview.loadUrl(PageUrl);
        Log.i("pageurl", "loadUrl_PageUrl:" + PageUrl);
        share();
        btn_share.setClickable(true);
	}
	private void initWidget()
	{
		title_back=(ImageView) findViewById(R.id.title_back);
		title_title=(TextView) findViewById(R.id.title_title);
		tv_hint=(TextView) findViewById(R.id.tv_hint);
		pro_hint=(ProgressBar) findViewById(R.id.pro_hint);
		btn_home=(ImageButton) findViewById(R.id.btn_home);
		btn_left=(ImageButton) findViewById(R.id.btn_left);
		btn_right=(ImageButton) findViewById(R.id.btn_right);
		btn_refresh=(ImageButton) findViewById(R.id.btn_refresh);
		btn_share=(ImageButton) findViewById(R.id.btn_share);

		webview=(WebView) findViewById(R.id.webview);
		// 设置编码
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.setWebChromeClient(new WebChromeClient());
		WebSettings mWebSettings = webview.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		mWebSettings.setDomStorageEnabled(true);

		webview.getSettings().setLoadWithOverviewMode(true);// 充满更大范围的屏幕
		webview.getSettings().setUseWideViewPort(true);
		webview.requestFocus();// 触摸焦点起作用
		webview.requestFocusFromTouch();

		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(javaScript, "share");
		// Replaces the client set just above, so only these callbacks run; at progress 100 the
		// hint text changes and the bar hides.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// 当加载到100%的时候 进度条自动消失
				if (progress == 100) {
					tv_hint.setText("加载完成!");
					pro_hint.setVisibility(View.GONE);

				}
				super.onProgressChanged(view, progress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}
		});
		webview.setWebViewClient(new WebViewClient() {
			// 网页跳转证明网页超链接生成
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation shows the loading bar, and the final return true means the
				// WebView never navigates on its own: URLs without "customsms" are loaded into
				// this same view, and the others go to the SMS app.
				pro_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("Loading...");
				if (url.indexOf("customsms") <= -1) {
					view.loadUrl(url);
				}

				if (url != null && url.indexOf("customsms") > -1) {
					// This expects the form "customsms:123;body:hi%20there", which sends to "123"
					// with the body "hi there". A part without its ';' or ':' is left empty.
					String[] str = url.split(";");
					String tel = str[0];
					String msg = str.length > 1 ? str[1] : "";
					String[] strtel = tel.split(":");
					String[] strmsg = msg.split(":");
					Intent sendIntent = new Intent("android.intent.action.SENDTO", Uri
							.parse("smsto:" + (strtel.length > 1 ? strtel[1] : "")));
					sendIntent.putExtra("sms_body", strmsg.length > 1 ? URLDecoder.decode(strmsg[1]) : "");
					startActivity(sendIntent);
				}
				return true;
			}

			public void onPageFinished(WebView webView, String s) {
				// 这个事件就是网页加载完毕后触发的
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

		});

   }
	@JavascriptInterface
	@Override
	protected void onResume()
	{
		super.onResume();
		// The starting PageUrl is loaded only while the view holds no page, so coming back keeps
		// the pages the user has opened, and a start loads it once.
		if (webview.getUrl() == null)
			webview.loadUrl(PageUrl);
	}
	@Override
	protected void onPause() {
	    // Reloads the current page each time the activity pauses.
	    webview.reload();
		super.onPause();
	}
	@JavascriptInterface
	@Override
	public void onClick(View v) 
	{	
		switch (v.getId()) 
		{
		case R.id.title_back:
			finish();
			break;

		case R.id.btn_refresh:
			tv_hint.setText("Loading...");
			pro_hint.setVisibility(View.VISIBLE);
			webview.reload();
			
			break;
		case R.id.btn_share:
			// 百度分享
		new Thread(new Runnable() {
				@Override
				public void run() {
					title=mtittle;
					// With a non-empty "tittle" extra, the title, the text and the picture are
					// each posted. The text defaults to "活动" when "CONTENT" is missing, and the
					// picture defaults to "" when "picurl" is missing.
					if((title != null && !"".equals(title)))
					{
						handler.sendEmptyMessage(2325);
						info=mcontent;
						if((info == null))
							info="活动";
						if((info != null))
						{
							handler.sendEmptyMessage(2326);
							pic=mpicurl;
							if((pic == null))
								pic="";
							if((pic != null))
								handler.sendEmptyMessage(2324);
						}
					}
					Log.i("test","title:" + title+",info:"+info+",pic:"+pic+",PageUrl:"+PageUrl);
					// When title is null, case 2321 fills in defaults and then posts 2328 itself,
					// so this return prevents a second 2328.
					if(title == null || info == null ){
						handler.sendEmptyMessage(2321);
				        return;
					}
					handler.sendEmptyMessage(2328);
				}
			}).start();
			
			break;
		case R.id.btn_left:
			if (webview.canGoBack()) {
				webview.goBack();
			}
			break;
		case R.id.btn_right:
			if (webview.canGoForward()) {
				webview.goForward();
			}
			break;
		}
	}
    /**
     * Message codes: 2325 sets the title, 2326 the text, 2324 the picture, 2321 fills defaults and
     * chains to 2328, and 2328 sets the link and opens the share panel.
     */
    Handler handler  = new Handler() 
    {
        public void handleMessage(android.os.Message msg) 
        {
            switch (msg.what) 
            {
			case 2321:
			{
				// Fills in only fields that are still blank; e.g. with no "tittle" extra and info
				// still null, the title becomes "天脉i拍"+dis and the text "活动".
				if((title == null || "".equals(title)))
					mImageContent.setTitle("天脉i拍"+dis);
				if((info == null || "".equals(info)))
					mImageContent.setContent("活动");
				// Without a "picurl" extra the share has no picture.
				if((pic == null || "".equals(pic)) && mpicurl != null)
					mImageContent.setImageUri(Uri.parse(mpicurl));
				handler.sendEmptyMessage(2328);
			}
				break;
			case 2324:
				  mImageContent.setImageUri(Uri.parse(pic));
				break;
			case 2325:
				  mImageContent.setTitle(title);
				break;
			case 2326:
				  mImageContent.setContent(info);
				break;
			case 2328:
			{
				  mImageContent.setLinkUrl(PageUrl);
					Log.i("test","title:" + title+",info:"+info+",pic:"+pic+",PageUrl:"+PageUrl);
				  // The panel opens only when share() has run and MyApplication.isInit is true;
				  // otherwise a toast is shown instead.
				  if(boolShare)
				  {
			    	  if(MyApplication.isInit)
			    		  mSocialShare.show(getWindow().getDecorView(),
			    				  mImageContent, FrontiaSocialShare.FrontiaTheme.DARK,
			    				  new ShareListener());
			    	  else
					  {
				    	  Toast.makeText(getApplicationContext(), "初始化百度社会化服务接口失败!", Toast.LENGTH_LONG).show();
					  }
				  }
				  else
				  {
					   Toast.makeText(getApplicationContext(), "正在获取数据，请稍后操作!", Toast.LENGTH_LONG).show();
				  }
	  			}
				break;			
			}  
        }
    };
	@JavascriptInterface
	private void share() {
		// Gets the Frontia share object, binds it to this activity and gives it a WEIXIN client
		// id; then it sets boolShare, which case 2328 checks.
		mSocialShare = Frontia.getSocialShare();		
		mSocialShare.setContext(this);//设置上下文，非常重要	
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		boolShare = true;
	}
    JavaScript javaScript;
	class JavaScript
    {
    	/**
    	 * Holds the last value that page script passed through getElementAttributeValue.
    	 */
    	public String temp;
    	@JavascriptInterface
		public void getElementAttributeValue(String attribute)
        {
            temp = attribute;
        }
    } 	
    /**
     * Receives the result of the share panel opened in case 2328.
     */
    private class ShareListener implements FrontiaSocialShareListener {

        @Override
        public void onSuccess() {
            Log.d("Test", "share success");
            // When USERINFO holds a non-empty UserName, ShowJiFen is built with "11" and these
            // prefs; the success toast shows either way.
            sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
            String username=sp.getString("UserName", "");
     		if(username!=null&&!username.equals(""))
     		{
     			new ShowJiFen(getApplicationContext(), "11",
     					sp);
     		}
            Toast.makeText(ChildBrowser_activity.this, "分享成功！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Log.d("Test", "share errCode " + errCode);
            Toast.makeText(ChildBrowser_activity.this, "分享失败！", Toast.LENGTH_LONG).show(); 
        }

        @Override
        public void onCancel() {
            Log.d("Test", "cancel ");
        }
    }	
}
