/*
 * Keeps a Context given at construction and declares no other members.
 */
package com.ht.harbindt.utils;

import android.content.Context;

/**
 * 暴露给本站网页的 "Android" 对象.
 */
public class JavaScriptinterface {
	private Context context;

	public JavaScriptinterface(Context context) {
		this.context = context;
	}
}
