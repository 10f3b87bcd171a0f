/*
 * Holds the antenna-by-id reply, mapping the JSON key data to the detail object alongside status.
 */
package com.vallaria.ppi.data.network.response.antenna

import com.vallaria.ppi.data.db.entity.antenna.AntennaDetailData
import com.google.gson.annotations.SerializedName

data class AntennaDetailResponse (
    @SerializedName("data")
    val dataDetailSource : AntennaDetailData,
    val status : String
)
