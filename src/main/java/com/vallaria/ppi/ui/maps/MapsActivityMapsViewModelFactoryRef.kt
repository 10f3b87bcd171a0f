/*
 * Kodein type token that keeps MapsViewModelFactory's full type for dependency lookup.
 */
package com.vallaria.ppi.ui.maps

import org.kodein.di.TypeReference

internal class MapsActivityMapsViewModelFactoryRef : TypeReference<MapsViewModelFactory>()
