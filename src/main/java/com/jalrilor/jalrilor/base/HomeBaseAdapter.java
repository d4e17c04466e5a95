package com.jalrilor.jalrilor.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder;

import java.util.List;

/** Adapter for ListView and GridView rows: inflates layoutId and lets the subclass bind each item. */
public abstract class HomeBaseAdapter<T> extends BaseAdapter {
    private List<T> data;
    protected Context context;
    private final int layoutId;

    public HomeBaseAdapter(List<T> list, Context context, int layoutId) {
        this.data = list;
        this.context = context;
        this.layoutId = layoutId;
    }

    public List<T> getList() {
        return data;
    }

    public void setList(List<T> list) {
        this.data = list;
    }

    public abstract void initialise(ViewHolder view_holder, T item, int position);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initialise(holder, getItem(position), position);
        return convertView;
    }
}
