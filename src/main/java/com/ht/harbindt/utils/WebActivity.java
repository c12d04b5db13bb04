/*
 * Shows a page in a WebView, titled from the "title" extra, with the top bar hidden when "type" is
 * "1". The page is ad_link, or the home URL when that extra is missing or empty, and only pages
 * under the home URL get the "Android" JavaScript bridge. The inner client puts an error view with
 * a reload button in front of the WebView on a load error and removes it once a later page
 * finishes cleanly. loadError is the flag these steps share.
 */
package com.ht.harbindt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.harbindt.R;
import com.ht.harbindt.base.BaseActivity;
import com.ht.harbindt.base.MyChromeViewClient;

public class WebActivity extends BaseActivity {
	private WebView webview;
	private TextView title;
	private String ad_link;// 地址
	private String ad_name;// 名字
	private View nullView;
	private String top_bar = "";
	View mErrorView;
	Button wifi_but;
	boolean loadError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web);
		FrameLayout top_bar_layout = findViewById(R.id.top_bar_layout);
		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 初始化webview
		webview = findViewById(R.id.webview);
		title = findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		ad_link = getIntent().getStringExtra("ad_link");
		top_bar = getIntent().getStringExtra("type");
		if (top_bar != null && top_bar.equals("1")) {
			top_bar_layout.setVisibility(View.GONE);
		}
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setGeolocationEnabled(true);// 启用地理定位
		ws.setDatabaseEnabled(true);
		ws.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		ws.setDomStorageEnabled(true);
		String homeUrl = "https://app.metro.example/";
		String pageUrl = (null != ad_link && ad_link.length() > 0) ? ad_link : homeUrl;
		if (pageUrl.startsWith(homeUrl)) {
			webview.addJavascriptInterface(new JavaScriptinterface(this), "Android");
		}
		webview.setWebChromeClient(new MyChromeViewClient(this));
		webview.loadUrl(pageUrl);
		webview.setWebViewClient(new webViewClient());

	}

	/**
	 * 错误页面
	 */
	protected void showErrorPage() {
		// Requires the WebView's parent to be a LinearLayout with the WebView as its last child;
		// the loop drops every child before it, then the error view goes in at index 0 and fills
		// the parent.
		LinearLayout webParentView = (LinearLayout) webview.getParent();
		initErrorPage(); // 初始化自定义页面
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, layoutParams);
		// Set so that the onPageFinished following this error leaves the error view in place.
		loadError = true;
	}

	/**
	 * 隐藏错误页面
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) webview.getParent();
		loadError = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	private class webViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showErrorPage();// 显示错误页面
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Trace: an error shows the view and sets the flag; that load's finish only clears the
			// flag; a reload from wifi_but that finishes without error reaches hideErrorPage.
			if (loadError) {
				loadError = false;
			} else {
				hideErrorPage();// 隐藏错误页面
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("https://app.metro.example/")) {
				Intent intent = new Intent(getApplicationContext(), WebActivity.class);
				intent.putExtra("ad_link", url);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
			// Returning true for every URL keeps this WebView from navigating itself:
			// home-prefixed links open in a new WebActivity with the top bar hidden, and all
			// others are dropped.
			return true;
		}
	}

	/**
	 * 初始化自定义错误页面
	 */
	protected void initErrorPage() { // Inflate 布局
		// Inflated once and reused on later errors.
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.h5_load_error_layout, null);
			wifi_but = mErrorView.findViewById(R.id.wifi_but);
			wifi_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					webview.reload();
				}
			});
			// 拦截errView 的点击事件
			mErrorView.setOnClickListener(null);
		}
	}
	

	@Override
	protected void onPause() {
		webview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removed from the view tree before destroy is called.
		if (null != webview) {
			ViewGroup parent = (ViewGroup) webview.getParent();
			parent.removeView(webview);
			webview.destroy();
			webview = null;
		}
		super.onDestroy();
	}

}
