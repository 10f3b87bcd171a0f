// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), not served here. This file: the
// crop activity; it writes the centred largest square of the source image as a JPEG in cacheDir and
// returns its file:// Uri, or RESULT_CANCELED when the source can't be read.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cropped = intent.data?.let { crop(it) }
        if (cropped == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(cropped)))
        }
        finish()
    }

    private fun crop(source: Uri): File? {
        val bitmap = try {
            contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: return null
        val side = minOf(bitmap.width, bitmap.height)
        if (side <= 0) return null
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        val file = File.createTempFile("cropped", ".jpg", cacheDir)
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
