/*
 * Binds MineListInfo entries to list rows, each showing the entry's icon resource and title. It
 * holds the list it is given, not a copy, so the rows follow changes to that list once the view is
 * told to redraw.
 */
package com.veldania.souyue.trade.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.module.MineListInfo;
import com.veldania.xck.R;

import java.util.List;

/**
 * The profile list: an icon and a title a row.
 */
public class MyProfileAdapter extends BaseAdapter {
    private final Context context;
    private final List<MineListInfo> infos;

    public MyProfileAdapter(Context context, List<MineListInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled. Both views are set on every call, so a
        // reused row shows the current entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_ped_myprofile_item, parent, false);
        }
        MineListInfo info = infos.get(position);
        ((ImageView) convertView.findViewById(R.id.mine_item_img)).setImageResource(info.getImgId());
        ((TextView) convertView.findViewById(R.id.mine_item_title)).setText(info.getTitle());
        return convertView;
    }
}
