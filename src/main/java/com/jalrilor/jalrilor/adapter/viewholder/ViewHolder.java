package com.jalrilor.jalrilor.adapter.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Holds the views of one list row and binds values to them by view id; every setter returns the
 * holder so calls chain.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;
    public final View itemview;

    public ViewHolder(View view, Context context) {
        super(view);
        this.itemview = view;
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bind(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemview.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, String text) {
        this.<TextView>bind(id).setText(text);
        return this;
    }

    public ViewHolder setStatus(int id, int visibility) {
        bind(id).setVisibility(visibility);
        return this;
    }

    public ViewHolder setClickListener(int id, View.OnClickListener listener) {
        bind(id).setOnClickListener(listener);
        return this;
    }

    public void glideimage(int id, String url, int placeholder) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder);
        request.into(this.<ImageView>bind(id));
    }

    public void glideimage(int id, String url) {
        glideimage(id, url, 0);
    }

    public void Glideimage(int id, String url, int placeholder) {
        glideimage(id, url, placeholder);
    }

    /** Takes a drawable or colour resource, or 0 for none. */
    public ViewHolder setbackcolor(int id, int res) {
        bind(id).setBackgroundResource(res);
        return this;
    }

    /** Takes a resolved colour or an R.color id. */
    public ViewHolder settextcolor(int id, int color) {
        TextView view = bind(id);
        if (color >>> 24 == 0x7f) {
            try {
                view.setTextColor(ContextCompat.getColorStateList(context, color));
                return this;
            } catch (Resources.NotFoundException e) {
                // not a resource id; treat it as a resolved colour
            }
        }
        view.setTextColor(ColorStateList.valueOf(color));
        return this;
    }

    public void setBackgrond(int id, int res) {
        bind(id).setBackgroundResource(res);
    }

    public void setImage(int id, int res) {
        this.<ImageView>bind(id).setImageResource(res);
    }

    public void setCheck(int id, boolean checked) {
        this.<CompoundButton>bind(id).setChecked(checked);
    }

    public void setRadio(int id, boolean checked) {
        this.<CompoundButton>bind(id).setChecked(checked);
    }

    public void setCheckChange(int id, RadioGroup.OnCheckedChangeListener listener) {
        this.<RadioGroup>bind(id).setOnCheckedChangeListener(listener);
    }

    /** Hides the view: rows call it for a part they leave out, such as a missing reply. */
    public void setTextvisi(int id) {
        bind(id).setVisibility(View.GONE);
    }

    /** Hides the view, as setTextvisi does. */
    public void setImagevisi(int id) {
        bind(id).setVisibility(View.GONE);
    }
}
