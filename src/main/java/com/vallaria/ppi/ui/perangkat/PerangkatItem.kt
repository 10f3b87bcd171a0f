/*
 * A Groupie list row for one device record. bind loads the record's image into ivImage with Glide
 * and writes its name, merk and category into their text views. The layout named by getLayout must
 * contain all four view ids, because each lookup is forced with !! and throws if the view is
 * missing.
 */
package com.vallaria.ppi.ui.perangkat

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.db.entity.perangkat.PerangkatData
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class PerangkatItem(
    val perangkatData: PerangkatData,
    val ctx: Context
) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        Glide.with(ctx).load(perangkatData.image).into(viewHolder.containerView?.findViewById<ImageView>(R.id.ivImage)!!)

        viewHolder.containerView?.findViewById<TextView>(R.id.tvName)!!.text = perangkatData.name
        viewHolder.containerView?.findViewById<TextView>(R.id.tvMerk)!!.text = perangkatData.perangkatMerk
        viewHolder.containerView?.findViewById<TextView>(R.id.tvCat)!!.text = perangkatData.perangkatCategory
    }

    override fun getLayout() = R.layout.item_perangkat
}
