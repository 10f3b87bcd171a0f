package com.vallaria.ppi.base

/**
 * Where the app finds its server. url has no trailing slash; it is a setting (system property
 * "ppi.url") so that a run or a test points it at the server it starts on this machine.
 */
object Config {
    @JvmField
    var url: String = System.getProperty("ppi.url") ?: "http://localhost:8080"

    fun getUrl() = url

    // FileProvider authority, the same as in AndroidManifest.xml.
    const val provider = "com.vallaria.ppi.fileprovider"
}
