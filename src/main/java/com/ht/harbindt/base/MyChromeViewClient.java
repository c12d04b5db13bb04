/*
 * Answers every geolocation prompt from a page by granting the requesting origin at once, passing
 * retain false so the grant is not remembered.
 */
package com.ht.harbindt.base;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * 网页的 WebChromeClient: 页面开启了地理定位, 这里允许其定位请求.
 */
public class MyChromeViewClient extends WebChromeClient {
	private Activity activity;

	public MyChromeViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}
}
