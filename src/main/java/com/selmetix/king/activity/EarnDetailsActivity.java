/*
 * Shows the user's coin earnings as a paged list of 15 items per page, with pull-to-refresh and
 * load-more. pageIndex is the next page to request, and appendData advances it after every
 * successful response of either kind. Whether load-more continues depends on whether a page came
 * back full. onCreate's order matters: initViews creates recyclerView, which initAdapter needs,
 * and initAdapter creates earnAdapter, which refreshData needs.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.feng.base.bean.EarnDetailBean;
import com.selmetix.king.R;
import com.selmetix.king.adapter.EarnDetailsAdapter;

import java.util.Collection;
import java.util.List;

import unnamed.EarnDetailsRequest;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class EarnDetailsActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private EarnDetailsAdapter earnAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_details);
        initViews();
        initAdapter();
        refreshData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_ac_earn_details);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_ac_earn_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Shows the spinner for the first load. Either callback of refreshData turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        findViewById(R.id.iv_ac_earn_details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private int pageIndex = 1;

    private void refreshData() {
        pageIndex = 1;
        // Load-more is switched off while a refresh resets pageIndex, and both callbacks switch it
        // back on.
        earnAdapter.setEnableLoadMore(false);
        EarnDetailsRequest request = new EarnDetailsRequest();
        request.fetch(pageIndex, 15, UserManager.getInstance().getId(), new ResponseCallback<List<EarnDetailBean>>() {
            @Override
            public void onSuccess(final List<EarnDetailBean> earnDetailBeans) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendData(true, earnDetailBeans);
                        earnAdapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(EarnDetailsActivity.this, "获取金币明细失败");
                        earnAdapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void initAdapter() {
        earnAdapter = new EarnDetailsAdapter();
        earnAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        }, recyclerView);
        earnAdapter.openLoadAnimation();
        recyclerView.setAdapter(earnAdapter);
        // Shown by the adapter whenever its data list is empty.
        earnAdapter.setEmptyView(R.layout.empty_view);
    }

    /**
     * pageIndex is not reset here, and a failure leaves it unchanged, so a retry asks for the same
     * page again.
     */
    private void loadMoreData() {

        EarnDetailsRequest request = new EarnDetailsRequest();
        request.fetch(pageIndex, 15, UserManager.getInstance().getId(), new ResponseCallback<List<EarnDetailBean>>() {
            @Override
            public void onSuccess(final List<EarnDetailBean> earnDetailBeans) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Normally false, because a successful refresh has already moved pageIndex
                        // to 2. If no refresh has succeeded yet, this request fetched page 1 and
                        // its result replaces the list.
                        appendData(pageIndex == 1, earnDetailBeans);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        earnAdapter.loadMoreFail();
                        Toast.makeText(EarnDetailsActivity.this, "加载更多失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void appendData(boolean isRefresh, List<EarnDetailBean> earnDetailBeans) {
        // Example: a refresh returns 15 items, so pageIndex goes from 1 to 2 and load-more stays
        // open. A later page of 7 moves it to 3 and ends load-more.
        pageIndex++;
        int size = earnDetailBeans == null ? 0 : earnDetailBeans.size();
        if (isRefresh) {
            earnAdapter.setNewData(earnDetailBeans);
        } else {
            // An empty or null page adds nothing, but it still advances pageIndex and, being under
            // 15, ends load-more.
            if (size > 0) {
                earnAdapter.addData((Collection<EarnDetailBean>) earnDetailBeans);
            }
        }

        if (size < 15) {
            // The refresh flag is passed along, so the end state after a short first page differs
            // from the one after a short later page.
            earnAdapter.loadMoreEnd(isRefresh);
        } else {
            earnAdapter.loadMoreComplete();
        }
    }
}
