/*
 * Keeps its own copy of the chosen pictures and, while there is room, appends an empty ImageItem
 * as the add cell. setImages rebuilds that list and refreshes the view. getImages returns the list
 * without the placeholder, and each bound cell sends its click to the listener.
 */
package com.jalrilor.jalrilor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalrilor.jalrilor.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen pictures of a form, followed by an "add" cell while fewer than maxImgCount are chosen.
 * A tap reports the position, or -1 for the add cell.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {
    private final int maxImgCount;
    private final Context mContext;
    private List<ImageItem> mData;
    /**
     * True exactly when the last item of mData is the placeholder.
     */
    private boolean isAdded;
    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // Copying keeps the placeholder out of the caller's list.
        mData = new ArrayList<>(data);
        // With maxImgCount 9, three pictures give four items with the add cell last, while nine
        // pictures give nine items and no add cell.
        isAdded = mData.size() < maxImgCount;
        if (isAdded) mData.add(new ImageItem());
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        // For example, four items with the add cell yield a new list of the first three; when the
        // list is full, the internal list itself is returned.
        return isAdded ? new ArrayList<>(mData.subList(0, mData.size() - 1)) : mData;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(LayoutInflater.from(mContext).inflate(R.layout.image_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectedPicViewHolder holder, int position) {
        // Only the last position is the add cell, and only while isAdded holds.
        final boolean add = isAdded && position == mData.size() - 1;
        if (add) {
            holder.iv_img.setImageResource(android.R.drawable.ic_input_add);
        } else {
            Glide.with(mContext).load(mData.get(position).path).into(holder.iv_img);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it follows any later move
                // of the row.
                if (listener != null) listener.onItemClick(v, add ? -1 : holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_img;

        SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.image_picker_img);
        }
    }
}
