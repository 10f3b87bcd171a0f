/*
 * Shared map-screen constants. Java sees them as static fields of MapsActivityKt.
 */
@file:JvmName("MapsActivityKt")

package com.vallaria.ppi.ui.maps

const val TAG = "PPI Log"

const val DEFAULT_TRANSPARENCY = 1F
const val SHOW_TRANSPARENCY = 0.4F
const val DEFAULT_ZOOM = 10F
const val LOCATION_PERMISSION_REQUEST_CODE = 1
