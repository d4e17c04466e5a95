/*
 * A BaseRecyclerAdapter of strings that also keeps its own reference to the current list, so
 * callers can read that list back.
 */
package com.jalrilor.jalrilor.adapter;

import android.content.Context;

import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder;
import com.jalrilor.jalrilor.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A master's detail page: the head view (the profile) above rows of the given layout; the rows'
 * list is read back as `list` by the callers.
 */
public class PresonAdapter extends BaseRecyclerAdapter<String> {
    private List<String> list;

    public PresonAdapter(Context context, ArrayList<String> list, int layout) {
        super(context, list, layout);
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public void setList(List<String> list) {
        // The field is updated before the base adapter is, so getList returns the list just passed
        // to the base adapter.
        this.list = list;
        super.setList(list);
    }

    @Override
    public void initialise(ViewHolder holder, String item, int position) {
    }
}
