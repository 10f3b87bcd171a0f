// Stand-in for Groupie (com.xwray.groupie), not served here: a small working RecyclerView adapter with
// only the members this app calls. This file: one row of a GroupAdapter.
package com.xwray.groupie

import android.view.View

abstract class Item<VH : GroupieViewHolder> {

    /** Layout inflated for this row; GroupAdapter also uses it as the view type. */
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH
}
