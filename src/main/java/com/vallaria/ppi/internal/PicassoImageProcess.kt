/*
 * AsyncTask that loads one image by URI string with Picasso on its background thread, blocking
 * until a Bitmap arrives. It returns null if loading throws IOException.
 */
package com.vallaria.ppi.internal

import android.graphics.Bitmap
import android.os.AsyncTask

import com.vallaria.ppi.R
import com.squareup.picasso.Picasso

import java.io.IOException

class PicassoImageProcess : AsyncTask<String, Int, Bitmap>() {

    private var bitmapImage: Bitmap ?= null

    override fun doInBackground(vararg params: String): Bitmap? {
        val uriImage = params[0]
        try {
            Picasso.get().load(uriImage)
                .error(R.drawable.circle_accent)
                .resize(1273, 1122)
                .onlyScaleDown()
                .get().apply {
                    bitmapImage = this
                }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return bitmapImage!!
    }
}
