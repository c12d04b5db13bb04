/*
 * Lets the user complete a trip record that lacks either its entry or its exit. The TradeRecord
 * and user id come from the launching intent, and initViews fills in the known side and marks the
 * missing one as to be chosen. selectStation opens JStationActivity for that missing side, and
 * onActivityResult stores the line and station that come back. submit sends these through
 * JQRCodeLogic.supplement. Nothing is sent until a station has been picked; success closes the
 * screen, and failure keeps it open with the error message shown.
 */
package com.aldatra.hebsdk.sq.pages;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.logic.JQRCodeLogic;
import com.aldatra.hebsdk.sq.logic.LogicCallback;
import com.aldatra.hebsdk.sq.model.TradeRecord;
import com.aldatra.mobilesdk.commonlib.StringTool;
import com.aldatra.mobilesdk.commonlib.base.ABaseActivity;
import com.aldatra.mobilesdk.uilib.dialog.LoadingDialog;

public class JQRCodeSupplementActivity extends ABaseActivity {

    private TextView j_supp_text;
    private TextView j_last_time_text;
    private TextView j_in_station_text;
    private TextView j_out_station_text;
    private TextView j_in_time_text;
    private TextView j_out_time_text;

    /**
     * Set once from the intent in initViews. Its matflag decides which side can be edited and what
     * submit sends: "1" means no entry record was detected, and "2" means no exit record was
     * detected.
     */
    private TradeRecord tradeRecord;

    /**
     * lineId and stationId stay null until onActivityResult receives a selection, and submit
     * refuses to send while either is empty.
     */
    private String lineId;
    private String stationId;
    String innerUserId;
    private String stationName;

    private LoadingDialog loadingDialog;
    private JQRCodeLogic jqrCodeLogic;

    @Override
    protected int getLayoutId() {
        return R.layout.j_activity_supplement;
    }

    @Override
    protected void initViews() {
        j_supp_text = findViewById(R.id.j_supp_text);
        j_last_time_text = findViewById(R.id.j_last_time_text);
        j_in_station_text = findViewById(R.id.j_in_station_text);
        j_out_station_text = findViewById(R.id.j_out_station_text);
        j_in_time_text = findViewById(R.id.j_in_time_text);
        j_out_time_text = findViewById(R.id.j_out_time_text);

        // Stays null if the extra is absent; it is passed to the supplement call unchanged.
        innerUserId = getIntent().getStringExtra("J_SDK_USER_ID");
        tradeRecord = (TradeRecord) getIntent().getSerializableExtra("J_SDK_SUPP_ITEM");

        // A missing record can be neither shown nor submitted, so the screen shows a parameter
        // error and closes.
        if (tradeRecord != null) {
            // For flag "1" the exit side is filled from otinfo and entry must be chosen; flag "2"
            // is the reverse, using ininfo. Any other value leaves the station and time views as
            // the layout set them.
            switch (tradeRecord.getMatflag()) {
                case "1":
                    j_supp_text.setText("未检测到进站记录");

                    j_in_station_text.setText("请选择");
                    j_out_station_text.setText(tradeRecord.getOtinfo().getStationnm());
                    j_in_time_text.setText("未进站");
                    // Record times come as yyyyMMddHHmmss strings and are shown here as month,
                    // day, hour and minute.
                    j_out_time_text.setText(StringTool.formatTimeStr(tradeRecord.getOtinfo().getTime(), "yyyyMMddHHmmss", "MM月dd日 HH:mm"));
                    break;

                case "2":
                    j_supp_text.setText("未检测到出站记录");

                    j_in_station_text.setText(tradeRecord.getIninfo().getStationnm());
                    j_out_station_text.setText("请选择");
                    j_in_time_text.setText(StringTool.formatTimeStr(tradeRecord.getIninfo().getTime(), "yyyyMMddHHmmss", "MM月dd日 HH:mm"));
                    j_out_time_text.setText("未出站");
                    break;
            }
            j_last_time_text.setText(StringTool.formatTimeStr(tradeRecord.getMakeuptime(), "yyyyMMddHHmmss","yyyy/MM/dd HH:mm:ss"));

        } else {
            Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void headerLeftClick(View view) {
        finish();
    }

    /**
     * Only the button for the missing side reacts: the in button under flag "1" uses request code
     * 1, and the out button under flag "2" uses code 2. Any other tap does nothing. The request
     * code later tells onActivityResult which text view gets the station name.
     */
    public void selectStation(View view) {
        if (view.getId() == R.id.j_in_btn && tradeRecord.getMatflag().equals("1")) {// 进站
            Intent in = new Intent(mContext, JStationActivity.class);
            startActivityForResult(in, 1);
        } else if (view.getId() == R.id.j_out_btn && tradeRecord.getMatflag().equals("2")) {// 出站
            Intent in = new Intent(mContext, JStationActivity.class);
            startActivityForResult(in, 2);
        }
    }

    /**
     * 提交补登
     */
    public void submit(View view) {

        if (TextUtils.isEmpty(lineId) || TextUtils.isEmpty(stationId)) {
            Toast.makeText(mContext, "请先选择站点", Toast.LENGTH_SHORT).show();
            return;
        }

        final String supplementType;
        final String opId;

        // The request carries the order number of the side that was recorded. A missing entry
        // (flag "1") sends type "22" with the exit order number, and a missing exit sends type
        // "21" with the entry order number.
        switch (tradeRecord.getMatflag()) {
            case "1":// 进站补登
                supplementType = "22";
                opId = tradeRecord.getOtinfo().getOrderno();// 出站订单号
                break;

            case "2":// 出站补登
                supplementType = "21";
                opId = tradeRecord.getIninfo().getOrderno();// 进站订单号
                break;

            default:
                supplementType = "";
                opId = "";
                break;
        }

        // A new dialog and logic object are built on every submit, not reused.
        loadingDialog = new LoadingDialog.Builder(mContext).setMessage("请稍后").create();
        jqrCodeLogic = new JQRCodeLogic(JQRCodeSupplementActivity.this);

        loadingDialog.show();
        // Both callbacks dismiss the dialog first. Only success finishes the screen, so after an
        // error the user can retry with the same selection.
        jqrCodeLogic.supplement(lineId, stationId, innerUserId, opId, supplementType, new LogicCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                loadingDialog.dismiss();
                Toast.makeText(mContext, "补登成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                loadingDialog.dismiss();
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick or missing data leaves earlier choices untouched. The ids are stored
        // whatever the request code; the code only picks the label to update.
        if (resultCode == RESULT_OK && data != null) {
            lineId = data.getStringExtra("lineId");
            stationId = data.getStringExtra("stationId");
            stationName = data.getStringExtra("stationName");
            if (requestCode == 1){
                j_in_station_text.setText(stationName);
            } else if (requestCode == 2){
                j_out_station_text.setText(stationName);
            }
        }
    }
}
