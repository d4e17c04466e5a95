package com.jalrilor.jalrilor.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder;

import java.util.List;

/** RecyclerView adapter over layoutId rows, with an optional head row above the items. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final int TYPE_HEAD = 1;
    private List<T> data;
    protected Context context;
    private final int layoutId;
    private View head;

    public BaseRecyclerAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.data = list;
        this.layoutId = layoutId;
    }

    public BaseRecyclerAdapter(List<T> list, Context context, int layoutId) {
        this(context, list, layoutId);
    }

    public void setList(List<T> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public void addHead(View view) {
        this.head = view;
        notifyDataSetChanged();
    }

    public abstract void initialise(ViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return head != null && position == 0 ? TYPE_HEAD : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) return new ViewHolder(head, context);
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false), context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEAD) return;
        int index = head == null ? position : position - 1;
        initialise(holder, data.get(index), index);
    }

    @Override
    public int getItemCount() {
        return (data == null ? 0 : data.size()) + (head == null ? 0 : 1);
    }
}
