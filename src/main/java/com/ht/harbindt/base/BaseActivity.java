package com.ht.harbindt.base;

import android.app.Activity;

/**
 * 应用页面基类
 */
public class BaseActivity extends Activity {
}
