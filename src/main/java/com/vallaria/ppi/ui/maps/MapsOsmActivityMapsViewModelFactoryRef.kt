/*
 * Kodein type token naming MapsViewModelFactory for dependency lookup.
 */
package com.vallaria.ppi.ui.maps

import org.kodein.di.TypeReference

class MapsOsmActivityMapsViewModelFactoryRef : TypeReference<MapsViewModelFactory>()
