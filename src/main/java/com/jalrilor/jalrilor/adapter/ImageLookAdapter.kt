/*
 * Shows a RecyclerView strip of thumbnails and opens a dialog with the larger image when one is
 * tapped. steadapter must run before binding, since it sets the context that Glide and the dialog
 * use, and it returns the adapter for chaining.
 */
package com.jalrilor.jalrilor.adapter

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.Bean.HardDetail
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.util.ClickUtils

class ImageLookAdapter : RecyclerView.Adapter<ImageLookAdapter.ImageHolder>() {
    private var context: Context? = null

    private var date: List<HardDetail.Body.Demandimg> = ArrayList()
    /**
     * A null list leaves the current data in place; in either case the context is replaced and
     * every row is rebound.
     */
    fun steadapter(date: List<HardDetail.Body.Demandimg>?, context: Context): ImageLookAdapter {
        if (date != null)
            this.date = date
        this.context = context
        notifyDataSetChanged()
        return this
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_image, parent, false)
        return ImageHolder(v)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // Destructuring takes Demandimg's first two components: the first is loaded in the dialog,
        // the second in the row.
        val (img_url, thumb_url) = date[position]
        Glide.with(context).load(thumb_url).placeholder(R.mipmap.commodity_icon).into(holder.imageView)
        holder.imageView.setOnClickListener {
            // The dialog opens only when isFastDoubleClick returns true, and a new ClickUtils is
            // created for each check.
            if (ClickUtils().isFastDoubleClick()) {
                val dlg = Dialog(context!!, R.style.ImageloadingDialogStyle)
                dlg.setContentView(R.layout.view_lookimage)
                val imageView = dlg.findViewById<ImageView>(R.id.Lookimageview)
                Glide.with(context).load(img_url).placeholder(R.mipmap.commodity_icon).into(imageView)
                dlg.setCanceledOnTouchOutside(true)
                val w = dlg.window
                val lp = w!!.attributes
                // Moves the window 40 pixels down from its gravity position;
                // onWindowAttributesChanged applies the changed attributes.
                lp.x = 0
                lp.y = 40
                dlg.onWindowAttributesChanged(lp)
                // Tapping the image closes the dialog, as does touching outside it.
                imageView.setOnClickListener {
                    dlg.dismiss()
                }
                dlg.show()
            }
        }
    }

    override fun getItemCount(): Int {
        return date.size
    }

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.iv_img)

    }
}
