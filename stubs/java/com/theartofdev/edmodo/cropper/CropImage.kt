// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), not served here: a small working
// replacement whose CropImageActivity crops the centred square of the image without any UI.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    @JvmStatic
    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    /** The result of CropImageActivity; its uri is Uri.EMPTY when nothing was cropped. */
    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(data?.data ?: Uri.EMPTY)

    class ActivityBuilder(private val source: Uri?) {
        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java).setData(source)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri)
}
