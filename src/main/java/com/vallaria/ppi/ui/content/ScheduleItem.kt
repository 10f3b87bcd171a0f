/*
 * Groupie list row for one schedule entry that splits its datetime text into a formatted date line
 * and a time line ending in the upper-cased timezone.
 */
package com.vallaria.ppi.ui.content

import android.content.Context
import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.data.db.entity.content.ContentScheduleData
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class ScheduleItem(val contentScheduleData: ContentScheduleData, val ctx: Context): Item() {
    override fun getLayout(): Int {
        return R.layout.item_schedule
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // datetime must match yyyy-MM-dd HH:mm:ss for the parse below, and must hold a time after
        // a space, because the time line reads index 1 of this split.
        val split_datetime = contentScheduleData.datetime.split(" ")
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = format.parse(contentScheduleData.datetime)
        val date_formated = SimpleDateFormat("dd MMM yyyy").format(date)

        viewHolder.containerView.findViewById<TextView>(R.id.tvHari).text = "${contentScheduleData.day} ${date_formated}"
        viewHolder.containerView.findViewById<TextView>(R.id.tvJam).text = "${split_datetime[1]} ${contentScheduleData.timezone.toUpperCase(Locale.getDefault())}"
    }
}
