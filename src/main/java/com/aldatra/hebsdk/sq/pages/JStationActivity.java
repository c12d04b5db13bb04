/*
 * A two-pane picker that returns a station to the screen that opened it. The left list shows lines
 * loaded by JQRCodeLogic.getStationList, and the right list shows the stations of the selected
 * line. After loading, the first line is selected. Tapping a line moves the selection and refills
 * the right list. Tapping a station returns lineId, stationId and stationName with RESULT_OK and
 * closes the screen, while the back action returns no result.
 */
package com.aldatra.hebsdk.sq.pages;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.logic.JQRCodeLogic;
import com.aldatra.hebsdk.sq.logic.LogicCallback;
import com.aldatra.hebsdk.sq.model.StationModel;
import com.aldatra.hebsdk.sq.pages.adapter.StationLeftAdapter;
import com.aldatra.hebsdk.sq.pages.adapter.StationRightAdapter;
import com.aldatra.mobilesdk.commonlib.base.ABaseActivity;
import com.aldatra.mobilesdk.uilib.dialog.LoadingDialog;

import java.util.List;

public class JStationActivity extends ABaseActivity {

    /**
     * Null until the load succeeds; the left click handler indexes into it by the tapped position.
     */
    private List<StationModel> stationList;

    private StationLeftAdapter leftAdapter;
    private StationRightAdapter rightAdapter;

    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;

    /**
     * Holds the currently selected line, so that a station tap can return it together with the
     * station.
     */
    private String lineId;
    private String stationId;

    private LoadingDialog loadingDialog;
    private JQRCodeLogic jqrCodeLogic;

    @Override
    protected int getLayoutId() {
        return R.layout.j_activity_station_list;
    }

    @Override
    protected void initViews() {
        leftRecyclerView = findViewById(R.id.j_left_recycler_view);
        rightRecyclerView = findViewById(R.id.j_right_recycler_view);

        leftRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        leftRecyclerView.setHasFixedSize(true);
        leftAdapter = new StationLeftAdapter(mContext, new StationLeftAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<StationModel.LineinfoBean> lineInfos) {
                // Exactly one line stays marked as selected: tapping position 2 in a list of four
                // sets the flags to false, false, true, false.
                for (int i = 0; i < stationList.size(); i++) {
                    stationList.get(i).setSelected(i == position);
                }
                lineId = stationList.get(position).getLineid();
                // The same list is passed again so that the left pane can redraw the changed
                // selection.
                leftAdapter.setData(stationList);
                rightAdapter.setData(lineInfos);
            }
        });
        leftRecyclerView.setAdapter(leftAdapter);

        rightRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rightRecyclerView.setHasFixedSize(true);
        rightAdapter = new StationRightAdapter(mContext, new StationRightAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StationModel.LineinfoBean lineinfoBean) {
                // Only stations of the line shown on the right can be tapped, so the returned
                // lineId matches this station.
                stationId = lineinfoBean.getId();
                String stationName = lineinfoBean.getName();
                Intent intent = new Intent();
                intent.putExtra("lineId", lineId);
                intent.putExtra("stationId", stationId);
                intent.putExtra("stationName", stationName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rightRecyclerView.setAdapter(rightAdapter);

        loadingDialog = new LoadingDialog.Builder(mContext).setMessage("请稍后").create();
        jqrCodeLogic = new JQRCodeLogic(JStationActivity.this);

        // Called last, after both adapters exist, because the success callback fills both of them.
        fetchData();
    }

    public void headerLeftClick(View view) {
        finish();
    }

    private void fetchData() {
        loadingDialog.show();
        jqrCodeLogic.getStationList(new LogicCallback<List<StationModel>>() {
            @Override
            public void onSuccess(List<StationModel> stationModels) {
                loadingDialog.dismiss();
                stationList = stationModels;
                leftAdapter.setData(stationList);

                // A null or empty list leaves the right pane without data and lineId unset.
                if (stationModels != null && stationModels.size() > 0) {
                    stationModels.get(0).setSelected(true);
                    lineId = stationModels.get(0).getLineid();
                    rightAdapter.setData(stationModels.get(0).getLineinfo());
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The screen stays open after an error, and fetchData is not called again here.
                loadingDialog.dismiss();
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
