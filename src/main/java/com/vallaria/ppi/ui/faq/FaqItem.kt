/*
 * Groupie list row that shows one FaqData entry's title and description. Groupie inflates the
 * layout named by getLayout, then calls bind to fill it.
 */
package com.vallaria.ppi.ui.faq

import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.network.response.faq.FaqData
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class FaqItem(private val faqData: FaqData) : Item(){
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.textView_title).text = faqData.title
        viewHolder.containerView.findViewById<TextView>(R.id.textView_description).text = faqData.description
    }

    /**
     * GuidanceItem shares this layout, so both items depend on the textView_title and
     * textView_description ids.
     */
    override fun getLayout(): Int {
        return R.layout.item_faq_guidance
    }

}
