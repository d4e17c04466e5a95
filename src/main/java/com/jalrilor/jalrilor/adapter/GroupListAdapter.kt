/*
 * Backs an ExpandableListView with complaint classes as groups and their tags as children. Every
 * row view sets its own click and long-click handlers, which pass the row's positions to four
 * optional listeners. Nothing here changes expansion or tick state, so the host updates the model
 * and the view, and the adapter redraws from them.
 */
package com.jalrilor.jalrilor.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.ComplaintList
import com.jalrilor.jalrilor.R

/**
 * Complaint classes as groups and their tags as ticked children. Taps and long taps on either go
 * to the listeners (the host decides what expands and what is ticked).
 */
class GroupListAdapter(private val list: ArrayList<ComplaintList.Body.TagList>, private val activity: Activity, private val elv: ExpandableListView) : BaseExpandableListAdapter() {

    interface GroupOnClick { fun groupOnClick(groupPosition: Int) }
    interface GroupLongOnClick { fun groupLongClick(groupPosition: Int) }
    interface ChildOnClick { fun childOnClick(groupPosition: Int, childPosition: Int) }
    interface ChildLongClick { fun childLongClick(groupPosition: Int, childPosition: Int) }

    private var groupOnClick: GroupOnClick? = null
    private var groupLongOnClick: GroupLongOnClick? = null
    private var childOnClick: ChildOnClick? = null
    private var childLongClick: ChildLongClick? = null

    fun setGroupOnClick(l: GroupOnClick) { groupOnClick = l }
    fun setGroupLongOnClick(l: GroupLongOnClick) { groupLongOnClick = l }
    fun setChildOnClick(l: ChildOnClick) { childOnClick = l }
    fun setChildLongClick(l: ChildLongClick) { childLongClick = l }

    override fun getGroupCount() = list.size
    /**
     * A group's children are its tag_child list, so an empty list gives a group with nothing to
     * expand.
     */
    override fun getChildrenCount(groupPosition: Int) = list[groupPosition].tag_child.size
    override fun getGroup(groupPosition: Int) = list[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int) = list[groupPosition].tag_child[childPosition]
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    /**
     * Child ids are only the child position, so they repeat across groups, which is why
     * hasStableIds returns false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.group_list_group, parent, false)
        // The arrow is taken from the list view's current expansion, so it shows the right state
        // whenever the group is redrawn.
        view.findViewById<TextView>(R.id.group_list_group_text).text = (if (elv.isGroupExpanded(groupPosition)) "▼ " else "▶ ") + list[groupPosition].type_name
        // The row handles its own click, so the list view's built-in expand on a group tap does
        // not run; the host must expand or collapse the group itself.
        view.setOnClickListener { groupOnClick?.groupOnClick(groupPosition) }
        // Returning true consumes the long tap, so no click follows it.
        view.setOnLongClickListener { groupLongOnClick?.groupLongClick(groupPosition); true }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.group_list_child, parent, false)
        val child = list[groupPosition].tag_child[childPosition]
        view.findViewById<TextView>(R.id.group_list_child_text).text = child.child_tag_name
        // The box only mirrors child.status; a tap goes to the listener, which must flip status
        // and refresh before the tick changes.
        view.findViewById<CheckBox>(R.id.group_list_child_check).isChecked = child.status
        view.setOnClickListener { childOnClick?.childOnClick(groupPosition, childPosition) }
        view.setOnLongClickListener { childLongClick?.childLongClick(groupPosition, childPosition); true }
        return view
    }
}
