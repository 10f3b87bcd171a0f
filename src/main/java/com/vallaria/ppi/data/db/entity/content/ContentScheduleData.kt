/*
 * One schedule slot read from JSON, with date, day, time and timezone kept as raw strings.
 */
package com.vallaria.ppi.data.db.entity.content

data class ContentScheduleData (
    val id: Double,
    val datetime: String,
    val day: String,
    val time: String,
    val timezone: String,
)
