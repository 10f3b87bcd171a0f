/*
 * Kodein type token that keeps FusedLocationProviderClient's full type for dependency lookup.
 */
package com.vallaria.ppi.ui.maps

import com.google.android.gms.location.FusedLocationProviderClient
import org.kodein.di.TypeReference

internal class MainActivityFusedLocationRef : TypeReference<FusedLocationProviderClient>()
