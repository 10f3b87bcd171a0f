/*
 * IOException subtype with only a message, so IOException handlers catch it.
 */
package com.vallaria.ppi.internal

import java.io.IOException

class GeneralException (message: String): IOException(message)
