/*
 * Groupie list row that shows one GuidanceData entry's title and description. Groupie inflates the
 * layout named by getLayout, then calls bind to fill it.
 */
package com.vallaria.ppi.ui.guide

import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.network.response.guidance.GuidanceData
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class GuidanceItem(private val guidanceData: GuidanceData) : Item(){
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.textView_title).text = guidanceData.title
        viewHolder.containerView.findViewById<TextView>(R.id.textView_description).text = guidanceData.description
    }

    /**
     * FaqItem shares this layout, so both items depend on the textView_title and
     * textView_description ids.
     */
    override fun getLayout(): Int {
        return R.layout.item_faq_guidance
    }

}
