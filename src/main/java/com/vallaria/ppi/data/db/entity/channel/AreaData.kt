/*
 * Holds a named area with its per-city population entries, parsed by Gson.
 */
package com.vallaria.ppi.data.db.entity.channel

import com.google.gson.annotations.SerializedName

data class AreaData(
    @SerializedName("population")
    val population: List<CityList>,
    val name: String
)
