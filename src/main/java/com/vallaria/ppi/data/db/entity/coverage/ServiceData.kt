package com.vallaria.ppi.data.db.entity.coverage

/**
 * The field name coor must equal the JSON key; the list may be empty.
 */
data class ServiceData(
    val name: String,
    val coor: List<ServiceCoord> // List koordinat untuk cakupan layanan
)
