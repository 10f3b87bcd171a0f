/*
 * Binds one ChannelData record into a Groupie row on the item_channel layout. Glide loads the logo
 * into the image view, and the name, quality, LCN and channel number fill the text views.
 */
package com.vallaria.ppi.ui.channel

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.vallaria.ppi.R
import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class ChannelItem(internal val channelData: ChannelData, private val channel: String, private val ctx: Context) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {

        // The logo loads asynchronously through Glide, so the image can appear after the text
        // fields below are filled.
        Glide.with(ctx).load(channelData.logo).into(viewHolder.containerView!!.findViewById<ImageView>(R.id.imgView_logo))
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_name)!!.text = channelData.name
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_quality)!!.text = channelData.quality
        // Prefixes label the numbers: an lcn of 5 and a channel of 21 show as "LCN: 5" and
        // "Ch.21".
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_lcn)!!.text = "LCN: ${channelData.lcn}"
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_ch)!!.text = "Ch.${channelData.channel}"
    }

    override fun getLayout() = R.layout.item_channel
}
