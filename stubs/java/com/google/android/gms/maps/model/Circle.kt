// Stand-in for Google Maps (com.google.android.gms.maps), not served here: the app only declares a
// field of this type and never draws a circle.
package com.google.android.gms.maps.model

class Circle internal constructor()
