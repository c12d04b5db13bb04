/*
 * Shows a QR code for a user after checking the app's package name and signing digest against
 * SecuritySDK values, and after checking that the launching intent carries a user id and a mobile
 * phone. Startup first queries account info. A registered and certified account has its inner user
 * id stored locally and broadcast, and then the code text is fetched and drawn as a 400x400
 * bitmap. Every logic callback reaches the UI only by posting a numbered message to uiHandler. The
 * handler toggles the loading dialog, the error panel and the refresh indicator, or opens a page.
 * The inner user id from the query is shared by later requests and is returned when the screen
 * closes.
 */
package com.aldatra.hebsdk.sq.pages;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.logic.JQRCodeLogic;
import com.aldatra.hebsdk.sq.logic.LogicCallback;
import com.aldatra.hebsdk.sq.macro.Defines;
import com.aldatra.hebsdk.sq.model.AccQueryInfoModel;
import com.aldatra.hebsdk.sq.views.ZoomInQRCodeDialog;
import com.aldatra.mobilesdk.commonlib.ImageTool;
import com.aldatra.mobilesdk.commonlib.LoggerTool;
import com.aldatra.mobilesdk.commonlib.SysTool;
import com.aldatra.mobilesdk.commonlib.base.ABaseActivity;
import com.aldatra.mobilesdk.uilib.dialog.LoadingDialog;
import com.aldatra.securitylib.SecuritySDK;

public class JQRCodeActivity extends ABaseActivity {

    private JQRCodeLogic jqrCodeLogic;

    private LinearLayout errorLay;
    private Button errorBtn;
    private TextView errorTextView;
    private ImageView qrcodeImageView;
    private ImageView refreshImageView;
    private TextView refreshTextView;

    /**
     * The outer values come from the launching intent and are sent to the account query and to
     * opening an account. The inner id comes from the query reply and is used by the QR code and
     * signing calls.
     */
    private String outerMobilePhone;
    private String outerUserId;
    /**
     * Starts as an empty string, so record and close pass "" until a query reply sets it.
     */
    private String innerUserId = "";
    private LoadingDialog loadingDialog;
    private long lastRefreshTimeStamp;
    /**
     * Holds the last drawn code; zoomIn does nothing while this is still null.
     */
    private Bitmap codeBitmap;
    /**
     * Counts manual refreshes. Taps 1 to 5 fetch a new code, and the sixth tap finishes the
     * activity instead.
     */
    private int refreshCount;

