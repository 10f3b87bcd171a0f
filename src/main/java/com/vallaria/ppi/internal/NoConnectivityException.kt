/*
 * Message-only IOException subtype; catching IOException also catches this one.
 */
package com.vallaria.ppi.internal

import java.io.IOException

class NoConnectivityException(message: String) : IOException(message)
