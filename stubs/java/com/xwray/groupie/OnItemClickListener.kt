// Stand-in for Groupie (com.xwray.groupie), not served here: a small working RecyclerView adapter with
// only the members this app calls. This file: the row click callback.
package com.xwray.groupie

import android.view.View

fun interface OnItemClickListener {
    fun onItemClick(item: Item<*>, view: View)
}
