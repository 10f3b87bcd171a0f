/*
 * Shows a blocking, untitled error dialog whose text is the given message and whose two buttons
 * either restart the map screen or end the app. ctx must be an Activity, because both buttons cast
 * it and a plain Context throws ClassCastException.
 */
package com.vallaria.ppi.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.vallaria.ppi.R
import com.vallaria.ppi.ui.maps.MapsOsmActivity

object ErrorHandle {
    fun showWarningDialog(ctx:Context, msg:String) {
        val dialogError = Dialog(ctx)
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogError.setContentView(R.layout.dialog_error)
        dialogError.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialogError.window
        // Starts from the window's current attributes so that only width and height change, and
        // the result is applied after show().
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialogError.findViewById<TextView>(R.id.content).text = msg

        dialogError.findViewById<AppCompatButton>(R.id.btnRetry).setOnClickListener {
            // The dialog closes at once, and two seconds later the activity is finished and
            // MapsOsmActivity is started with a fade.
            Handler().postDelayed({
                val intent = Intent(ctx, MapsOsmActivity::class.java)
                (ctx as Activity).finish()
                ctx.startActivity(intent)
                // The cast above smart-casts ctx to Activity, which is what allows
                // overridePendingTransition and finish here.
                ctx.overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                ctx.finish()
            }, 2000L)
            dialogError.dismiss()
        }

        dialogError.findViewById<AppCompatButton>(R.id.btnExit).setOnClickListener {
            (ctx as Activity).finish()
            // Ends the whole process with status 0, not just this activity.
            System.exit(0)
            dialogError.dismiss()
        }

        dialogError.show()
        dialogError.window?.attributes = lp
    }

}
