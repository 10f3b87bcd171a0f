// Stand-in for Groupie's kotlin-android-extensions module (com.xwray.groupie.kotlinandroidextensions),
// not served here. This file: an item whose rows use the LayoutContainer view holder.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

abstract class Item : com.xwray.groupie.Item<ViewHolder>() {

    override fun createViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)
}
