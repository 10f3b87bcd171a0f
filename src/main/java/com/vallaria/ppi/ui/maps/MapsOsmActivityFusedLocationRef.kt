/*
 * Kodein type token naming FusedLocationProviderClient for dependency lookup.
 */
package com.vallaria.ppi.ui.maps

import com.google.android.gms.location.FusedLocationProviderClient
import org.kodein.di.TypeReference

class MapsOsmActivityFusedLocationRef :
    TypeReference<FusedLocationProviderClient>()
