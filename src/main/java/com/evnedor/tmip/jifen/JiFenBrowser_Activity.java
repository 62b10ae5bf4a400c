/*
 * Shows a web page for the signed-in user in a full-screen WebView, with a title-bar close button
 * and back, forward, home and refresh buttons. onCreate reads the stored user name, appends it to
 * the page URL, has initWidget bind the views and set up the WebView, registers this activity as
 * the click listener, and then loads the page. The WebView callbacks update the hint text and
 * progress bar, and hide the bottom panel detail_bottom each time a page finishes. The home,
 * refresh and back-at-first-page actions show that panel again before loading.
 */
package com.evnedor.tmip.jifen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.tmip.R;

public class JiFenBrowser_Activity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_titlebar_back;
	private TextView title_title;
	private TextView tv_hint;
	private ProgressBar pro_hint;

	private LinearLayout btn_back;
	private LinearLayout btn_forward;
	private LinearLayout btn_home;
	private LinearLayout btn_ref;
	private RelativeLayout detail_bottom;

	private WebView webview;
	
	private SharedPreferences sp;
	private String username;
	/**
	 * Base URL ending in the userName query parameter; onCreate appends the name once per activity
	 * instance.
	 */
	private String PageUrl ="http://app.example/Interface_CB/UserIntegralTask.aspx?userName="; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jifenbrowser_layout);

		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		// getString returns "" when the key is missing, and then the URL ends at "userName=" with
		// no value.
		username = sp.getString("UserName", "");
		if (username != null && !username.equals("")) {
			PageUrl +=username;
		}

		// Must run before the listeners are set and the page is loaded, because it assigns every
		// view field used below.
		initWidget();
		rl_titlebar_back.setOnClickListener(this);

		btn_home.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
		btn_ref.setOnClickListener(this);
		webview.loadUrl(PageUrl);

	}

	/**
	 * 设置WebView,此处包含监听
	 */
	private void initWidget() {

		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		pro_hint = (ProgressBar) findViewById(R.id.pro_hint);

		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_forward = (LinearLayout) findViewById(R.id.btn_forward);
		btn_home = (LinearLayout) findViewById(R.id.btn_home);
		btn_ref = (LinearLayout) findViewById(R.id.btn_ref);

		detail_bottom = (RelativeLayout) findViewById(R.id.detail_bottom);

		webview = (WebView) findViewById(R.id.webview);
		
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webview.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		// Overview mode together with a wide viewport zooms the page out to fit the screen width.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// 100 is the top of WebView's progress range, so the hint switches to "load
				// complete" only once the page has fully loaded.
				if (newProgress == 100) {
					tv_hint.setText("加载完成");
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {

				super.onReceivedTitle(view, title);
				Log.i("webview--title", title);
			}

		});
		/**
		 * 设置WebViewClient回调函数 主要是方法的监听
		 */
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Shows the loading hint and loads the link in this same WebView. Returning true
				// tells WebView the navigation is handled, so it is not handed to another app.
				pro_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("Loading...");
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page, including pages reached by links, so the bottom panel is
				// hidden again after each load.
				detail_bottom.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {

		// Dispatches on the id of the clicked view; ids with no case are ignored.
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			this.finish();
			break;
		case R.id.btn_home:

			// Shows the panel again and loads the start URL, which adds a new history entry rather
			// than clearing history.
			detail_bottom.setVisibility(View.VISIBLE);
			
			webview.loadUrl(PageUrl);
			break;
		case R.id.btn_back:

			// Steps back through history; on the first page there is nothing to go back to, so it
			// reloads the start URL instead of closing.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				detail_bottom.setVisibility(View.VISIBLE);
				
				webview.loadUrl(PageUrl);
			}

			break;
		case R.id.btn_forward:
			// Does nothing when there is no forward history.
			if (webview.canGoForward()) {
				webview.goForward();
			}
			break;
		case R.id.btn_ref:
			// Shows the panel and loading hint, then reloads the current page; onPageFinished
			// hides the panel again.
			detail_bottom.setVisibility(View.VISIBLE);

			tv_hint.setText("Loading...");
			pro_hint.setVisibility(View.VISIBLE);
			webview.reload();

			break;

		}
	}

}
