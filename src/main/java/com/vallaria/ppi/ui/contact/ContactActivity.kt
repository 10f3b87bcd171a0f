/*
 * Runs a contact screen that shows the app's contact entries, lets the user pick a transmitter for
 * the area service passed in the intent, attach a photo and send a message. Contact entries and
 * transmitter names come from ContactViewModel as LiveData and are observed on the main thread. A
 * photo from the camera is cropped first; a photo from the gallery is used directly. Either one is
 * shrunk, saved as a JPEG under the public Pictures/PPI folder and previewed. The saved file's
 * path is kept in resultUriPrev, and the submit button reads it to build the multipart image part.
 * muxList fills asynchronously and the transmitter field reads it on each tap.
 */
package com.vallaria.ppi.ui.contact

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.network.response.contact.ContactData
import com.vallaria.ppi.data.network.response.mux.MuxList
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.utilities.ErrorHandle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.textfield.TextInputEditText
import com.theartofdev.edmodo.cropper.CropImage
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import id.zelory.compressor.Compressor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * Top-level constant, so it is visible across the package; the Log calls in this class pass their
 * own literal tags instead.
 */
const val TAG = "PPI Log"

/**
 * launch is called unqualified throughout, so ScopeActivity supplies the coroutine scope that
 * sendMessage, getContactList and injectTransmitterList run in.
 */
class ContactActivity : ScopeActivity(), KodeinAware {
    override val kodein by closestKodein()
    /**
     * Resolved lazily from the closest Kodein container, and only needed once, when onCreate
     * builds contactViewModel.
     */
    private val contactViewModelFactory: ContactViewModelFactory by instance()

    private var multiMuxSelectDialog: MultiSelectDialog? = null
    lateinit var contactViewModel: ContactViewModel

    /**
     * Filled by toMuxList from observed server data; the transmitter tap copies its names into the
     * spinner, and multiMuxDialog takes it as its selectable list.
     */
    private val muxList: ArrayList<MultiSelectModel> = ArrayList()
    /**
     * Replaced wholesale by the multi-select dialog's onSelected callback, not appended to.
     */
    private var selectedMuxList: ArrayList<String> = ArrayList()
    /**
     * Set by createImageFile to the absolute path of the empty temp file the camera app writes
     * into.
     */
    private var mCurrentPhotoPath: String? = null
    private var photoFile: File? = null
    /**
     * Content URI for photoFile; captureImage sets it, and the camera result reads it again to
     * start cropping the same file.
     */
    private var photoURI: Uri? = null
    /**
     * Request codes that onActivityResult uses to tell camera (1) and gallery (100) results apart.
     */
    private val CAPTURE_IMAGE_REQUEST = 1

