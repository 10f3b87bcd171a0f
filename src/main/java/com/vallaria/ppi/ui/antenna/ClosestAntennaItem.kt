/*
 * Binds one antenna entry into a Groupie list row on the item_closest_antenna layout, showing the
 * value stored under the "antenna" key of its map.
 */
package com.vallaria.ppi.ui.antenna

import android.widget.TextView

import com.vallaria.ppi.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class ClosestAntennaItem(val antennaData: HashMap<String, String>) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_name)!!.text = antennaData["antenna"]
    }

    override fun getLayout() = R.layout.item_closest_antenna
}
