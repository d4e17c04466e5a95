/*
 * Creates a PhotoFragment for each URL, handing the URL over in the fragment's arguments.
 */
package com.jalrilor.jalrilor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoView

/** One zoomable page per photo URL. */
class PhotoPagerAdapter(fm: FragmentManager, private val list: MutableList<String>) : FragmentPagerAdapter(fm) {

    /**
     * The URL goes into arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    override fun getItem(position: Int): Fragment = PhotoFragment().apply { arguments = Bundle().apply { putString("url", list[position]) } }

    override fun getCount(): Int = list.size

    class PhotoFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val photo = PhotoView(context)
            // arguments!! throws if the fragment is created without arguments, and only getItem
            // sets them.
            Glide.with(this).load(arguments!!.getString("url")).into(photo)
            return photo
        }
    }
}
