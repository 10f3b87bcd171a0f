/*
 * Binds one MuxList entry into a Groupie row on the item_mux layout, with an optional logo, the
 * channel and frequency, and a bottom border. size is the total row count, which the item uses to
 * find the last row.
 */
package com.vallaria.ppi.ui.channel

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.data.network.response.mux.MuxList
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class MuxItem(val muxList: MuxList, val size: Int, val ctx: Context) : Item() {
    /**
     * The row's position in its list, known once it has been bound.
     */
    var index = 0

    override fun bind(viewHolder: ViewHolder, position: Int) {
        index = position
        // An empty logo skips the Glide load; otherwise the logo path is appended to Config.url
        // after a slash.
        if (muxList.logo.isNotEmpty()) {
            val url = Config.url
            Glide.with(ctx).load("$url/${muxList.logo}").into(viewHolder.containerView!!.findViewById<ImageView>(R.id.imgView_logo))
        }

        viewHolder.containerView?.findViewById<TextView>(R.id.textView_channel)!!.text = "${muxList.channel}/${muxList.frequency}"

        // With size 3, rows 0 and 1 keep the border and row 2 hides it; both branches set
        // visibility because rows are reused.
        if (position == size - 1) {
            viewHolder.containerView?.findViewById<View>(R.id.vBorder)!!.visibility = View.GONE
        } else {
            viewHolder.containerView?.findViewById<View>(R.id.vBorder)!!.visibility = View.VISIBLE
        }

    }

    override fun getLayout() = R.layout.item_mux

}
