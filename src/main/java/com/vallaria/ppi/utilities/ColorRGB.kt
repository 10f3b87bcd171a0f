/*
 * Holds a color as three separate red, green, blue integers.
 */
package com.vallaria.ppi.utilities

data class ColorRGB(val red:Int, val green:Int, val blue:Int)
