/*
 * Shows a full-screen animated splash, asks for location, camera and storage permissions, and then
 * decides when to open MainActivity. Control passes from the location answer into checkForUpdate,
 * which asks Google Play through AppUpdaterUtils whether a newer version exists. No update or a
 * failed check leads to getNextAct after two seconds, while an available update shows a blocking
 * dialog instead. getNextAct either waits for a tap on a start button or opens MainActivity after
 * five more seconds, depending on a stored firstShow value. Every timed step goes through the
 * shared handler, which onDestroy clears.
 */
package com.vallaria.ppi.ui.splash

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.vallaria.ppi.BuildConfig
import com.vallaria.ppi.R
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.ui.maps.MainActivity
import com.bumptech.glide.Glide
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.github.javiersantos.appupdater.objects.Update
import com.google.android.material.dialog.MaterialAlertDialogBuilder

@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity() {
    /**
     * Set only by requestLocationPermissions; reading it before that call throws
     * UninitializedPropertyAccessException, so registration must come before launch.
     */
    private lateinit var checkLocationPermission: ActivityResultLauncher<Array<String>>
    /** Holds the timed moves on, so that a splash left early starts nothing later. */
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView because requestWindowFeature in makeFullScreen is only
        // accepted before content is set.
        makeFullScreen()
        setContentView(R.layout.activity_splash)

        // The prompt is shown only when neither fine nor coarse location is granted; either one
        // alone goes straight to the update check.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Registers the launcher that the next line needs, since launch on an unset lateinit
            // field would throw.
            requestLocationPermissions()
            checkLocationPermission.launch( arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION))

        } else {
            checkForUpdate()
        }

        val read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        // Camera and both storage permissions are asked for together, with request code 0,
        // whenever camera is missing, even if storage is already granted.
        if(camera != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), 0)
        }

        // The update check, whose outcome decides when the splash moves on, starts above when
        // location is held, else once the prompt is answered.
        requestLocationPermissions()
        // The placeholder drawable shows in the splash image until the raw resource has loaded,
        // and the result is scaled to fit inside the view.
        Glide.with(this).load(R.raw.animasi3)
            .placeholder(R.drawable.progress_bar_style)
            .fitCenter()
            .into(findViewById<ImageView>(R.id.splashAppIcon))
    }

    /**
     * The callback gets a map from each asked permission to its answer, so a permission that was
     * never in the request reads as null and counts as not granted.
     */
    private fun requestLocationPermissions() {
        checkLocationPermission =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
                when {
                    // Either location grant is enough; for example fine denied but coarse granted
                    // still starts the update check.
                    isGranted[Manifest.permission.ACCESS_FINE_LOCATION] == true  ||
                            isGranted[Manifest.permission.ACCESS_COARSE_LOCATION] == true -> {
                        checkForUpdate()
                    }
                    else -> {

                        // With both location grants refused, the user can open this app's settings
                        // page or close the splash.
                        val alertDialog = MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)
                        alertDialog.setTitle("Izin yang diperlukan")
                        alertDialog.setMessage("Izin Lokasi harap di buka")
                        // The update check starts right after the settings page is opened, without
                        // waiting for the user to come back or for the grant to change.
                        alertDialog.setPositiveButton("LANJUT") { _, _ ->
                            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + BuildConfig.APPLICATION_ID))
                             startActivity(intent)
                            checkForUpdate()
                        }
                        alertDialog.setNegativeButton("BATAL"){ _, _ ->
                            finish()
                        }.show()
                    }
                }
            }
    }

    private fun checkForUpdate() {
        val appUpdaterUtils = AppUpdaterUtils(this)
            .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
            .withListener(object : AppUpdaterUtils.UpdateListener {
                override fun onSuccess(update: Update, isUpdateAvailable: Boolean?) {
                    Log.d("Latest Version", update.latestVersion)
                    Log.d("URL", update.urlToDownload.toString())
                    // The flag is asserted non-null here, so a null value throws
                    // NullPointerException before the branch below.
                    Log.d("Is update available?", isUpdateAvailable!!.toString())

                    // Without an update the splash waits two seconds and then calls getNextAct,
                    // which can add five more, so the automatic path reaches MainActivity about
                    // seven seconds after the check answers.
                    if (!isUpdateAvailable) {
                        handler.postDelayed({
                            getNextAct()
                        }, 2000L)
                    }else{
                        // On this path the splash waits on the update dialog instead of calling
                        // getNextAct.
                        onUpdate(update.latestVersion)
                    }
                }
                // A failed check is handled like "no update", with the same two-second delay.
                override fun onFailed(error: AppUpdaterError) {
                    Log.d("AppUpdater Error", "Something went wrong")
                    handler.postDelayed({
                        getNextAct()
                    }, 2000L)
                }
            })
        appUpdaterUtils.start()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so neither a delayed getNextAct nor the
        // delayed start of MainActivity runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun makeFullScreen() {
        // API 19 and above lets the window draw past the screen's system bar limits.
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar?.hide()
    }

    fun onUpdate(latestVersion: String) {
        // latestVersion fills the first format argument and the installed version the second.
        val message: String = resources.getString(
            R.string.appupdater_update_available_description_dialog,
            latestVersion, BuildConfig.VERSION_NAME
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Pembaruan Tersedia Di Play Store")
        builder.setMessage(message)

        // The market scheme opens the Play Store app; when nothing handles it,
        // ActivityNotFoundException sends the same package id to the Play Store web page.
        builder.setPositiveButton("Perbarui Sekarang") { _, _ ->
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.packageName)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                    )
                )
            }
        }
        // With no negative button and cancel disabled, back presses and outside taps cannot close
        // the dialog, so only the update button leaves it.
        builder.setCancelable(false)
        builder.show()

    }

    /**
     * Only the exact stored value 4 shows the start button; any other value, including the 1 saved
     * on tap, takes the timed path.
     */
    fun getNextAct(){
        val pref = Preferences(this)
        Log.d("FIRST", pref.getValueInt("firstShow").toString())
        if(pref.getValueInt("firstShow")==4){
            findViewById<AppCompatButton>(R.id.btnStarted).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.btnStarted).setOnClickListener {
                // Saving 1 before leaving means later launches skip the button and go on after the
                // timer.
                pref.save("firstShow", 1)
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                finish()
            }
        }else{
            // The button is hidden and MainActivity opens after 5000 ms, with a fade and the
            // splash finished so that back does not return to it.
            findViewById<AppCompatButton>(R.id.btnStarted).visibility = View.GONE
            handler.postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                finish()
            }, 5000L)
        }
    }
}
