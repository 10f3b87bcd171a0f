/*
 * Fills one item_news row in a Groupie list from a NewsData entry: the image through Glide, the
 * title, the category and a reformatted creation date.
 */
package com.vallaria.ppi.ui.news

import android.content.Context

import com.vallaria.ppi.R
import com.vallaria.ppi.data.db.entity.news.NewsData
import com.bumptech.glide.Glide
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_news.*

import java.text.SimpleDateFormat

class NewsItem(
    val newsData: NewsData,
    val ctx: Context
) : Item(){

    override fun bind(viewHolder: ViewHolder, position: Int) {
        Glide.with(ctx)
            .load(newsData.image)
            .into(viewHolder.image)
        viewHolder.title.text = newsData.title
        viewHolder.subtitle.text = newsData.newsCategory

        // Converts the server timestamp into a short display date
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formatter = SimpleDateFormat("dd MMM yyyy")
        // For example, "2021-03-05 14:20:00" shows as "05 Mar 2021", with the month name in the
        // default locale. A dateCreated that doesn't fit the parser pattern makes parse throw
        // ParseException and stops the bind.
        val output: String = formatter.format(parser.parse(newsData.dateCreated))
        viewHolder.date.text = output
    }

    override fun getLayout(): Int {
        return R.layout.item_news
    }
}
