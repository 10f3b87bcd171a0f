/*
 * One city entry, with its population held as a String rather than a number.
 */
package com.vallaria.ppi.data.db.entity.channel

import com.google.gson.annotations.SerializedName

data class CityList(
    @SerializedName("city_name")
    val cityName: String,
    val population: String
)
