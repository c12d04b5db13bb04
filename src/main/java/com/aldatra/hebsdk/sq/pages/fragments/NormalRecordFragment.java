/*
 * Shows one user's record list in a RecyclerView, fetched page by page through
 * JQRCodeLogic.getRecord with 0 as its second argument. onCreateView builds the adapter, refresh
 * layout, loading dialog and logic object, then loads page 0 under the blocking dialog.
 * Pull-to-refresh resets page to 0 and replaces the list, while load-more advances page and
 * appends to it. page and totalPage are shared by the listeners and the callback, so each
 * request's index depends on how earlier requests ended.
 */
package com.aldatra.hebsdk.sq.pages.fragments;

import android.annotation.SuppressLint;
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
import com.aldatra.hebsdk.sq.pages.adapter.NormalRecordAdapter;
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
public class NormalRecordFragment extends Fragment {

    private NormalRecordAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * page is a zero-based page index, pageSize the number of rows asked for per request, and
     * totalPage the page count from the latest response that was not a load-more.
     */
    private int page = 0, pageSize = 10, totalPage;
    private LoadingDialog loadingDialog;
    private JQRCodeLogic jqrCodeLogic;
    /**
     * Stays null when the no-argument constructor is used, and is then passed to getRecord as
     * null.
     */
    private String innerUserId;

    public NormalRecordFragment() {
    }

    public NormalRecordFragment(String innerUserId) {
        this.innerUserId = innerUserId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.j_fragment_normal_record, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.j_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        adapter = new NormalRecordAdapter(getContext());
        recyclerView.setAdapter(adapter);

        refreshLayout = mView.findViewById(R.id.j_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                fetchData(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With pages 0 and 1 already shown, page becomes 2 and page 2 is requested.
                page++;
                fetchData(false, true);
            }
        });
        loadingDialog = new LoadingDialog.Builder(getContext()).setMessage("请稍后").create();
        jqrCodeLogic = new JQRCodeLogic(getContext());

        // Runs only after loadingDialog and jqrCodeLogic are assigned, since fetchData uses both;
        // the first page loads once per view creation, not on each resume.
        fetchData(true, false);

        return mView;
    }

    /**
     * isFirstFetch chooses the blocking dialog over the refresh header, and isLoadMore chooses
     * appending over replacing the adapter's data.
     */
    private void fetchData(final boolean isFirstFetch, final boolean isLoadMore) {
        if (isFirstFetch)
            loadingDialog.show();

        // The second argument selects which records come back; ExceptionRecordFragment passes 1
        // for its list.
        jqrCodeLogic.getRecord(innerUserId, 0, page, pageSize, new LogicCallback<RecordVO>() {
            @Override
            public void onSuccess(RecordVO data) {
                if (!isLoadMore) {
                    if (isFirstFetch)
                        loadingDialog.dismiss();
                    else
                        refreshLayout.finishRefresh();
                    // totalPage is updated only here, so load-more checks compare against the
                    // count seen at the last refresh or initial load.
                    totalPage = data.getTotalPage();
                    adapter.setData(data.getList());
                } else {
                    // Unlike ExceptionRecordFragment, page is not reset here. After the last page
                    // (index totalPage - 1) it is restored only by a pull-to-refresh.
                    if (page >= totalPage - 1)
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    else
                        refreshLayout.finishLoadMore();

                    // Rows are appended even for the last page: with totalPage 3, the load-more
                    // for page 2 meets 2 >= 2, turns off further loads and still adds its rows.
                    adapter.addData(data.getList());
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                // Failure leaves the list unchanged and ends the dialog or the pull; a failed
                // load-more steps page back, so the next one asks for the same page.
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
