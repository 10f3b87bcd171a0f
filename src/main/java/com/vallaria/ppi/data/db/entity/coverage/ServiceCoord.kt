/*
 * One longitude/latitude point, both kept as strings; ServiceData holds lists of these.
 */
package com.vallaria.ppi.data.db.entity.coverage

data class ServiceCoord(
    val lng: String, // longitude
    val lat: String  // latitude
)
