/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more.
 * loadFirstPage and loadNextPage each fetch one page through WithdrawHistoryApi and switch back to
 * the UI thread. They then pass the rows to showOrders, which fills or extends the adapter and
 * advances the shared page counter. That counter ties the two loads together: a refresh resets it
 * to 1, and a load-more answer that arrives after the reset is dropped. onCreate must build the
 * views before the adapter, since the load-more listener is bound to recyclerView, and the adapter
 * before the first load, which uses it.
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
import com.feng.base.bean.WithDrawHistory;
import com.selmetix.king.R;
import com.selmetix.king.adapter.MyOrderAdapter;

import java.util.List;

import unnamed.ResponseCallback;
import unnamed.WithdrawHistoryApi;

/**
 * 订单 界面，展示自己的提现信息
 */

public class MyOrderActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyOrderAdapter adapter;
    /**
     * Number of the next page to request: 1 before any page has been shown, then increased once
     * for each answer that showOrders displays.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order);
        initViews();
        initAdapter();
        loadFirstPage();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_ac_my_order);
        refreshLayout = findViewById(R.id.sr_ac_my_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The spinner shows from the start because onCreate begins the first load right away; the
        // first load's callbacks turn it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        findViewById(R.id.iv_ac_my_order_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadFirstPage() {
        page = 1;
        // Load-more stays off while the first page is in flight, so the adapter cannot request a
        // next page against a counter about to change; both callbacks turn it back on.
        adapter.setEnableLoadMore(false);
        new WithdrawHistoryApi().fetch(page, new ResponseCallback<List<WithDrawHistory>>() {
            @Override
            public void onSuccess(final List<WithDrawHistory> orders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrders(true, orders);
                        adapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            // A failed first load or refresh leaves page at 1 and the rows already shown; a later
            // load-more then fetches page 1 and, since page is 1, replaces the list instead of
            // appending.
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

    }

    private void initAdapter() {
        adapter = new MyOrderAdapter();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);

        adapter.openLoadAnimation();

        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(R.layout.empty_view);
    }

    private void loadNextPage() {
        // Remembers which page this request is for, so the answer can be checked against page when
        // it arrives.
        final int requested = page;
        new WithdrawHistoryApi().fetch(page, new ResponseCallback<List<WithDrawHistory>>() {
            @Override
            public void onSuccess(final List<WithDrawHistory> orders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh started since this request reset page; its own answer fills
                        // the list, so this page is dropped.
                        if (page != requested) {
                            adapter.loadMoreComplete();
                            return;
                        }
                        boolean replace = false;
                        // page is 1 here only when no first page has succeeded yet, as after a
                        // failed first load.
                        if (page == 1) {
                            replace = true;
                        }
                        showOrders(replace, orders);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // page is not advanced on failure, so the next attempt asks for the same
                        // page again.
                        adapter.loadMoreFail();
                        Toast.makeText(MyOrderActivity.this, "加载更多失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }

    /**
     * replace is true when the list should be replaced (first page) and false when appending. A
     * null list counts as 0 items.
     */
    private void showOrders(boolean replace, List orders) {
        // Advances for every displayed answer, even an empty one: an empty first page still moves
        // page to 2.
        page++;
        int ordersSize = 0;
        if (orders != null) {
            ordersSize = orders.size();
        }
        if (replace) {
            adapter.setNewData(orders);
        } else {
            if (ordersSize > 0) {
                adapter.addData(orders);
            }
        }
        // Fewer than 10 rows means no more pages. For example, a first page of 10 rows moves page
        // to 2 and keeps load-more on; a next page of 3 rows is appended, page becomes 3, and
        // loading ends. Passing replace to loadMoreEnd hides the end footer when the first page is
        // already the last.
        if (ordersSize < 10) {
            // 最后一页
            adapter.loadMoreEnd(replace);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
