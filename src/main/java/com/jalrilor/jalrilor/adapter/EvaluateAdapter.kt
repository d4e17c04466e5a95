/*
 * Feeds a ListView of order evaluations: each row shows the reviewer's avatar, name, score, order
 * type, rating label, date, review text, an optional reply and a grid of completion images.
 * getView inflates R.layout.work_item only when no recycled view is passed. It caches the child
 * views in a Holder stored as the view's tag, then rebinds every field from infos[position].
 * Images load through Glide, and the photo grid gets a fresh EvaluateGridAdapter on each bind.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.Bean.EvaluateList
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.widget.CustomGridview
import com.jalrilor.jalrilor.widget.GlideCircleTransform

open class EvaluateAdapter(
        var context: Context, var infos: List<EvaluateList.Body.MyList>) : BaseAdapter() {

    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return infos.size
    }

    override fun getItem(position: Int): EvaluateList.Body.MyList {
        return infos[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; every field stays null
     * until getView fills it.
     */
    class Holder {
        var work_item_header: ImageView? = null
        var work_item_name: TextView? = null
        var work_score: TextView? = null
        var work_item_type: TextView? = null
        var comment: TextView? = null
        var create_date: TextView? = null
        var user_evaluate: TextView? = null
        var master_explain: TextView? = null
        var work_item_grid: CustomGridview? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: Holder
        var v = convertView
        if (v == null) {
            v = inflater.inflate(R.layout.work_item, parent, false)
            holder = Holder()
            holder.work_item_header = v!!.findViewById(R.id.work_item_header) as ImageView?
            holder.work_item_name = v.findViewById(R.id.work_item_name) as TextView?
            holder.work_score = v.findViewById(R.id.work_score) as TextView?
            holder.work_item_type = v.findViewById(R.id.work_item_type) as TextView?
            holder.comment = v.findViewById(R.id.comment) as TextView?
            holder.create_date = v.findViewById(R.id.create_date) as TextView?
            holder.user_evaluate = v.findViewById(R.id.user_evaluate) as TextView?
            holder.work_item_grid = v.findViewById(R.id.work_item_grid) as CustomGridview?
            holder.master_explain = v.findViewById(R.id.master_explain) as TextView?
            v!!.tag = holder
        } else {
            // A recycled row already carries the Holder set as its tag when it was first inflated;
            // a view with any other tag would fail this cast.
            holder = v!!.tag as Holder
        }
        if (infos != null) {
            // The avatar is cropped by GlideCircleTransform; the same mipmap is shown while
            // loading and in place of a failed load.
            Glide.with(context)
                    .load(infos[position].user_head)
                    .placeholder(R.mipmap.work_item_header)
                    .error(R.mipmap.work_item_header)
                    .transform(GlideCircleTransform(context))
                    .into(holder.work_item_header)
            holder.work_item_name?.text = infos[position].user_name
            holder.work_score?.text = "服务评分：" + infos[position].order_score
            holder.work_item_type?.text = "订单类型：" + infos[position].order_type
            // comment_type 0 and 1 get their own labels; every other value, including anything
            // below 0 or above 1, gets the third label.
            if (infos[position].comment_type == 0) {
                holder.comment?.text = "服务评价：好评"
            } else if (infos[position].comment_type == 1) {
                holder.comment?.text = "服务评价：中评"
            } else {
                holder.comment?.text = "服务评价：差评"
            }
            holder.create_date?.text = infos[position].create_date + " 评价："
            holder.user_evaluate?.text = infos[position].user_evaluate
            // Visibility is set in both branches because rows are recycled, so a reply hidden for
            // one item must reappear for the next item that has one. Only an exactly empty string
            // hides it.
            if (infos[position].master_explain == "") {
                holder.master_explain?.visibility = View.GONE
            } else {
                holder.master_explain?.visibility = View.VISIBLE
                holder.master_explain?.text = "师傅回复：" + infos[position].master_explain
            }
            if (!infos[position].completion_img.isEmpty()) {
                // A new grid adapter is built on each bind, so the grid shows only this item's
                // images.
                val gridadapter = EvaluateGridAdapter(context, infos[position].completion_img)
                holder.work_item_grid?.adapter = gridadapter
            } else {
                // recycled rows must not keep the images of a previous row
                holder.work_item_grid?.adapter = null
            }
        }
        return v!!
    }

    init {
        inflater = LayoutInflater.from(context)
    }
}
