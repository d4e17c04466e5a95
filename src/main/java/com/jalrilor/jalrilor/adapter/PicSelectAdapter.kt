/*
 * Backs a photo picker grid in which each listed path shows as a thumbnail with a finish button,
 * and an extra trailing add cell appears while fewer than three paths are held. Clicks are only
 * reported through OnGridItemListener, so the owner must set a listener and change the list
 * itself.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ImageUtil
import com.jalrilor.jalrilor.widget.ViewHolder

class PicSelectAdapter(context: Context, list:ArrayList<String?>, layout:Int) : HomeBaseAdapter<String>(list, context,layout){

     var ongriditemlistener: OnGridItemListener?=null
    private var pic:Boolean=false
    /**
     * image is sent for the add cell, remove for a thumbnail's finish button and item for a tap on
     * a thumbnail; clicks do nothing while no listener is set.
     */
    interface OnGridItemListener{
        fun image():Unit
        fun remove(position:Int): Unit
        fun item(view:View,position:Int,item:String): Unit
    }
    fun setOnGridItemListener(onGridItemListener:OnGridItemListener):Unit{
        this.ongriditemlistener=onGridItemListener
    }
    override fun initialise(view_holder: ViewHolder, item: String, position: Int){

        view_holder.setClickListener(R.id.pic_select, object :android.view.View.OnClickListener{
            override fun onClick(it:android.view.View){
                // The add cell is the one whose position equals list.size; with two paths,
                // positions 0 and 1 report item and position 2 reports image.
                if (position==list.size){
                  ongriditemlistener?.image()
                }
                else{
                    ongriditemlistener?.item(view_holder.itemview,position, item)
                }

            }
        }).setClickListener(R.id.finish, object :android.view.View.OnClickListener{
            override fun onClick(it:android.view.View){
                ongriditemlistener?.remove(position)
            }
        })
                         val imageView =view_holder.bind<ImageView>(R.id.pic_select) as ImageView
                // The add cell hides the finish button and shows the placeholder image, while
                // photo cells show the button and hand their path and the error drawable to
                // ImageUtil.setUri.
                if (position==list.size){
                    view_holder.setStatus(R.id.finish,View.GONE)
                    imageView.setImageResource(R.mipmap.applyrefund_photo)
                }
                else{
                    view_holder.setStatus(R.id.finish,View.VISIBLE)
                    ImageUtil.setUri(context,getItem(position),imageView,context.getResources().getDrawable(R.drawable.error))
        }

     }
    override fun getItem(position: Int):String{
     // The add cell gets an empty string instead of reading one past the end of list.
     if (position==list.size){
     return ""
     }
    else{
    return list.get(position)
    }
    }
    // Below three pictures an extra slot is shown for the add-photo button
    override fun getCount(): Int {
        if (list.size<3){
            pic=true
            return list.size+1
        }
        else{
            pic=false
            return list.size
        }
    }
}
