/*
 * Binds finished trips (StepItem) to the rows of a list. clearData, addToEnd and setDatas change
 * the adapter's own list and tell the view to redraw. Each row shows walk or run, the date, and
 * the trip's step, distance, time and calorie differences.
 */
package com.veldania.souyue.trade.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.xck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The history list: one finished trip a row, with the differences that HistoryRecordActivity
 * pairs into the last* fields.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<StepItem> items = new ArrayList<StepItem>();

    public HistoryAdapter(Context context, List<StepItem> items) {
        this.context = context;
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the rows.
        this.items.addAll(items);
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addToEnd(List<StepItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows: the list is cleared, then addToEnd adds the new entries and notifies
     * once.
     */
    public void setDatas(List<StepItem> list) {
        items.clear();
        addToEnd(list);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the rows carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is given. Every field is set again below, so
        // a reused row keeps no old values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_ped_history_item, parent, false);
        }
        StepItem item = items.get(position);
        // racetype 1 is a run; any other value is shown as a walk.
        boolean run = item.racetype == 1;
        ((ImageView) convertView.findViewById(R.id.history_item_img)).setImageResource(run
                ? R.drawable.trade_ped_mode_run : R.drawable.trade_ped_mode_walk);
        setText(convertView, R.id.history_item_mode, run ? "跑步" : "步行");
        setText(convertView, R.id.history_item_date, item.date);
        setText(convertView, R.id.history_item_steps, item.laststep + "步");
        // Distance in km to one decimal, e.g. 1.46 km shows 1.5公里.
        setText(convertView, R.id.history_item_dists, PedUtils.getFormatDistance(item.lastdistance));
        // withHours 1 gives HH:mm:ss, e.g. 3725000 ms shows 01:02:05.
        setText(convertView, R.id.history_item_times, PedUtils.getFormatTime(item.lasttime, 1));
        // Rounded half up to one decimal, e.g. 12.25 shows 12.3卡路里.
        setText(convertView, R.id.history_item_calorys, PedUtils.getScaleNum(item.lastcalory, 1) + "卡路里");
        return convertView;
    }

    private static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
