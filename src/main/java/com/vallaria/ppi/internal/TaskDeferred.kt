/*
 * Turns a Play services Task into a Deferred: success completes it with the result, and failure
 * completes it with the exception.
 */
package com.vallaria.ppi.internal

import com.google.android.gms.tasks.Task

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

fun <T> Task<T>.asDeferred(): Deferred<T> {
    val deferred = CompletableDeferred<T>()

    addOnSuccessListener(deferred::complete)
    addOnFailureListener(deferred::completeExceptionally)

    return deferred
}
