package com.vallaria.ppi.ui.contact

/**
 * Top-level constant, so every file in this package shares this log tag.
 */
const val TAG = "PPI Log"