    private ZoomInQRCodeDialog zoomInQRCodeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.j_activity_qrcode;
    }

    @Override
    protected void initViews() {

        // Returning early leaves the views, the loading dialog and jqrCodeLogic unassigned, so the
        // blocking dialog is the only UI and its button finishes the activity.
        if (!getPackageName().equals(SecuritySDK.getValue("KEY_ENABLE_PACK_NAME"))
                || !SysTool.getSignMD5(this, getPackageName()).equalsIgnoreCase(SecuritySDK.getValue("KEY_ENABLE_PACK_SIGN_MD5"))) {
            errorTip("应用包名或签名验证错误，请使用正确配置");
            return;
        }

        outerUserId = getIntent().getStringExtra("J_SDK_USER_ID");
        outerMobilePhone = getIntent().getStringExtra("J_SDK_MOBILE_PHONE");

        // TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one both
        // fail.
        if (TextUtils.isEmpty(outerUserId) || TextUtils.isEmpty(outerMobilePhone)) {
            errorTip("必传参数验证错误，请确定正确传递所有参数");
            return;
        }

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //FLAG_SECURE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // 自动调高屏幕亮度
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full brightness applies only to this window while it is shown.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(params);

        //初始化UI
        errorLay = findViewById(R.id.j_error_lay);
        errorBtn = findViewById(R.id.j_error_btn);
        errorTextView = findViewById(R.id.j_error_text);
        qrcodeImageView = findViewById(R.id.j_qrcode_img);
        refreshImageView = findViewById(R.id.j_refresh_icon);
        refreshTextView = findViewById(R.id.j_refresh_text);

        // One dialog is shared by every request; each request shows it, and the handler messages
        // other than 3, 4 and 8 hide it.
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage("请稍后")
                .create();

        jqrCodeLogic = new JQRCodeLogic(this);
        // Must run last, because it uses both jqrCodeLogic and loadingDialog.
        queryAccInfo();

    }

    /**
     * The dialog cannot be cancelled, so its single button, which dismisses it and finishes the
     * activity, is the only way out.
     */
    private void errorTip(String msg) {
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    loadingDialog.dismiss();
                    errorLay.setVisibility(View.GONE);
                    // msg.obj is the raw code text, encoded with the "iso-8859-1" charset into a
                    // 400 by 400 bitmap that is kept for zoomIn.
                    codeBitmap = ImageTool.createQRImage((String) msg.obj, 400, 400, null, "iso-8859-1");
                    qrcodeImageView.setImageBitmap(codeBitmap);
                    break;
                }
                case 1: {
                    loadingDialog.dismiss();
                    errorLay.setVisibility(View.VISIBLE);
                    // obj is the {errno, errInfo} pair built in fetchData's onError, in that
                    // order.
                    String[] errMsg = (String[]) msg.obj;
                    // Error code "001511" shows fixed strings and binds the button to aliSign. Any
                    // other code shows errInfo and binds the button to a first fetch. The listener
                    // is replaced each time, so only the latest action runs.
                    if (errMsg[0].equals("001511")) {
                        errorTextView.setText(R.string.j_un_ali_sign);
                        errorBtn.setText(R.string.j_open_account);
                        errorBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                aliSign();
                            }
                        });
                    } else {
                        errorTextView.setText(errMsg[1]);
                        errorBtn.setText(R.string.j_retry);
                        errorBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchData(true);
                            }
                        });
                    }
                    break;
                }
                // Cases 3 and 4 only swap the refresh icon and text. A non-first fetch does not
                // show the loading dialog, so there is nothing to hide here.
                case 3: {
                    refreshImageView.setImageResource(R.drawable.j_refresh);
                    refreshTextView.setText(R.string.j_refresh_text);
                    break;
                }
                case 4: {
                    refreshImageView.setImageResource(R.drawable.j_attention);
                    refreshTextView.setText(R.string.j_refresh_text_ing);
                    break;
                }
                case 5: {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(mContext, JWebActivity.class);
                    // obj is the url returned by getWebUrl, passed to JWebActivity under the "url"
                    // key.
                    intent.putExtra("url", (String) msg.obj);
                    startActivity(intent);
                    break;
                }
                case 6: {
                    loadingDialog.dismiss();
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 7: {
                    loadingDialog.dismiss();
                    errorLay.setVisibility(View.VISIBLE);
                    errorTextView.setText((String) msg.obj);
                    errorBtn.setText(R.string.j_open_account);
                    errorBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success, -1 hides the dialog and queryAccInfo runs again, which
                            // shows it again. Errors go to message 6 as a toast, and the error
                            // panel stays as it is.
                            loadingDialog.show();
                            jqrCodeLogic.openAcc(JQRCodeActivity.this, outerMobilePhone, outerUserId, new LogicCallback<AccQueryInfoModel>() {
                                @Override
                                public void onSuccess(AccQueryInfoModel model) {
                                    uiHandler.sendEmptyMessage(-1);
                                    queryAccInfo();
                                }

                                @Override
                                public void onError(String errno, String errInfo) {
                                    LoggerTool.e(errno + ":" + errInfo);
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = 6;
                                    msg.obj = errInfo;
                                    uiHandler.sendMessage(msg);
                                }
                            });
                        }
                    });
                    break;
                }
                case 8: {
                    Intent intent = new Intent(Defines.Common.INNER_ACTION);
                    // setPackage limits the broadcast to receivers in this same app. The extra
                    // carries the inner id that was just saved.
                    intent.setPackage(getPackageName());
                    intent.putExtra(Defines.Common.START_RESULT_INNER_UID, innerUserId);
                    sendBroadcast(intent);
                    break;
                }
                case -1: {
                    loadingDialog.dismiss();
                    break;
                }
                default:
                    break;

            }

        }
    };

    /**
     * A reply with is_register "T" and is_certified "1" leads to a broadcast and a first fetch.
     * Any other reply, or a null model, ends in message 7, which offers account opening. Errors
     * only produce a toast.
     */
    private void queryAccInfo() {
        loadingDialog.show();
        jqrCodeLogic.queryAccInfo(outerMobilePhone, outerUserId, new LogicCallback<AccQueryInfoModel>() {
            @Override
            public void onSuccess(AccQueryInfoModel model) {
                if (model != null) {
                    innerUserId = model.getUser_id();
                    if (!TextUtils.isEmpty(model.getIs_register()) && model.getIs_register().equals("T")
                            && !TextUtils.isEmpty(model.getIs_certified()) && model.getIs_certified().equals("1")) {

                        // 判断数据先前显示是不是本人的数据，这里就是内部用户登录id
                        String global_inner_user_id = jqrCodeLogic.getLocalData(Defines.Common.CURRENT_INNER_USER_ID);

                        // Example: stored id "A" and reply id "B" clears everything and then saves
                        // "B". Stored "B" and reply "B" keeps the cached data.
                        if (TextUtils.isEmpty(global_inner_user_id) || !innerUserId.equals(global_inner_user_id)) { // 删除非本人的数据
                            jqrCodeLogic.clearLocalData();
                        }
                        jqrCodeLogic.saveLocalData(Defines.Common.CURRENT_INNER_USER_ID, innerUserId);

                        // The broadcast is queued before the fetch, so it is handled before the
                        // fetch's own messages.
                        uiHandler.sendEmptyMessage(8);

                        fetchData(true);

                        return;

                    } else {
                        //缓存数据至本地
                        jqrCodeLogic.clearLocalData();
                        jqrCodeLogic.saveLocalData(Defines.Common.CURRENT_INNER_USER_ID, innerUserId);
                    }
                }

                Message msg = uiHandler.obtainMessage();
                msg.what = 7;
                msg.obj = "暂未开通二维码账户，请开通后再试";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errno, String errInfo) {
                LoggerTool.e(errno + ":" + errInfo);
                Message msg = uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = errInfo;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A first fetch shows the blocking loading dialog. A refresh shows only the in-progress
     * indicator (message 4) and leaves the old code visible until the new one arrives.
     */
    private void fetchData(final boolean isFirstFetch) {
        if (isFirstFetch) {
            loadingDialog.show();
        } else {
            uiHandler.sendEmptyMessage(4);
        }

        jqrCodeLogic.getQRCode(outerMobilePhone, innerUserId, new LogicCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                if (!isFirstFetch) {
                    // A successful refresh waits 1000 ms before drawing the code and restoring the
                    // idle indicator, so the in-progress state stays up for at least a second
                    // after the reply.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = data;
                            uiHandler.sendMessage(msg);
                            uiHandler.sendEmptyMessage(3);
                        }
                    }, 1000);
                } else {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = data;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(String errno, String errInfo) {
                LoggerTool.e(errno + ":" + errInfo);
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                msg.obj = new String[]{errno, errInfo};
                uiHandler.sendMessage(msg);
                // A failed refresh still resets the indicator, and message 1 also shows the error
                // panel over the code.
                if (!isFirstFetch) {
                    uiHandler.sendEmptyMessage(3);
                }
            }
        });
    }


    /**
     * Only status 1 continues to payQuery. Any other status just hides the dialog.
     */
    private void aliSign() {
        loadingDialog.show();
        jqrCodeLogic.openAccAliSign(this, outerMobilePhone, innerUserId, new LogicCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                uiHandler.sendEmptyMessage(-1);
                if (status == 1) {
                    payQuery();
                }
            }

            @Override
            public void onError(String errno, String errInfo) {
                LoggerTool.e(errno + ":" + errInfo);
                Message msg = uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = errInfo;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Also reached from onNewIntent when the app is reopened through the "hebcst" scheme.
     */
    private void payQuery() {
        loadingDialog.show();
        jqrCodeLogic.payCodeQuery(outerMobilePhone, innerUserId, new LogicCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                uiHandler.sendEmptyMessage(-1);
                // Any successful reply fetches a new code, whatever status it carries. The fetch
                // is queued after the hide above, so its loading dialog stays up.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchData(true);
                    }
                });
            }

            @Override
            public void onError(String errno, String errInfo) {
                LoggerTool.e(errno + ":" + errInfo);
                Message msg = uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = errInfo;
                uiHandler.sendMessage(msg);
            }
        });
    }

    public void headerLeftClick(View view) {
        close();
    }

    public void refreshQRCode(View view) {
        // Example: with refreshCount at 4, the tap raises it to 5 and fetches. The next tap sees 5
        // and finishes without setting a result.
        if (refreshCount < 5) {
            refreshCount++;
            fetchData(false);
        } else {
            finish();
        }
    }

    public void record(View view) {
        Intent intent = new Intent(this, JQRCodeRecordActivity.class);
        // Passes the inner id under the same "J_SDK_USER_ID" key that this activity reads the
        // outer id from.
        intent.putExtra("J_SDK_USER_ID", innerUserId);
        startActivity(intent);
    }

    public void questions(View view) {
        loadingDialog.show();
        // questions and guide differ only in the key passed to getWebUrl and in this success log.
        // Both open the returned url through message 5.
        jqrCodeLogic.getWebUrl("15", new LogicCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoggerTool.n(data);
                Message msg = uiHandler.obtainMessage();
                msg.what = 5;
                msg.obj = data;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errno, String errInfo) {
                LoggerTool.e(errno + ":" + errInfo);
                Message msg = uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = errInfo;
                uiHandler.sendMessage(msg);
            }
        });
    }

    public void guide(View view) {
        loadingDialog.show();
        jqrCodeLogic.getWebUrl("16", new LogicCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 5;
                msg.obj = data;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errno, String errInfo) {
                LoggerTool.e(errno + ":" + errInfo);
                Message msg = uiHandler.obtainMessage();
                msg.what = 6;
                msg.obj = errInfo;
                uiHandler.sendMessage(msg);
            }
        });
    }

    public void zoomIn(View view) {
        if (null == codeBitmap) return;

        // The dialog is built once and reused. Its dismiss listener puts back the theme status bar
        // color that zoomIn sets to white while the dialog is shown.
        if (zoomInQRCodeDialog == null) {
            zoomInQRCodeDialog = new ZoomInQRCodeDialog(this);
            zoomInQRCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.j_theme));
                }
            });
        }
        zoomInQRCodeDialog.show();
        // The image is set after show on every call, so the dialog always shows the latest bitmap.
        zoomInQRCodeDialog.setImage(codeBitmap);
        getWindow().setStatusBarColor(Color.WHITE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Intents with no data, an empty scheme or any scheme other than "hebcst" are ignored.
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if (scheme.equals("hebcst")) {
                    payQuery();
                }
            }
        }
    }

    /**
     * Back and the header button both end here. The result code is Defines.Common.START_TAG, and
     * the inner id is included even when it is still "".
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra(Defines.Common.START_RESULT_INNER_UID, innerUserId);
        setResult(Defines.Common.START_TAG, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

}
