/*
 * Binds one CityList record into a Groupie list row on the item_area layout, putting the city name
 * and the population into two text views.
 */
package com.vallaria.ppi.ui.channel

import android.widget.TextView

import com.vallaria.ppi.R
import com.vallaria.ppi.data.db.entity.channel.CityList
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class AreaItem(private val cityList: CityList) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_name)!!.text = cityList.cityName
        // The population is assigned straight to the text, so it is shown exactly as stored.
        viewHolder.containerView?.findViewById<TextView>(R.id.textView_population)!!.text = cityList.population
    }

    override fun getLayout() = R.layout.item_area
}
