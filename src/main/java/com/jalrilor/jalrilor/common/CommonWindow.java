/*
 * Fills the popup's grid with the list held in this window, through a CommonAdapter with one cell
 * layout. The list should be set before the first show, since the base class builds the view and
 * runs initUI only once. The finish button just hides the popup, and so restores the dimmed
 * screen.
 */
package com.jalrilor.jalrilor.common;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.jalrilor.jalrilor.Bean.Type_item;
import com.jalrilor.jalrilor.R;
import com.jalrilor.jalrilor.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup with a grid of Work items and a finish button; a tapped cell's position and user type name
 * value go to onItemListener.
 */
public class CommonWindow extends BasePopupWindow {
    private GridView type_grid;
    private Button finish;
    private CommonAdapter adapter;


    private ArrayList<Type_item> list;


    public CommonWindow(Activity activity) {
        super(activity);
        // Starts with an empty list, so a popup shown before setList has an empty grid and getList
        // does not return null.
        list = new ArrayList<>();
    }

    public List<Type_item> getList() {
        return list;
    }

    public void setList(ArrayList<Type_item> list) {
        this.list = list;
    }


    private onItemListener onItemListener;

    public onItemListener getOnItemListener() {
        return onItemListener;
    }

    public void setOnItemListener(onItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface onItemListener {
        void item(int i, String tag);
    }

    @Override
    protected int getLayout() {
        return R.layout.windowdialog;
    }

    @Override
    protected void initUI() {
        finish = bind(R.id.finish);
        type_grid = bind(R.id.type_grid);
        // On the first build an adapter is made over the current list; otherwise the adapter gets
        // the current list and is told to redraw.
        if (adapter == null) {
            adapter = new CommonAdapter(list, getActivity(), R.layout.window_item);
            type_grid.setAdapter(adapter);
        } else {
            adapter.setCommonStrings(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide sets the activity alpha back and dismisses, which also fires the base
                // dismiss listener.
                hide();
            }
        });
        type_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no listener is set.
                if (getOnItemListener() != null) {
                    // The name is read from getList at the tapped position, so the list held here
                    // must match what the grid shows.
                    String string = getList().get(position).getUserTypeName();
                    getOnItemListener().item(position, string);
                }

            }
        });
    }
}
