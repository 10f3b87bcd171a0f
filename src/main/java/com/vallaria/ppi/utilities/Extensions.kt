/*
 * Runs task after delayMillis on a new Handler bound to the caller's looper.
 */
package com.vallaria.ppi.utilities

import android.os.Handler

fun postDelayed(delayMillis: Long, task: () -> Unit) {
    Handler().postDelayed({ task.invoke() }, delayMillis)
}
