package com.vallaria.ppi

/**
 * The build fields the code reads (Gradle would generate this class).
 */
object BuildConfig {
    const val APPLICATION_ID = "com.vallaria.ppi"
    const val VERSION_NAME = "3.1.8"
    // Geocoding API key placeholder: no key ships with this build.
    const val GOOGLE_API = ""
}
