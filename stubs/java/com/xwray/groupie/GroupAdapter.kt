// Stand-in for Groupie (com.xwray.groupie), not served here: a small working RecyclerView adapter with
// only the members this app calls. This file: the adapter, holding items of any view holder type.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {

    private val items = ArrayList<Item<*>>()
    private var onItemClickListener: OnItemClickListener? = null

    fun addAll(groups: Collection<Item<*>>) {
        val start = items.size
        items.addAll(groups)
        notifyItemRangeInserted(start, groups.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun getItem(position: Int): Item<*> = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any item with this layout can make the holder.
        return items.first { it.getLayout() == viewType }.createViewHolder(view) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position] as Item<GroupieViewHolder>
        item.bind(holder, position)
        holder.itemView.setOnClickListener { view -> onItemClickListener?.onItemClick(item, view) }
    }
}
