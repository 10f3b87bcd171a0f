/*
 * Contract for implementers to enable or disable a drawer by flag.
 */
package com.vallaria.ppi.utilities

interface DrawerLocker {
    fun setDrawerEnabled(enabled: Boolean)
}
