// Stand-in for AppUpdater (com.github.javiersantos.appupdater), not served here and it asks the app
// store: compares the installed versionName with a store version that only a test sets (storeVersion).
package com.github.javiersantos.appupdater

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.github.javiersantos.appupdater.objects.Update
import java.net.URL

class AppUpdaterUtils(private val context: Context) {

    interface UpdateListener {
        fun onSuccess(update: Update, isUpdateAvailable: Boolean?)
        fun onFailed(error: AppUpdaterError)
    }

    private var updateFrom = UpdateFrom.GOOGLE_PLAY
    private var listener: UpdateListener? = null

    fun setUpdateFrom(updateFrom: UpdateFrom): AppUpdaterUtils {
        this.updateFrom = updateFrom
        return this
    }

    fun withListener(listener: UpdateListener): AppUpdaterUtils {
        this.listener = listener
        return this
    }

    fun start() {
        val packageName = context.packageName
        val installed = try {
            context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        val handler = Handler(Looper.getMainLooper())
        if (installed == null) {
            handler.post { listener?.onFailed(AppUpdaterError.UPDATE_VARIES_BY_DEVICE) }
            return
        }
        val latest = storeVersion ?: installed
        val update = Update(latest, URL("https://play.google.com/store/apps/details?id=$packageName"))
        val available = compareVersions(latest, installed) > 0
        handler.post { listener?.onSuccess(update, available) }
    }

    /** Compares dotted versions part by part, by the leading digits of each part. */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val pb = b.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    companion object {
        /** The store's latest version; null means the store has the installed version. */
        @JvmStatic
        var storeVersion: String? = null
    }
}
