package com.vallaria.ppi.data.db.entity.perangkat

/**
 * A device category or brand of get_perangkat_category and get_perangkat_merk.
 */
data class PerangkatCatData(
    val id: String,
    val name: String
)
