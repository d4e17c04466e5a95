/*
 * Shows a list of service jobs, one row per job, with the job name in a single TextView. Rows are
 * recycled: a Holder with the TextView is stored in each new row's tag and read back when the list
 * passes in an old row. Tapping a row's text sends that job's position, id, name and description
 * to the listener set through setIdListener.
 */
package com.jalrilor.jalrilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrilor.jalrilor.Bean.EasyIssue;
import com.jalrilor.jalrilor.R;

import java.util.List;

public class WorkViewAdapteres extends BaseAdapter {
    private Context context;
    private List<EasyIssue.Body.ServiceJob> infos;
    private LayoutInflater inflater;

    /**
     * Only this constructor sets the list and the inflater that getCount and getView use.
     */
    public WorkViewAdapteres(Context context, List<EasyIssue.Body.ServiceJob> infos) {
        this.context = context;
        this.infos = infos;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the context is set here, so the list and the inflater stay null.
     */
    public WorkViewAdapteres(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public EasyIssue.Body.ServiceJob getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder {
        TextView work_item_tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // A null parent inflates the row without attaching it, so the list view can add it
            // itself.
            convertView = inflater.inflate(R.layout.select_express_item1, null);
            holder.work_item_tv = (TextView) convertView.findViewById(R.id.work_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (infos != null) {
            if (holder.work_item_tv == null) {
            } else {
                holder.work_item_tv.setText(infos.get(position).getServiceJobName());
                // A new listener is set on each bind, so a recycled row reports its current
                // position, not the one it showed before.
                holder.work_item_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = infos.get(position).getServiceJobId();
                        String name = infos.get(position).getServiceJobName();
                        String desc = infos.get(position).getServiceJobDesc();
                        // setIdListener must have been called before any tap, because the field is
                        // used here without a check.
                        onIdListener.success(position, id, name, desc);
                    }
                });


            }

        }

        return convertView;
    }

    public onIdListener onIdListener;

    public interface onIdListener {
        void success(int position, int id, String name, String desc);
    }

    public Context getonIdListener() {
        return context;
    }

    public void setIdListener(onIdListener onIdListener) {
        this.onIdListener = onIdListener;
    }
}
