/*
 * Binds each job of one service class to a grid cell showing its name and icon. Taps go to an
 * optional listener together with the class id fixed at construction.
 */
package com.jalrilor.jalrilor.adapter;

import android.content.Context;
import android.view.View;

import com.jalrilor.jalrilor.Bean.Category;
import com.jalrilor.jalrilor.R;
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder;
import com.jalrilor.jalrilor.base.HomeBaseAdapter;

import java.util.List;

/** The jobs of one service class as icon cells; a tap reports the job and its class id (tid). */
public class CategoryGridAdapter extends HomeBaseAdapter<Category.Body.jobList> {
    private final int tid;
    /**
     * This field is public and nullable; while no listener is set, taps do nothing.
     */
    public onIdListener onIdListener;

    public interface onIdListener {
        void onId(int jid, String jobName, String appIcon, int tid);
    }

    public CategoryGridAdapter(Context context, List<Category.Body.jobList> jobs, int tid) {
        super(jobs, context, R.layout.category_grid_item);
        this.tid = tid;
    }

    @Override
    public void initialise(ViewHolder view_holder, final Category.Body.jobList job, int position) {
        view_holder.setText(R.id.category_grid_text, job.getJobName());
        view_holder.glideimage(R.id.category_grid_icon, job.getApp_icon_url());
        // The listener is set on every bind, so a reused cell always reports the job it currently
        // shows.
        view_holder.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tid is the same for every cell, since one adapter serves one class.
                if (onIdListener != null) onIdListener.onId(job.getJid(), job.getJobName(), job.getApp_icon_url(), tid);
            }
        });
    }
}
