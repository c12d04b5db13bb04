/*
 * Lets each SDK screen supply a layout id and a setup step. onCreate stores the activity as
 * mContext, sets the layout and then calls initViews, so the views already exist when initViews
 * runs.
 */
package com.aldatra.mobilesdk.commonlib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * SDK页面基类: 以 getLayoutId() 设置内容后调用 initViews().
 */
public abstract class ABaseActivity extends AppCompatActivity {

    protected Context mContext;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initViews();
    }
}
