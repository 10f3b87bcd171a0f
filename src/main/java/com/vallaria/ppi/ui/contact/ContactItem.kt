/*
 * Groupie list row that shows one contact entry as a title and a description, reusing the FAQ
 * guidance row layout; bind fills both text views from the held ContactData each time the row is
 * shown.
 */
package com.vallaria.ppi.ui.contact

import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.network.response.contact.ContactData
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class ContactItem(val contactData: ContactData): Item() {
    override fun getLayout(): Int {
        return R.layout.item_faq_guidance
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.textView_title).text = contactData.title
        viewHolder.containerView.findViewById<TextView>(R.id.textView_description).text = contactData.content
    }
}
