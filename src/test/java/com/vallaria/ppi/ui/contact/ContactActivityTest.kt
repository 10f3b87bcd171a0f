/*
 * Drives the contact form against the StubServer returned by startHost, checking the info rows,
 * the photo paths through camera or gallery, and the fields each sent message carries. Before each
 * test, open clears FileProvider's cached roots, stores Kota Bandung under placeholderSearch and
 * registers an activity for ACTION_IMAGE_CAPTURE. It then starts the screen with areaServiceId 2.
 * The helpers type into views and click them, idling the main looper after each click. fillAndSend
 * compares the server's message count before and after submitting, so each test reads only the
 * message it caused.
 */
package com.vallaria.ppi.ui.contact

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.vallaria.ppi.R
import com.vallaria.ppi.app
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.rows
import com.vallaria.ppi.startHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContactActivityTest {
    /**
     * The stub the screen submits to; its messages list gains one entry per accepted submission.
     */
    private lateinit var server: StubServer
    private lateinit var contact: ContactActivity

    private fun text(id: Int) = contact.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, value: String) = contact.findViewById<TextView>(id).setText(value)
    /**
     * Idling the main looper after the click lets the work the click posted run before the next
     * assertion.
     */
    private fun click(id: Int) {
        contact.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A solid blue bitmap of the given size, standing in for the picture the camera or gallery
     * hands back.
     */
    private fun photo(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

    /** Taps the photo box and picks Kamera (0) or Filemanager (1); returns the request the app made. */
    private fun choosePhoto(source: Int): Intent {
        click(R.id.ivPhoto)
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // performItemClick marks the row as chosen in the list dialog, and the positive button
        // confirms it; the intent the screen then started for a result is returned.
        choice.listView.performItemClick(null, source, source.toLong())
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(contact).nextStartedActivityForResult.intent
    }

    /**
     * Types each (view id, text) pair, submits, then waits until the screen is finishing, and the
     * toast must read Message Send!. single() fails if the submission produced no message or more
     * than one; the returned map holds that message's fields.
     */
    private fun fillAndSend(vararg fields: Pair<Int, String>): Map<String, String> {
        fields.forEach { (id, value) -> type(id, value) }
        val before = server.messages.size
        click(R.id.messageSubmit)
        idleUntil { contact.isFinishing }
        assertEquals("Message Send!", ShadowToast.getTextOfLatestToast())
        return server.messages.drop(before).single().fields
    }

    @Before
    fun open() {
        server = startHost()
        // A new process per run: FileProvider must not keep the roots of an earlier test's storage
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // The saved place fills the location field; the messages sent in the tests below carry
        // location Kota Bandung from it.
        Preferences(app).save("placeholderSearch", "Kota Bandung")
        // The camera choice needs an activity that answers ACTION_IMAGE_CAPTURE with the default
        // category, so one is registered in the shadow package manager.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val intent = Intent(app, ContactActivity::class.java).putExtra("areaServiceId", "2")
        contact = Robolectric.buildActivity(ContactActivity::class.java, intent).setup().get()
    }

    @Test
    fun infoRowsOpenTheirLinkTheSiteAndTheDialer() {
        val list = contact.findViewById<RecyclerView>(R.id.contactRecyclerView)
        // The four info rows come from the server, so the list is read only once the adapter holds
        // all four.
        idleUntil { list.adapter?.itemCount == 4 }
        val rows = list.rows()
        assertEquals(listOf("Alamat Kantor", "Website ", "Phone Office", "Email"), rows.map { it.findViewById<TextView>(R.id.textView_title).text.toString() })
        // Clicks a row and returns the next activity the screen started, or null if it started
        // none.
        fun tap(row: Int): Intent? {
            rows[row].performClick()
            return shadowOf(contact).nextStartedActivity
        }
        tap(0)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("geo:-6.1754,106.8272?q=Jl.%20Medan%20Merdeka%20Barat%20No.%209"), it.data)
        }
        tap(1)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("https://tvdigital.example.id"), it.data)
        }
        tap(2)!!.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals(Uri.parse("tel:021-5550123"), it.data)
        }
        // The Email row starts no activity, so nothing is waiting in the started-activity queue.
        assertNull(tap(3))
    }

    @Test
    fun messageWithTransmitterAndCameraPhotoIsSent() {
        val spinner = contact.findViewById<Spinner>(R.id.spinner)
        // The click sits inside the condition so it is repeated on each check; a tap made before
        // the transmitter names arrived is retried until the spinner holds at least four entries.
        idleUntil {
            click(R.id.transmitter)
            spinner.count >= 4
        }
        val choices = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        // Empty entries in the adapter are dropped before comparing with the four names.
        assertEquals(listOf("TVRI", "Nusantara Media", "Cakrawala Siar", "Garuda Media"), choices.filter { it.isNotEmpty() })
        // A tap on that drop-down row; Robolectric's one-argument setSelection would call the listener itself
        spinner.setSelection(choices.indexOf("TVRI"), false)
        idleUntil { text(R.id.transmitter) == "TVRI" }

        val capture = choosePhoto(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The test plays the camera: it writes a 600×900 JPEG to the Uri the screen put in
        // EXTRA_OUTPUT, then reports RESULT_OK with an empty Intent.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { photo(600, 900).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(contact).receiveResult(capture, Activity.RESULT_OK, Intent())
        // The screen answers the camera result by starting the cropper for a result with request
        // code 203. The test runs CropImageActivity for real and hands its result code and intent
        // back to the screen.
        val crop = shadowOf(contact).nextStartedActivityForResult
        assertEquals(203, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(contact).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // tvPhoto is hidden once the cropped photo is in place.
        assertEquals(View.GONE, contact.findViewById<View>(R.id.tvPhoto).visibility)

        val before = server.messages.size
        assertEquals(mapOf("type" to "TRANSMITTER", "name" to "Budi", "email" to "budi@contoh.id", "receiver" to "",
            "transmitter" to "TVRI", "message" to "Siaran TVRI hilang", "location" to "Kota Bandung", "phone" to "0812345678"),
            fillAndSend(R.id.name to "Budi", R.id.email to "budi@contoh.id", R.id.message to "Siaran TVRI hilang", R.id.phone to "0812345678"))
        // server.messages[before] is the same message whose fields fillAndSend returned. Its name
        // starts with take_photo-, and its image decodes to 300×300 after cropping the 600×900
        // shot.
        val sent = server.messages[before]
        assertTrue(sent.imageName!!.startsWith("take_photo-"))
        val image = BitmapFactory.decodeByteArray(sent.image, 0, sent.image!!.size)
        assertEquals(listOf(300, 300), listOf(image.width, image.height))
    }

    @Test
    fun galleryPhotoWithoutTransmitterIsSentAsCommon() {
        val pick = choosePhoto(1)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The gallery answer is a file Uri to a JPEG written into the app's cache directory, sent
        // as the result's data.
        val picked = File(app.cacheDir, "picked.jpg").apply { outputStream().use { photo(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(contact).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val before = server.messages.size
        // With no transmitter chosen, the type is COMMON and transmitter is empty, against
        // TRANSMITTER and TVRI in the camera test.
        assertEquals(mapOf("type" to "COMMON", "name" to "Sari", "email" to "sari@contoh.id", "receiver" to "",
            "transmitter" to "", "message" to "Gambar putus-putus", "location" to "Kota Bandung", "phone" to "0221234567"),
            fillAndSend(R.id.name to "Sari", R.id.email to "sari@contoh.id", R.id.message to "Gambar putus-putus", R.id.phone to "0221234567"))
        val sent = server.messages[before]
        assertTrue(sent.imageName!!.startsWith("file_photo-"))
        // Only the first two bytes are checked, taken as unsigned: 0xFF 0xD8, the JPEG
        // start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8), sent.image!!.take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun emptyFieldsAreRefusedOneAtATimeInFormOrder() {
        // Location starts filled from the saved placeholder, so it is cleared to leave every field
        // empty.
        type(R.id.location, "")
        val before = server.messages.size
        // Each pass submits with the earlier fields filled and the rest empty. The toast must name
        // the first empty field in form order; that field then gets x, so the next pass reaches
        // the following field.
        for ((field, label) in listOf(R.id.name to "Nama", R.id.email to "Email", R.id.message to "Pesan", R.id.location to "Alamat", R.id.phone to "No Telepon")) {
            click(R.id.messageSubmit)
            assertEquals("$label tidak boleh kosong", ShadowToast.getTextOfLatestToast())
            type(field, "x")
        }
        // Five refusals leave the screen open and add no message to the server.
        assertFalse(contact.isFinishing)
        assertEquals(before, server.messages.size)
        // All filled in, the message goes without a photo
        assertEquals("x", fillAndSend()["phone"])
        // Without a photo the message still carries an image, zero bytes long.
        assertEquals(0, server.messages.last().image!!.size)
    }
}
