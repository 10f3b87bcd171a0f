/*
 * Groupie list row for one broadcast content entry, showing its image, title and rating. The
 * Context given at construction is what Glide uses to load the image.
 */
package com.vallaria.ppi.ui.content

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.db.entity.content.ContentBroadcastData
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class ContentItem(val contentBroadcastData: ContentBroadcastData, val ctx: Context): Item() {
    override fun getLayout(): Int {
        return R.layout.item_content
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Glide loads the image source asynchronously into ivImage and shows the image_12 drawable
        // if loading fails.
        Glide.with(ctx).load(contentBroadcastData.image).error(R.drawable.image_12).into(viewHolder.containerView.findViewById<ImageView>(R.id.ivImage))
        viewHolder.containerView.findViewById<TextView>(R.id.tvName).text = contentBroadcastData.title
        viewHolder.containerView.findViewById<TextView>(R.id.tvRating).text = contentBroadcastData.rating
    }
}