    /**
     * Starts as an empty string, so submitting without a photo gives File(""), which is not a file
     * and yields an empty image part.
     */
    private var resultUriPrev: String? = ""
    private var titlePhoto: String = ""
    /**
     * Millisecond timestamp appended to titlePhoto, so every saved photo gets its own name, such
     * as take_photo-<millis>.jpg.
     */
    private var numPic: String = ""
    private val REQUEST_CODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        val bundle: Bundle? = intent.extras
        // Without extras the id is "0". With extras but no such key, getString yields null and
        // toString turns it into "null", which injectTransmitterList then fails to parse.
        var areaServiceId  = if(bundle != null){
            bundle.getString("areaServiceId").toString()
        } else { "0" }

//        permission camera
        // Here, thisActivity is the current activity
        val thisActivity: Activity = this@ContactActivity
        // All three permissions are checked here. If any one is missing, all three are requested
        // together with request code 0, and onCreate carries on without waiting for the answer.
        val permissionCheckCamera = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA)
        val permissionCheckWriteStorage = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionCheckReadStorage = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED ||
            permissionCheckWriteStorage != PackageManager.PERMISSION_GRANTED ||
            permissionCheckReadStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(thisActivity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                0)
        }
        val preferences = Preferences(this@ContactActivity)
        // Prefills the location field with the string stored under "placeholderSearch".
        findViewById<TextInputEditText>(R.id.location).setText(preferences.getValueString("placeholderSearch"))


        // Must run before getContactList and injectTransmitterList, because both coroutines read
        // contactViewModel.
        contactViewModel = ViewModelProviders.of(this, contactViewModelFactory).get(ContactViewModel::class.java)
        getContactList()
        Log.e("areaServiceId", areaServiceId)
        injectTransmitterList(areaServiceId)
        // This is the same list instance that the adapter below wraps, so clearing and refilling
        // it, then calling notifyDataSetChanged, changes what the spinner shows.
        val spinnerArray: MutableList<String> = mutableListOf("")
        findViewById<TextInputEditText>(R.id.transmitter).setOnClickListener {
            findViewById<Spinner>(R.id.spinner).removeAllViewsInLayout()
            // The spinner's backing list is rebuilt on every tap from muxList as loaded so far.
            // muxList fills asynchronously in injectTransmitterList.
            // The empty entry stays first and selected, so picking any transmitter, the first
            // included, changes the selection and is reported.
            spinnerArray.clear()
            spinnerArray.add("")
            for(i in muxList){
                spinnerArray.add(i.name)
            }
            (findViewById<Spinner>(R.id.spinner).adapter as ArrayAdapter<*>).notifyDataSetChanged()
            // Opens the dropdown from code, so the spinner serves as the picker for the
            // transmitter text field.
            findViewById<Spinner>(R.id.spinner).performClick()
        }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, spinnerArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner).adapter = adapter
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val selectedItem = parent.getItemAtPosition(position).toString()
                // The blank first entry is skipped, so it never clears a transmitter already in
                // the field.
                if (selectedItem != ""){
                    findViewById<TextInputEditText>(R.id.transmitter).setText(selectedItem)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        findViewById<ImageView>(R.id.ivPhoto).setOnClickListener {
            showChoiceDialog()

        }
        findViewById<AppCompatButton>(R.id.messageSubmit).setOnClickListener {
            // The attached file is the path onActivityResult last stored in resultUriPrev. Without
            // a photo the image part goes empty.
            val file = File(resultUriPrev.orEmpty())

            // A photo file becomes the body, and anything else gives a zero-byte body, so the
            // request always carries an image part.
            val requestFile: RequestBody = if (file.isFile) RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                else RequestBody.create("multipart/form-data".toMediaTypeOrNull(), ByteArray(0))

            // The form field is named "image" and the filename comes from file.name, which is
            // empty when no photo was attached.
            val propertyFile= MultipartBody.Part.createFormData(
                "image",
                file?.name,
                requestFile
            )


            // Field values are passed exactly as typed, and sendMessage does all the validation.
            sendMessage(findViewById<TextInputEditText>(R.id.name).text.toString(),
                findViewById<TextInputEditText>(R.id.email).text.toString(),
                findViewById<TextInputEditText>(R.id.transmitter).text.toString(),
                findViewById<TextInputEditText>(R.id.message).text.toString(),
                findViewById<TextInputEditText>(R.id.location).text.toString(),
                findViewById<TextInputEditText>(R.id.phone).text.toString(),
                propertyFile
                )
        }
    }


    /**
     * pil holds the current choice and starts as the first item, so pressing OK without tapping a
     * row opens the camera. Any choice other than "Kamera" opens the gallery.
     */
    private fun showChoiceDialog() {

        val items = arrayOf("Kamera", "Filemanager")
        var pil = items[0]

        // Creating an Alert Dialog Window
        val alertDialog = AlertDialog.Builder(this)

        // Setting alert dialog title
        alertDialog.setTitle("Capture")

        // list of the items to be displayed to
        // the user in the form of the list
        // so that user can select the item from
        alertDialog.setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { dialog, which ->
            pil = items[which]

        })

        // open the camera or the gallery depending on the chosen item
        alertDialog.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            if (pil=="Kamera"){
                captureImage()
            }else{
                openGalleryForImage()
            }
        })

        // A null listener just dismisses the dialog and changes nothing.
        alertDialog.setNegativeButton("CANCEL",null)

        // finally, create the alert dialog and show it
        val dialog = alertDialog.create()
        dialog.show()

    }
    /**
     * The picked image comes back to onActivityResult under REQUEST_CODE (100) and is handled in
     * its first branch.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Only the camera permission is checked. If it is missing, permissions are requested and
     * nothing is captured, so the user has to tap again after granting.
     */
    private fun captureImage() {

        val thisActivity: Activity = this@ContactActivity
        val permissionCheckCamera = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA)

        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                thisActivity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                0
            )
        } else {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity returns null when no app handles image capture, and in that case the
            // tap does nothing.
            if (intent.resolveActivity(packageManager) != null) {

                // Any failure creating the file or its URI is swallowed, and the camera is then
                // not started.
                try {
                    photoFile = createImageFile()
                    // Config.provider is used as the FileProvider authority. The resulting content
                    // URI lets the camera app write into this app's file.
                    photoURI = FileProvider.getUriForFile(this, Config.provider, photoFile!!)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI) //using this, Camera app will use this file for storing picture
                    startActivityForResult(intent, CAPTURE_IMAGE_REQUEST)
                } catch (e: Exception) {

                }

            }

        }

    }

    /**
     * File.createTempFile adds random characters between prefix and suffix, so two captures in the
     * same second still get distinct names. If getExternalFilesDir returns null, Java falls back
     * to the default temp directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file =  File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // Save a file: path for use with ACTION_VIEW intents
        this.mCurrentPhotoPath = file.absolutePath
        return file
    }

    /**
     * Gallery results are decoded, shrunk, saved and previewed right away. Camera results first go
     * through the crop activity, and its result comes back here under the crop library's request
     * code and then goes through the same steps after compression.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("requestCode", requestCode.toString())
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            numPic = System.currentTimeMillis().toString()
            // Loads the picked image at full resolution before resizeImage decides whether to
            // halve it.
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data?.data)
            // Only logged, because the path of the saved copy replaces it a few lines below.
            resultUriPrev = data?.data?.path.toString()
            Log.e("resultUriPrevGalerry", resultUriPrev.toString())

            val bmp = resizeImage(bitmap)
            titlePhoto = "file_photo"

            val tempUri = getImageUri(this, bmp, titlePhoto+"-"+numPic)

            // When saving fails, getImageUri returns null, so resultUriPrev becomes null and
            // submit sends an empty image part.
            resultUriPrev  = tempUri?.path
            findViewById<TextView>(R.id.tvPhoto).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tvOffPhoto).setVisibility(View.GONE)
            // Semi-transparent black backing behind the preview once a photo is attached.
            findViewById<ImageView>(R.id.ivPhoto).setBackgroundColor(Color.parseColor("#80000000"))
            try{
                displayImageFile(this, findViewById<ImageView>(R.id.ivPhoto), resultUriPrev.toString())

            }catch(e: Exception){

            }
        }
        if (requestCode == CAPTURE_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Crops the file the camera just wrote, using the photoURI that captureImage set.
                CropImage.activity(photoURI).start(this)
            }
        }

        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                numPic = System.currentTimeMillis().toString()
                val resultUri = result.uri

                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                // Decodes the cropped output from its file path with 32-bit ARGB pixels.
                var bitmap = BitmapFactory.decodeFile(resultUri.path, options)

                resultUriPrev = resultUri.path.toString()
                Log.e("resultUri.path", resultUri.path.toString())

                val file = File(resultUri.path)
                try {
                    // Caps the compressed bitmap at a third of the decoded size, for example
                    // 3000x2400 to at most 1000x800. If it throws IOException, the uncompressed
                    // decode is kept.
                    bitmap = Compressor(this)
                        .setQuality(100)
                        .setMaxHeight(bitmap.height/3)
                        .setMaxWidth(bitmap.width/3)

                        .compressToBitmap(file)

                } catch (e: IOException) {
                    e.printStackTrace()
                }

                val bmp = resizeImage(bitmap)
                titlePhoto = "take_photo"

                val tempUri = getImageUri(this, bmp, titlePhoto+"-"+numPic)

                resultUriPrev  = tempUri?.path

                findViewById<TextView>(R.id.tvPhoto).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvOffPhoto).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.ivPhoto).setBackgroundColor(Color.parseColor("#80000000"))
                try{
                    displayImageFile(this, findViewById<ImageView>(R.id.ivPhoto), resultUriPrev.toString())

                }catch(e: Exception){

                }
            }
        }

    }

    /**
     * Bitmaps of 1,000,000 bytes or less are returned unchanged. Larger ones are halved once in
     * each dimension, so for example a 1000x1000 ARGB_8888 bitmap (4,000,000 bytes) becomes
     * 500x500 (1,000,000 bytes). Only one halving is done, so a very large image can still be over
     * the limit.
     */
    private fun resizeImage ( image : Bitmap) : Bitmap {

        val originalWidth  : Int = image.getWidth()
        val originalHeight : Int = image.getHeight()
        var resizedWidth  : Int = originalWidth
        var resizedHeight : Int = originalHeight

        resizedWidth  = originalWidth /2
        resizedHeight = originalHeight/2

        if ( image.byteCount <= 1000000) {
            return image
        }

        // filter=false picks nearest pixels instead of smoothing, and integer division drops an
        // odd last row or column.
        var resizedImage = Bitmap.createScaledBitmap(image, resizedWidth , resizedHeight, false)
        return resizedImage
    }
    /**
     * Compresses to JPEG in memory, then writes to Pictures/PPI/<filename>.jpg in public storage,
     * creating the folder if needed. The Uri is parsed from a plain path without a scheme, so its
     * path gives the absolute file path back for submit and preview. Any exception returns null.
     */
    private fun getImageUri(inContext: Context, inImage: Bitmap, filename : String): Uri? {

        var bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val getExternalFilesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        var myImageFile = File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).toString()+"/PPI/"+filename+".jpg")


        val parentFolder = File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).toString()+ "/PPI/")

        try{
            if (!parentFolder.isDirectory){
                parentFolder.mkdirs()
            }

            // createNewFile just returns false if the file already exists, and FileOutputStream
            // then overwrites its contents.
            myImageFile.createNewFile()

            var foss =  FileOutputStream(myImageFile)

            foss.write(bytes.toByteArray())
            foss.close()
            val path =  myImageFile.path
            return Uri.parse(path)

        }catch (e: Exception){

            e.printStackTrace()
            Log.e("errorPath", e.message.toString())
            return null
        }
    }

    /**
     * Both caches are skipped, so a new photo saved at a reused path is always read from disk. A
     * null context or view makes the !! throw, which the catch turns into a silent return.
     */
    fun displayImageFile(ctx:Context?, img: ImageView?, url:String){
        try {
            Glide.with(ctx!!)
                .load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop().placeholder(ctx.resources.getDrawable(R.drawable.image_12))
                .into(img!!)

        }
        catch(e:Exception) {
            return
        }
    }

    /**
     * Any non-empty transmitter makes the category TRANSMITTER; otherwise it is COMMON. Fields are
     * checked in the order name, email, message, location, phone, and the first empty one shows
     * its toast and stops the send. Only length is checked, so whitespace passes. On success the
     * toast and finish() run right after the view model call, in the same coroutine.
     */
    private fun sendMessage(name: String, email: String, transmitter: String, message: String, location: String, phone: String, propertyFile1: MultipartBody.Part) = launch(
        Dispatchers.Main) {

        var category: String = "COMMON"
        if (transmitter.length>0){
            category = "TRANSMITTER"
        }
        if (name.length==0){
            Toast.makeText(this@ContactActivity, "Nama tidak boleh kosong",  Toast.LENGTH_SHORT).show()
        }else if(email.length==0){
            Toast.makeText(this@ContactActivity, "Email tidak boleh kosong",  Toast.LENGTH_SHORT).show()
        }else if (message.length==0){
            Toast.makeText(this@ContactActivity, "Pesan tidak boleh kosong",  Toast.LENGTH_SHORT).show()
        }else if(location.length == 0){
            Toast.makeText(this@ContactActivity, "Alamat tidak boleh kosong",  Toast.LENGTH_SHORT).show()
        }else if (phone.length==0){
            Toast.makeText(this@ContactActivity, "No Telepon tidak boleh kosong",  Toast.LENGTH_SHORT).show()
        }else {
            contactViewModel.sendMessage(category, name, email, "", transmitter, message, location, phone, propertyFile1)
            Toast.makeText(this@ContactActivity, "Message Send!", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Awaits the deferred LiveData, then observes it for the activity's lifecycle. Each emission
     * with status "ok" rebuilds the list. If await throws, a warning dialog shows its message, and
     * a null message shows nothing.
     */
    private fun getContactList() = launch(Dispatchers.Main){

        try{
            val data = contactViewModel.contact.await()
            data?.observe(this@ContactActivity, Observer {
                if (it == null) return@Observer
                if (it.status == "ok"){

                    val contactList = it.dataSource?.let { toContactList(it) }
                    initRecycleView(contactList)
                }
            })
        }catch (e: java.lang.Exception){
            e.message?.let { ErrorHandle.showWarningDialog(this@ContactActivity, it) }
        }
    }
    /**
     * A null list does nothing. Each call installs a fresh adapter and layout manager. Type LINK
     * opens link. The title "Website " (matched exactly, trailing space included) opens content as
     * a URL. "Phone Office" puts content into the dialer with a tel: prefix. Other rows ignore
     * clicks.
     */
    private fun initRecycleView(contactList: List<ContactItem>?){
        contactList?.let {
            val adapter = GroupAdapter<GroupieViewHolder>().apply {
                addAll(it)
            }
            findViewById<RecyclerView>(R.id.contactRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@ContactActivity)
                setAdapter(adapter)
            }
            adapter.setOnItemClickListener { item, view ->
                (item as ContactItem).let {

                    if(it.contactData.type == "LINK") {

                        val gmmIntentUri = Uri.parse(it.contactData.link)
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        startActivity(mapIntent)


                    }else if(it.contactData.title == "Website "){

                        val url = it.contactData.content
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)

                    }else if(it.contactData.title == "Phone Office"){
                        // ACTION_DIAL only fills in the number in the dialer, so it needs no call
                        // permission.
                        val i = Intent(Intent.ACTION_DIAL)
                        i.data = Uri.parse("tel:" + it.contactData.content)
                        startActivity(i)
                    }
                }
            }
        }
    }
    /**
     * Wraps each ContactData in a ContactItem in the same order, with capacity preset to the input
     * size.
     */
    private fun toContactList(contactDataList: List<ContactData>): List<ContactItem>{
        val contactList = ArrayList<ContactItem>(contactDataList.size)
        for (i in contactDataList) {
            contactList.add(ContactItem(i))
        }
        return contactList
    }

    /**
     * muxList is cleared once before observing, and every later emission with status "ok" appends
     * its names through toMuxList.
     */
    private fun injectTransmitterList(areaServiceId : String) = launch(Dispatchers.Main){

        muxList.clear()
        try{

            // toInt throws NumberFormatException for a non-numeric id such as "null". The catch
            // below turns that into a warning dialog, and no transmitters load.
            val data = contactViewModel.mux(areaServiceId.toInt())

            data?.observe(this@ContactActivity, Observer {
                if (it == null) return@Observer
                if (it.status == "ok"){
                    Log.d("dataSource",""+ it.dataSource?.size.toString())
                    it.dataSource?.let { it1 -> toMuxList(it1) }
                }
            })
        }catch (e: java.lang.Exception){
            e.message?.let { ErrorHandle.showWarningDialog(this@ContactActivity, it) }
        }
    }

    /**
     * Ids are positions in the server list, so null entries are skipped but still use up an index.
     * For example, [A, null, B] gives ids 0 and 2.
     */
    private fun toMuxList(dataSource: List<MuxList?>) {

        for ((index, i) in dataSource.withIndex()) {
            i?.let { muxList.add(MultiSelectModel(index, it.name)) }
        }
    }

    /**
     * Builds a dialog that needs between 1 and 5 selections from list and stores it in
     * multiMuxSelectDialog. Showing it takes a separate call on that field.
     */
    private fun multiMuxDialog(list: ArrayList<MultiSelectModel>){

        multiMuxSelectDialog = MultiSelectDialog()
            .title("Pilih Pihak Terkait")
            .titleSize(23F)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .setMaxSelectionLimit(5)
            .multiSelectList(list)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener{
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedMux: ArrayList<String>?,
                    dataString: String?
                ) {
                    selectedMuxList.clear()
                    var muxString: String = ""
                    // Joins the chosen names with commas and no trailing comma, so [A, B, C]
                    // becomes "A,B,C".
                    selectedMux?.forEachIndexed { indexValue, stringValue ->
                        muxString += if(indexValue < selectedMux.size-1) {
                            "$stringValue,"
                        }else{
                            stringValue
                        }
                    }
                    selectedMux?.let {
                        // Takes over the dialog's list instance itself instead of copying its
                        // elements.
                        selectedMuxList = it
                    }
                }

                // Cancelling leaves selectedMuxList as the last submitted selection.
                override fun onCancel() {

                }
            })
    }
}
