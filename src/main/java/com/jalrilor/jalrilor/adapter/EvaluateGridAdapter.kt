/*
 * Supplies the image cells of the photo grid inside an evaluation row, one cell per image URL in
 * infos. Cells are recycled through a Holder kept in the view tag and loaded with Glide. Tapping
 * any cell opens ImageActivity with the whole URL list.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.ImageActivity
import org.jetbrains.anko.startActivity

class EvaluateGridAdapter(var context: Context, var infos: List<String>) :
        BaseAdapter() {

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): String {
        return infos[position]
    }

    override fun getCount(): Int {
        return infos.size
    }

    private val inflater: LayoutInflater

    class Holder {
        var evaluate_image: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: Holder
        var v = convertView
        if (v == null) {
            v = inflater.inflate(R.layout.evaluate_item, parent, false)
            holder = Holder()
            holder.evaluate_image = v!!.findViewById(R.id.evaluate_image) as ImageView?
            v.tag = holder
        } else {
            // Reuses the Holder attached when this cell was first inflated.
            holder = v.tag as Holder
        }
        if (infos != null) {
            Glide.with(context)
                    .load(infos[position])
                    .placeholder(R.mipmap.evaluate_icon)
                    .error(R.mipmap.evaluate_icon)
                    .into(holder.evaluate_image)
            // The listener is replaced on each bind. It passes the full list under the extra key
            // "list" and not the tapped position, so the opened screen gets no index.
            holder.evaluate_image?.setOnClickListener {
                context.startActivity<ImageActivity>("list" to infos)
            }
        }

        return v!!
    }

    init {
        inflater = LayoutInflater.from(context)
    }

}
