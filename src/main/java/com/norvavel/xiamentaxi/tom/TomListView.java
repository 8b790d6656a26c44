package com.norvavel.xiamentaxi.tom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.norvavel.xiamentaxi.R;

import java.util.HashMap;
import java.util.List;

/**
 * List of map rows: a RecyclerView inside a SmartRefreshLayout, each row bound through the
 * listener's onConvert, with list_empty shown while there are no rows.
 */
public class TomListView extends RelativeLayout {
    private SmartRefreshLayout smartbox;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder> adapter;

    public interface TomlistviewListener {
        void onConvert(HashMap<String, Object> data, BaseViewHolder holder);
        void onRefresh(RefreshLayout refreshLayout);
        void onLoadMore(RefreshLayout refreshLayout);
    }

    public TomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tom_listview, this, true);
        smartbox = findViewById(R.id.smartbox);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Rows use itemLayout; the two flags turn pull-to-refresh and load-more on. Call before setData.
     */
    public void initClass(int itemLayout, boolean enableRefresh, boolean enableLoadMore, TomlistviewListener listener) {
        adapter = new BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder>(itemLayout) {
            @Override
            protected void convert(BaseViewHolder holder, HashMap<String, Object> data) {
                listener.onConvert(data, holder);
            }
        };
        recyclerView.setAdapter(adapter);
        // The empty view is inflated against the RecyclerView, so the adapter must be attached first.
        adapter.setEmptyView(R.layout.list_empty);
        smartbox.setEnableRefresh(enableRefresh);
        smartbox.setEnableLoadMore(enableLoadMore);
        smartbox.setOnRefreshListener(listener::onRefresh);
        smartbox.setOnLoadMoreListener(listener::onLoadMore);
    }

    // The rows are copied, so the caller may change its list and call this again.
    public void setData(List<HashMap<String, Object>> data) {
        adapter.setList(data);
    }
}
