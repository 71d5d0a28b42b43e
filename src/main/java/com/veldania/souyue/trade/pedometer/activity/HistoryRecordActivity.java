/*
 * Shows a pull-to-refresh list of finished trips read from the local pedometer database, and opens
 * a trip's detail page when a row is tapped. onCreate sets up the title bar, the loading helper
 * and a hidden load-more footer, then initFromCache loads page 1 and creates the adapter. Pulling
 * down reloads from page 1 and clears the list; pulling up appends the next page while hasMore is
 * true. Every load passes the raw rows through getBusinessDate, which pairs them into trips. The
 * isIdel flag keeps a second load from starting while one is running.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.souyue.trade.pedometer.adapter.HistoryAdapter;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshListView;
import com.veldania.xck.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历史记录列表页面
 */
@SuppressLint("ValidFragment")
public class HistoryRecordActivity extends Activity implements LoadingHelp.LoadingClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final String TAG = "TradeNewsFragment";

    public static final int TYPE_DEFAULT = -1;

    public static final int TYPE_SEARCH = 1;

    // 加载帮助类，负责loading
    protected LoadingHelp loadingHelp;

    // 显示的pageIndex
    private int pageIndex;

    // 标示是否在加载，false表正在加载中
    private boolean isIdel = false;

    /**
     * Cleared when a page yields no trips, and reset to true only in initFromCache;
     * onPullUpToRefresh checks it before asking for another page.
     */
    private boolean hasMore = true;

    // 上拉加载的view
    private View footer_parent;

    // listview
    protected PullToRefreshListView mPullToRefreshListView;

    // 当前列表数据的适配器
    private HistoryAdapter mAdapter;

    // 当前列表数据的key，搜索结果
    private String key = "";

    // 当前列表数据类型
    private int type = TYPE_DEFAULT;
    // 当前列表的数据导stepitems内
    private List<StepItem> stepItems = new ArrayList<StepItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_ped_history);
        ImageButton rightButton = (ImageButton) findViewById(R.id.trade_ped_titlebar_menu);
        rightButton.setVisibility(View.GONE);
        TextView activity_bar_title = (TextView) findViewById(R.id.activity_bar_title);
        activity_bar_title.setVisibility(View.VISIBLE);
        activity_bar_title.setText("历史记录");

        View lhroot = findViewById(R.id.load_root);
        loadingHelp = new LoadingHelp(lhroot, this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        View footer = LayoutInflater.from(this).inflate(R.layout.load_more,
                mPullToRefreshListView.getRefreshableView(), false);
        footer_parent = footer.findViewById(R.id.load_more_parent);
        // The footer stays hidden; paging is driven by the pull-up gesture instead.
        footer_parent.setVisibility(View.GONE);
        mPullToRefreshListView.getRefreshableView().addFooterView(footer);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);

        initFromCache();
        loadingHelp.dismiss();
    }

    // 初始化缓存数据
    private void initFromCache() {
        // Resets paging state before the first load, since this runs from onCreate with default
        // field values.
        pageIndex = 1;
        hasMore = true;
        isIdel = true;

        if (mAdapter != null) {
            mAdapter.clearData();//清空数据list
        }
        // The post-increment requests page 1 and leaves pageIndex at 2, so the first pull-up asks
        // for page 2.
        List<StepItem> noDealed = TradeDBUtil.getInstance().selectHistoryRecord(pageIndex++, 1);
        stepItems = getBusinessDate(noDealed);
        // 初始化listview并展示数据
        mAdapter = new HistoryAdapter(this, stepItems);
        // Each call builds a new adapter around the freshly paired list rather than reusing the
        // old one.
        mPullToRefreshListView.setAdapter(mAdapter);
    }

    // 加载更多数据
    private void queryHistoryData(int page, boolean clear) {

        // When a load is already running the call does nothing, not even completing the refresh
        // indicator.
        if (isIdel) {
            // The full-screen loading view only appears when the list is empty, so paging over
            // existing rows keeps them visible.
            if (mAdapter.getCount() <= 0) {
                loadingHelp.onLoading();
            }
            isIdel = false;//标示正在加载中，在下拉刷新调用，避免上拉加载和下拉刷新时的逻辑冲突

            // query data from local database
            List<StepItem> noDealed = TradeDBUtil.getInstance().selectHistoryRecord(page, 1);

            // pair start and end records into trips
            stepItems = getBusinessDate(noDealed);

            if (clear) {
                mAdapter.clearData();
            }

            // An empty result sets hasMore to false, so later pull-ups just close the refresh
            // header; the no-data tip shows only over an empty list.
            if (stepItems.size() > 0) {

                mAdapter.addToEnd(stepItems);
                // pageIndex advances only on a non-empty page, so an empty page is asked for again
                // on the next pull-down.
                pageIndex++;
                loadingHelp.dismiss();

            } else {
                hasMore = false;
                if (mAdapter.getCount() <= 0) {
                    loadingHelp.showOtherTipNoProgress(R.string.no_news);
                }
            }
            isIdel = true;
            // Closes whichever header or footer started the load, on both the success and empty
            // paths.
            mPullToRefreshListView.onRefreshComplete();
        }

    }

    // 搜索数据
    private void queryHistoryData(String key) {

        if (mAdapter.getCount() <= 0) {
            loadingHelp.onLoading();
        }

        // Always reads page 1 and replaces the rows with setDatas, leaving pageIndex, hasMore and
        // isIdel unchanged.
        List<StepItem> noDealed = TradeDBUtil.getInstance().selectHistoryRecord(1, 1);

        // pair start and end records into trips
        stepItems = getBusinessDate(noDealed);

        mAdapter.setDatas(stepItems);
        loadingHelp.dismiss();

    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // 点击重新加载
        pageIndex = 1;

        if (type == TYPE_SEARCH) {
            queryHistoryData(key);
        } else {
            // Retries page 1 without clearing, appending onto whatever rows the adapter already
            // holds.
            queryHistoryData(pageIndex, false);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新
        if (!isIdel) {
            // While a load is running the gesture is ended at once so the header does not stay
            // open.
            mPullToRefreshListView.onRefreshComplete();
        } else {
            pageIndex = 1;

            if (type == TYPE_SEARCH) {

                queryHistoryData(key);

            } else {

                // clear = true empties the adapter only after the new page has been read, just
                // before the rows are added.
                queryHistoryData(pageIndex, true);

            }
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉加载更多

        //判断数据是否加载完成
        if (!isIdel || !hasMore) {
            // Ends the gesture without loading when busy or when an earlier page came back empty.
            mPullToRefreshListView.onRefreshComplete();
        } else {
            if (type == TYPE_SEARCH) {
                queryHistoryData(key);
            } else {
                queryHistoryData(pageIndex, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against taps on an empty list, where there is no item to open.
        if (mAdapter.getCount() > 0) {

            // The adapter position is one ahead of the index in the adapter's rows, so the first
            // row maps to index 0.
            StepItem stepItem = (StepItem) mAdapter.getItem(position - 1);

            //启动历史详情activity
            Intent intent = new Intent(this, HistoryMarkerActivity.class);
            // The trip is handed over as an extra, so StepItem has to be storable in an Intent.
            intent.putExtra("stepItem", stepItem);//传输需要详情的数据
            startActivity(intent);

        }
    }

    /**
     * build fixed test data
     */
    public List<StepItem> getStepItemLists() {
        List<StepItem> lists = new ArrayList<StepItem>();
        // Six identical items, each with over = 2 so they look like the finished trips
        // getBusinessDate returns.
        for (int i = 0; i < 6; i++) {
            StepItem si = new StepItem();
            si.distance = 5.4f;
            si.date = "201505131429";
            si.lat = "39.9";
            si.lng = "116.7";
            si.over = 2;
            lists.add(si);
        }
        return lists;
    }

    /**
     * return from here
     */
    public void onBackPressClick(View view) {
        finish();
    }

    /**
     * pair records sharing a flag: the second one becomes a finished trip
     * holding the differences to the first one and both positions
     */
    public List<StepItem> getBusinessDate(List<StepItem> items) {
        // Maps a flag to the first record seen with it, so every later record with that flag is
        // measured against that same first record.
        HashMap<String, StepItem> oriitems = new HashMap<String, StepItem>();
        List<StepItem> opts = new ArrayList<StepItem>();
        // Records whose flag never appears again produce no trip and are left out of the result.
        for (StepItem item : items) {
            StepItem oriItem = oriitems.get(item.flag);
            if (oriItem != null) {

                // Example: first record step 100, time 10; second record over = 2 with step 350,
                // time 40 gives laststep 250 and lasttime 30, starting at the first record's
                // position.
                if (item.over == 2) {//if cur.over = 2,    cur last = cur - lastITem

                    item.lastcalory = item.calory - oriItem.calory;

                    item.laststep = item.step - oriItem.step;

                    item.lasttime = item.time - oriItem.time;

                    item.lastdistance = item.distance - oriItem.distance;

                    item.startlat = oriItem.lat;
                    item.startlng = oriItem.lng;

                } else {//otherwise,    last cur = last - curITem  (cur date = last date, cur over = 2) cur = last

                    // Here the stored record is the later reading, so the subtraction is reversed.
                    // For example, stored step 350 and current 100 still give laststep 250.
                    item.lastcalory = oriItem.calory - item.calory;
                    item.laststep = oriItem.step - item.step;
                    item.lasttime = oriItem.time - item.time;
                    item.lastdistance = oriItem.distance - item.distance;
                    item.date = oriItem.date;
                    item.over = 2;

                    // The current record's own position becomes the start and the stored record's
                    // position becomes the end, and it takes the stored record's date.
                    item.startlat = item.lat;
                    item.startlng = item.lng;

                    item.lat = oriItem.lat;
                    item.lng = oriItem.lng;

                }
                opts.add(item);
            } else {
                // Only unpaired records go into the map; paired ones are emitted and the map entry
                // stays.
                oriitems.put(item.flag, item);
            }
        }

        return opts;

    }

}
