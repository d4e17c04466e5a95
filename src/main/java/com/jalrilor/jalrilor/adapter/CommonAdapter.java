/*
 * Binds user type items to grid cells, showing each item's user type name in the window_item_text
 * view.
 */
package com.jalrilor.jalrilor.adapter;

import android.app.Activity;

import com.jalrilor.jalrilor.Bean.Type_item;
import com.jalrilor.jalrilor.R;
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder;
import com.jalrilor.jalrilor.base.HomeBaseAdapter;

import java.util.ArrayList;

/** The cells of CommonWindow's grid: one user type name each. */
public class CommonAdapter extends HomeBaseAdapter<Type_item> {

    public CommonAdapter(ArrayList<Type_item> list, Activity activity, int layout) {
        super(list, activity, layout);
    }

    /**
     * Replaces the shown items through the base adapter's setList and adds no other behaviour.
     */
    public void setCommonStrings(ArrayList<Type_item> list) {
        setList(list);
    }

    @Override
    public void initialise(ViewHolder view_holder, Type_item item, int position) {
        view_holder.setText(R.id.window_item_text, item.getUserTypeName());
    }
}
