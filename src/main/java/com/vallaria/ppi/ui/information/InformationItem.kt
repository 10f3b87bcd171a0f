/*
 * Turns one InfoData into a Groupie row that InformationActivity adds to its list. bind copies the
 * data into the row each time RecyclerView shows or reuses it.
 */
package com.vallaria.ppi.ui.information

import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.network.response.info.InfoData
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

/**
 * Uses the FAQ and guidance row layout: title above content.
 */
class InformationItem(private val infoData: InfoData) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        // The views are looked up on every bind, because a recycled row may have shown another
        // item before.
        viewHolder.containerView.findViewById<TextView>(R.id.textView_title).text = infoData.title
        viewHolder.containerView.findViewById<TextView>(R.id.textView_description).text = infoData.content
    }

    override fun getLayout(): Int {
        return R.layout.item_faq_guidance
    }
}
