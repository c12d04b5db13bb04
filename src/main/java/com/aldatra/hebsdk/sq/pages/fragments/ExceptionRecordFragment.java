package com.aldatra.hebsdk.sq.pages.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.logic.JQRCodeLogic;
import com.aldatra.hebsdk.sq.logic.LogicCallback;
import com.aldatra.hebsdk.sq.model.RecordVO;
import com.aldatra.hebsdk.sq.model.TradeRecord;
import com.aldatra.hebsdk.sq.pages.JQRCodeSupplementActivity;
import com.aldatra.hebsdk.sq.pages.adapter.ExceptionRecordAdapter;
import com.aldatra.mobilesdk.uilib.dialog.LoadingDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Lint's check on the non-default constructor is suppressed; innerUserId reaches this instance
 * only through that constructor. The no-argument one lets the system re-create a restored
 * instance, which JQRCodeRecordActivity then replaces with one built from its intent.
 */
@SuppressLint("ValidFragment")
public class ExceptionRecordFragment extends Fragment {

    private ExceptionRecordAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * page is zero-based and is reset to 0 by pull-to-refresh; totalPage is set only by a
     * non-load-more response.
     */
    private int page = 0, pageSize = 10, totalPage;
    private LoadingDialog loadingDialog;
    private JQRCodeLogic jqrCodeLogic;
    private String innerUserId;

    public ExceptionRecordFragment() {
    }

    public ExceptionRecordFragment(String innerUserId) {
        this.innerUserId = innerUserId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.j_fragment_exception_record, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.j_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Tapping a record opens JQRCodeSupplementActivity with the record and the user id as
        // extras, so TradeRecord must be Serializable or Parcelable for putExtra to accept it.
        adapter = new ExceptionRecordAdapter(getContext(), new ExceptionRecordAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TradeRecord item) {
                Intent intent = new Intent(getContext(), JQRCodeSupplementActivity.class);
                intent.putExtra("J_SDK_SUPP_ITEM", item);
                intent.putExtra("J_SDK_USER_ID", innerUserId);
                getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = mView.findViewById(R.id.j_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts from the first page, and the list is replaced rather than
                // appended.
                page = 0;
                fetchData(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, so the request asks for the next page.
                page++;
                fetchData(false, true);
            }
        });
        loadingDialog = new LoadingDialog.Builder(getContext()).setMessage("请稍后").create();
        jqrCodeLogic = new JQRCodeLogic(getContext());

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so the list also refreshes after returning from
        // the supplement screen. The blocking dialog is shown each time.
        page = 0;
        fetchData(true, false);
    }

    /**
     * isFirstFetch selects the blocking dialog over the pull-to-refresh indicator; isLoadMore
     * selects append over replace.
     */
    private void fetchData(final boolean isFirstFetch, final boolean isLoadMore) {
        if (isFirstFetch)
            loadingDialog.show();

        // Requests type 1, where NormalRecordFragment passes 0.
        jqrCodeLogic.getRecord(innerUserId, 1, page, pageSize,
                new LogicCallback<RecordVO>() {
                    @Override
                    public void onSuccess(RecordVO data) {
                        if (!isLoadMore) {
                            if (isFirstFetch)
                                loadingDialog.dismiss();
                            else
                                refreshLayout.finishRefresh();
                            totalPage = data.getTotalPage();
                            adapter.setData(data.getList());
                        } else {
                            // With totalPage 2, the first load-more fetches page 1, the last, so
                            // no further loads are offered. page then goes back to 0, but the page
                            // just fetched is still appended below.
                            if (page >= totalPage - 1) {
                                page = 0;
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else
                                refreshLayout.finishLoadMore();

                            adapter.addData(data.getList());
                        }
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        // Failure leaves the list unchanged and ends the dialog or the pull; a
                        // failed load-more steps page back, so the next one asks for the same page.
                        loadingDialog.dismiss();
                        if (isLoadMore) {
                            page--;
                            refreshLayout.finishLoadMore(false);
                        } else if (!isFirstFetch)
                            refreshLayout.finishRefresh(false);
                    }
                });
    }

}
