/*
 * Checks on a worker thread whether the stored IMEI belongs to a known user and records the answer
 * in the "user_imei" preferences. getHttpVersion posts the query, keeps the raw reply in the
 * response field, then messages mHandler, which calls toUser to parse it. toUser writes isuser as
 * "false" when success is the string "false", otherwise "true" together with phone taken from
 * message. A reply that fails to parse leaves the preferences unchanged.
 */
package com.ht.harbindt.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class ValUser {
	private Context mContext;
	private String response = "";
	private static final int IS_USER = 1;

	public ValUser(Context context) {
		mContext = context;
	}

	public void getHttpVersion() {
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_imei",
						Context.MODE_PRIVATE);
				// With no stored imei this is null, and string concatenation sends the URL with
				// IMEI=null.
				String imei = sharedPreferences.getString("imei",null);
				response = PostOrGet.sendPost(
						"https://app.metro.example/ditie/app/pub/usercenter/UserCenter/queryUserByIMEI.shtml"
								+"?IMEI="+imei,
						"", null);
				mHandler.sendEmptyMessage(IS_USER);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_USER:
				toUser();
				break;
			default:
				break;
			}
		}
	};

	public void toUser() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String success = jsonObject.get("success").toString();
			String phone = jsonObject.get("message").toString();
			if (success.equals("false")) {
				SharedPreferences.Editor editor = mContext.getSharedPreferences("user_imei", Context.MODE_PRIVATE)
						.edit();
				editor.putString("isuser", "false");
				editor.commit();
			} else {
				SharedPreferences.Editor editor = mContext.getSharedPreferences("user_imei", Context.MODE_PRIVATE)
						.edit();
				editor.putString("isuser", "true");
				editor.putString("phone", phone);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("系统消息");
		builder.setMessage("您的手机绑定有误，请重新绑定!");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
