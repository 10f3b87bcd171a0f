package com.vallaria.ppi.internal

/**
 * A closed set of two systems, so a when over it can be exhaustive.
 */
enum class UnitSystem {
    METRIC,    //metric
    IMPERIAL  //imperial
}
