/*
 * Shows a user's records in two tabs, each backed by a fragment built from the "J_SDK_USER_ID"
 * extra. A tap on either tab label sets selectedTabIdx, restyles both labels, then swaps
 * fragments. The swap hides the current fragment and adds or shows the target, so a fragment that
 * has been shown once stays attached and keeps its state. mCurrentFragment tracks the visible
 * fragment, and it must be set before switchTab can hide it.
 */
package com.aldatra.hebsdk.sq.pages;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.pages.fragments.ExceptionRecordFragment;
import com.aldatra.hebsdk.sq.pages.fragments.NormalRecordFragment;
import com.aldatra.mobilesdk.commonlib.base.ABaseActivity;

public class JQRCodeRecordActivity extends ABaseActivity implements View.OnClickListener {

    TextView normalTextView;
    TextView exceptionTextView;
    NormalRecordFragment normalFragment;
    ExceptionRecordFragment exceptionFragment;
    String innerUserId;
    /**
     * 0 selects the normal tab and 1 the exception tab. It starts at 0 to match the fragment that
     * setDefaultFragment shows.
     */
    int selectedTabIdx = 0;

    private Fragment mCurrentFragment;
    private FragmentTransaction mTransaction;
    private FragmentManager mManager;

    @Override
    protected int getLayoutId() {
        return R.layout.j_activity_qrcode_record;
    }

    @Override
    protected void initViews() {
        innerUserId = getIntent().getStringExtra("J_SDK_USER_ID");
        initUI();
        initFragment();
    }

    private void initFragment() {
        normalFragment = new NormalRecordFragment(innerUserId);
        exceptionFragment = new ExceptionRecordFragment(innerUserId);
        setDefaultFragment(normalFragment);
    }


    private void setDefaultFragment(Fragment fragment) {
        mManager = getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        // Only the normal fragment is added at start. The exception fragment is added on its first
        // selection. Replacing drops the fragments the system restored after a process restart.
        mTransaction.replace(R.id.j_frame_container, fragment).commit();
        mCurrentFragment = fragment;
    }

    /**
     * Tapping the tab that is already selected changes nothing here. isAdded decides between
     * adding the target on its first selection and showing it afterwards.
     */
    private void switchTab() {
        Fragment targetFragment = selectedTabIdx == 0 ? normalFragment : exceptionFragment;
        if (mCurrentFragment != targetFragment) {
            mManager = getSupportFragmentManager();
            mTransaction = mManager.beginTransaction();
            if (!targetFragment.isAdded()) {
                mTransaction.hide(mCurrentFragment).add(R.id.j_frame_container, targetFragment).commit();
            } else {
                mTransaction.hide(mCurrentFragment).show(targetFragment).commit();
            }
            mCurrentFragment = targetFragment;
        }
    }

    private void refreshTab() {
        if (selectedTabIdx == 0) {
            // The selected label gets the theme color and the active shape background, and the
            // other label gets gray text on white.
            normalTextView.setTextColor(getResources().getColor(R.color.j_theme));
            normalTextView.setBackgroundResource(R.drawable.j_tab_active_shape);
            exceptionTextView.setTextColor(getResources().getColor(R.color.j_deep_gray_text));
            exceptionTextView.setBackgroundColor(Color.WHITE);
        } else {
            normalTextView.setTextColor(getResources().getColor(R.color.j_deep_gray_text));
            normalTextView.setBackgroundColor(Color.WHITE);
            exceptionTextView.setTextColor(getResources().getColor(R.color.j_theme));
            exceptionTextView.setBackgroundResource(R.drawable.j_tab_active_shape);
        }
    }

    private void initUI() {
        normalTextView = findViewById(R.id.j_normal_text);
        exceptionTextView = findViewById(R.id.j_exception_text);
        normalTextView.setOnClickListener(this);
        exceptionTextView.setOnClickListener(this);
    }

    public void headerLeftClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves the index unchanged but still restyles the labels and
        // checks the fragments.
        int id = v.getId();
        if (id == R.id.j_normal_text) {
            selectedTabIdx = 0;
        } else if (id == R.id.j_exception_text) {
            selectedTabIdx = 1;
        }
        refreshTab();
        switchTab();
    }
}
