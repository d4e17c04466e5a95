package com.jalrilor.jalrilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrilor.jalrilor.Bean.Category;
import com.jalrilor.jalrilor.R;

import java.util.List;

/** The jobs of one service class as icon cells; a tap reports the job and its class id (tid). */
public class CategoryGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Category.Body.jobList> jobs;
    private final int tid;
    public onIdListener onIdListener;

    public interface onIdListener {
        void onId(int jid, String jobName, String appIcon, int tid);
    }

    public CategoryGridAdapter(Context context, List<Category.Body.jobList> jobs, int tid) {
        this.context = context;
        this.jobs = jobs;
        this.tid = tid;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Category.Body.jobList getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.category_grid_item, parent, false);
        final Category.Body.jobList job = jobs.get(position);
        ((TextView) convertView.findViewById(R.id.category_grid_text)).setText(job.getJobName());
        Glide.with(context).load(job.getApp_icon_url()).into((ImageView) convertView.findViewById(R.id.category_grid_icon));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIdListener != null) onIdListener.onId(job.getJid(), job.getJobName(), job.getApp_icon_url(), tid);
            }
        });
        return convertView;
    }
}
