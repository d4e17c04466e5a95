/*
 * Base for single-layout RecyclerView adapters: every row inflates the same layout resource into
 * the shared ViewHolder. Subclasses fill each row in initialise, and the base attaches an
 * item-click callback.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder

abstract class MyRecyclerViewAdapter<T>(var list: List<T> ,val context: Context,  val layout:Int):RecyclerView.Adapter<ViewHolder>() {
    private val inflater: LayoutInflater
    private var mOnItemClickLitener: OnItemClickLitener? = null
    interface OnItemClickLitener {
        fun onItemClick(view: View, position: Int)

    }

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(layout, parent, false)
        return ViewHolder(view, context)


    }

    abstract fun initialise(view_holder: ViewHolder, item: T, position: Int)

    /**
     * The listener reads layoutPosition at click time, so the reported position follows rows that
     * moved after binding. A listener must be set through setOnItemClickLitener before any row is
     * tapped.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        initialise(holder!!, list[position], position)
        holder.itemView.setOnClickListener {
            val pos = holder.layoutPosition
            mOnItemClickLitener!!.onItemClick(holder.itemView, pos)
        }

    }


    init {
        inflater = LayoutInflater.from(context)

    }

}
