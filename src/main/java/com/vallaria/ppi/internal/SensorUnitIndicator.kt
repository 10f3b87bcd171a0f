/*
 * Two-state flag, SENSOR_ON or SENSOR_OFF, with no behavior of its own.
 */
package com.vallaria.ppi.internal

enum class SensorUnitIndicator {
    SENSOR_ON,
    SENSOR_OFF
}
