// Stand-in for Google Places (com.google.android.libraries.places), not served here: the kind of
// places an autocomplete request wants.
package com.google.android.libraries.places.api.model

enum class TypeFilter { GEOCODE }
