package com.jalrilor.jalrilor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrilor.jalrilor.Bean.Type_item;
import com.jalrilor.jalrilor.R;

import java.util.ArrayList;

/** The cells of CommonWindow's grid: one user type name each. */
public class CommonAdapter extends BaseAdapter {
    private ArrayList<Type_item> list;
    private final Activity activity;
    private final int layout;

    public CommonAdapter(ArrayList<Type_item> list, Activity activity, int layout) {
        this.list = list;
        this.activity = activity;
        this.layout = layout;
    }

    public void setCommonStrings(ArrayList<Type_item> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Type_item getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        ((TextView) convertView.findViewById(R.id.window_item_text)).setText(list.get(position).getUserTypeName());
        return convertView;
    }
}
