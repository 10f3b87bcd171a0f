package com.vallaria.ppi.ui.maps

import org.kodein.di.TypeReference

/**
 * Kodein type token that identifies MapsViewModelFactory for dependency lookup.
 */
class MapsOsmActivitySpecialInstanceDefault1 : TypeReference<MapsViewModelFactory>()
