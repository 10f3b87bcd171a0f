package com.vallaria.ppi.data.db.entity.coverage

/**
 * data is var, so the parsed list can be swapped after deserialization.
 */
data class ServiceResponse(
    val status: String,
    var data: List<ServiceData>           // List berisi data cakupan layanan
)
