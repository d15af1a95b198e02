/*
 * Builds a timestamped file name from typed, spoken, barcode-scanned or OCR-read text, and starts
 * the capture pipelines for images and video. Every name source ends in setFileName, which joins
 * the name stem, a timestamp and the device id with the configured separator, shows where the file
 * will be saved and stores the name in SharedPrefUtils. The buttons launch other screens with
 * request codes, and onActivityResult chains their results: image capture goes to crop, then
 * either OCR or rotate and image processing; video capture goes to trim, then video processing.
 * isOcrClicked and photoUri are shared by the OCR button, the capture result and the crop result,
 * and they are saved across screen rebuilds. Each successful image or video capture also starts a
 * background SMS backup, which only runs when the SMS logger is enabled.
 */
package com.evronor.rxdocumenter.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.support.design.widget.TextInputEditText
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.runtimepermission.RuntimePermission
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.ui.ImageCropperActivity.Companion.startCropper
import com.evronor.rxdocumenter.ui.ImageProcessActivity.Companion.startForImage
import com.evronor.rxdocumenter.ui.ImageProcessActivity.Companion.startForVideo
import com.evronor.rxdocumenter.ui.ImageRotateActivity.Companion.startRotateActivity
import com.evronor.rxdocumenter.ui.VideoTrimmerActivity.Companion.startTrimmer
import com.evronor.rxdocumenter.ui.explore.ExploreActivity
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.evronor.rxdocumenter.utils.SmsUtils
import com.evronor.rxdocumenter.utils.Utils
import com.evronor.rxdocumenter.utils.onTextChanged

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.toast

@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate")
class MainActivity : AppCompatActivity() {

    /**
     * Set by createImageFile to the absolute path of the temp file it created.
     */
    private var mCurrentPhotoPath = ""
    /**
     * Holds the name stem most recently taken from the text field or passed to setFileName.
     */
    private var currentFileName = ""
    /**
     * Only TYPE_IMAGE selects the image folder and .jpg. It starts empty, so until the start
     * button or the IMAGE extra sets it, destination previews use the video folder and .mp4.
     */
    private var type = ""
    private var textFileNameGlobal: TextView? = null
    private var etFileNameGlobal: TextInputEditText? = null
    private var isImageClicked = false

    /**
     * Content URI of the file handed to the camera app for an OCR photo. It is kept here because
     * sendImageForCropping reads it after capture instead of taking a URI from the result.
     */
    private var photoUri: Uri? = null

    /**
     * Routes the capture and crop results to OCR instead of rotate and processing. The OCR button
     * sets it, the other capture buttons clear it, and any cancelled result clears it.
     */
    internal var isOcrClicked = false

    /**
     * Read again on every use, so settings saved while this screen stays open apply at once.
     */
    internal val settingsData get() = SharedPrefUtils.settingsData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar_main))
        // A capture started before the screen was rebuilt still returns to the OCR path.
        isOcrClicked = savedInstanceState?.getBoolean(STATE_OCR_CLICKED) ?: false
        // Restoring the URI lets an OCR capture that returns after a rebuild still find the file
        // it was written to.
        photoUri = savedInstanceState?.getParcelable(STATE_PHOTO_URI)

        // The folders are created only in onAccepted, so if any permission is refused they may not
        // exist yet.
        RuntimePermission.askPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_SMS)
                .onAccepted {
                    // Create the app's folders on external storage
                    val testFileName = "test.txt"
                    val path = Environment.getExternalStorageDirectory().toString()
                    val fileOut = File(path, testFileName)
                    // createNewFile leaves an existing file alone and can throw IOException if
                    // external storage is not writable.
                    fileOut.createNewFile()

                    // Root folder for the app's output; the Images and SMS_Logs folders below are
                    // created inside it.
                    val rootRxFile = File(Environment.getExternalStorageDirectory(),
                            "RxDocumenter")
                    if (!rootRxFile.exists()) {
                        rootRxFile.mkdirs()
                    }

                    val imagesFolder = File(rootRxFile, "Images")
                    if (!imagesFolder.exists()) {
                        imagesFolder.mkdirs()
                    }

                    val smsLogsFolder = File(rootRxFile, "SMS_Logs")
                    if (!smsLogsFolder.exists()) {
                        smsLogsFolder.mkdirs()
                    }
                }
                .ask { }

        // A non-empty "IMAGE" extra opens the camera at once, without a button press, but not
        // again when the screen is rebuilt, e.g. on rotation.
        val imageIntent = intent.getStringExtra("IMAGE")
        Log.d(TAG, "onCreate intent received : $imageIntent")
        if (imageIntent != null && imageIntent.isNotEmpty()) {
            type = TYPE_IMAGE
            if (savedInstanceState == null) {
                startActivityForResult(Intent(this, CameraActivity::class.java), REQUEST_CAPTURE_IMAGE)
            }
        }

        // Passes the stored stem back through setFileName, so the restored name gets a new
        // timestamp and the current device id.
        setFileName(SharedPrefUtils.prevFileName)
        onTextChanged(edt_file_name) {
            // One read of the settings for the folder choice; extractFileName reads its own.
            val settingsData = settingsData
            currentFileName = extractFileName(it)
            // With a new folder per set, the stem names a subfolder: "abc_x_dev" goes to
            // imageFolderPath/abc/abc_x_dev.
            val mediaFile = if (settingsData?.isNewFolderForNewSet == true) {
                val folder = File(settingsData.imageFolderPath, currentFileName)
                File(folder, it)
            } else {
                File(settingsData?.imageFolderPath, it)
            }

            // Only the suffix differs here; the folder is the image folder in both branches,
            // unlike setFileName, which uses the video folder for non-image types.
            if (type == TYPE_IMAGE) {
                tv_file_destination.text = "File Destination: " + mediaFile.path + ".jpg"
            } else {
                tv_file_destination.text = "File Destination: " + mediaFile.path + ".mp4"
            }
        }
        btn_start.setOnClickListener {
            isOcrClicked = false
            type = TYPE_IMAGE
            // Clears the OCR flag in shared preferences, which the OCR button sets, so other
            // screens reading it see a plain capture.
            SharedPrefUtils.ocrEnabledFlag = false
            val settingsData = SharedPrefUtils.settingsData
            // The full name and its stem are both saved before leaving the screen, so onCreate can
            // rebuild the name later.
            SharedPrefUtils.prevFileNameFull = edt_file_name.text.toString()
            // Keeps the text before the first separator, so "abc_x_dev" stores "abc". A name with
            // no separator is stored whole.
            SharedPrefUtils.prevFileName = extractFileName(edt_file_name.text.toString())
            // Without saved settings, no folder or separator is known, so the user is sent to
            // Settings instead of the camera.
            if (settingsData == null) {
                startActivity(Intent(this, SettingsActivity::class.java))
            } else {
                isImageClicked = true
                startActivityForResult(Intent(this, CameraActivity::class.java),
                        REQUEST_CAPTURE_IMAGE)
            }
        }

        btn_voice.setOnClickListener {
            if (settingsData == null) {
                startActivity(Intent(this, SettingsActivity::class.java))
            } else {
                isOcrClicked = false
                showVoiceDialog()
            }
        }

        // Both flags must be set before getOcrPhoto, so the capture and crop results take the OCR
        // branch.
        btn_ocr.setOnClickListener {
            if (settingsData == null) {
                startActivity(Intent(this, SettingsActivity::class.java))
            } else {
                SharedPrefUtils.ocrEnabledFlag = true
                isOcrClicked = true
                getOcrPhoto()
            }
        }

        // The scanned text comes back under REQUEST_BAR_CODE and becomes the name stem through
        // setFileName.
        btn_bar_code.setOnClickListener {
            if (settingsData == null) {
                startActivity(Intent(this, SettingsActivity::class.java))
            } else {
                isOcrClicked = false
                // The camera permission is asked again here, because the first request in onCreate
                // may have been refused.
                RuntimePermission.askPermission(this, Manifest.permission.CAMERA)
                        .onAccepted {
                            val barCodeIntent = Intent(this,
                                    BarCodeActivity::class.java)
                            startActivityForResult(barCodeIntent,
                                    REQUEST_BAR_CODE)
                        }
                        .onDenied {

                        }
                        .onForeverDenied {

                        }
                        .ask()
            }
        }

        btn_explore.setOnClickListener {
            startActivity(Intent(this, ExploreActivity::class.java))
        }

        tv_link.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://appvendor.example/html_files/rxdocumenter.html"))
            startActivity(browserIntent)
        }

        // This path does not set type, so the destination preview keeps whatever type an earlier
        // action chose.
        btn_video.setOnClickListener {

            SharedPrefUtils.prevFileNameFull = edt_file_name.text.toString()
            SharedPrefUtils.prevFileName = extractFileName(edt_file_name.text.toString())

            RuntimePermission.askPermission(this, Manifest.permission.CAMERA)
                    .onAccepted {
                        // Settings are checked only after the permission is granted, unlike the
                        // other buttons, which check them first.
                        if (SharedPrefUtils.settingsData == null) {
                            startActivity(Intent(this, SettingsActivity::class.java))
                        } else {
                            val takeVideoIntent = Intent(
                                    MediaStore.ACTION_VIDEO_CAPTURE)
                            // If no app can record video, nothing is launched and no message is
                            // shown.
                            if (takeVideoIntent.resolveActivity(packageManager) != null) {
                                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
                            }
                        }
                    }
                    .onDenied { perm ->
                        MaterialDialog(this).title(text = "Error")
                                .message(
                                        text = "Unable to record video due to missing permission. Can you please grant permission to proceed?")
                                .positiveButton(
                                        text = "OK") { perm.askAgain() }
                                .negativeButton(text = "No") { dialog -> dialog.dismiss() }
                                .show()
                    }

                    .ask()

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Each menu id is checked separately, and the superclass is still called for every item, so it
     * provides the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null && item.itemId == R.id.action_settings) {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        if (item != null && item.itemId == R.id.action_backup_sms) {
            RuntimePermission.askPermission(this, Manifest.permission.READ_SMS)
                    .onAccepted {
                        // Runs the full backup directly from this menu action, not through
                        // SmsBackupTask, and does not check isSmsLoggerActive.
                        SmsUtils.backupAllSms(this)
                    }
                    .onDenied { perm ->
                        MaterialDialog(this).title(text = "Error")
                                .message(
                                        text = "Need SMS Permission to backup all SMS")
                                .positiveButton(
                                        text = "Grant") { perm.askAgain() }
                                .negativeButton { dialog -> dialog.dismiss() }
                                .show()
                    }
                    .ask()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The request checks are separate ifs. Because the request codes differ, at most one of them
     * matches, while the final cancel check runs for every request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The recognizer lists candidate phrases, and only the first one becomes the name stem.
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == Activity.RESULT_OK && null != data) {
            val result = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS)
            Log.d(TAG,
                    "onActivityResult result[0] : " + result[0])
            setFileName(result[0])
        }

        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            // Every successful image capture starts a background backup. The argument 10 is not
            // read by doInBackground.
            val smsBackupTask = SmsBackupTask(this)
            smsBackupTask.execute(10)
            Log.d(TAG, "onActivityResult isOcrClicked : $isOcrClicked")
            // An OCR photo was taken by an outside camera app into photoUri, while a normal
            // capture comes from CameraActivity, whose result intent carries the URI.
            if (isOcrClicked) {
                sendImageForCropping()
            } else {
                startCropper(this, CameraActivity.getImageUri(data))
            }
        }

        // The cropper returns the URI as a string, so the OCR branch parses it and the rotate
        // branch passes it on as it is.
        if (requestCode == ImageCropperActivity.REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            val imageUri = ImageCropperActivity.getCroppedImageUri(data)
            if (isOcrClicked) {
                processOcrBitmap(Uri.parse(imageUri))
            } else {
                startRotateActivity(this, imageUri)
            }
        }

        if (requestCode == ImageRotateActivity.REQUEST_ROTATE_IMAGE && resultCode == Activity.RESULT_OK) {
            // A missing extra makes the processing screen receive an empty URI string.
            val imageUri = data?.getStringExtra(ImageRotateActivity.EXTRAS_IMAGE_URI) ?: ""
            startForImage(this, imageUri)
        }

        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {

            val smsBackupTask = SmsBackupTask(this)
            smsBackupTask.execute(10)

            // A result without a URI shows a message and returns, which skips every later check in
            // this method.
            val videoUri = data?.data ?: run {
                toast("Error capturing video. Please try again")
                return
            }
            startTrimmer(this, videoUri)
        }

        // Any result code is handled here, and every non-OK result counts as a cancelled trim.
        if (requestCode == VideoTrimmerActivity.REQUEST_TRIM_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                val videoTrimmedPath = VideoTrimmerActivity.getTrimmedVideoUri(
                        data)
                Log.i(TAG, "Trimmed video Uri is $videoTrimmedPath")
                toast("Video trimmed successfully")
                startForVideo(this, videoTrimmedPath?.toString() ?: "")
            } else {
                toast("Video trimming cancelled")
            }
        }

        if (requestCode == REQUEST_BAR_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra gives an empty stem, so with the underscore separator the name
            // becomes "_timestamp_deviceid".
            val resultText = data?.getStringExtra(BarCodeActivity.EXTRAS_BAR_CODE_RESULT) ?: ""
            setFileName(resultText)
        }

        // Any cancelled screen turns OCR mode off, so the next capture goes through rotate and
        // processing unless the OCR button is pressed again.
        if (resultCode == RESULT_CANCELED) {
            isOcrClicked = false
        }
    }

    /**
     * Runs on-device text recognition on the cropped image. The whole recognized text, with spaces
     * removed by setFileName, becomes the name stem.
     */
    private fun processOcrBitmap(imageUri: Uri) {
        try {
            // Reading the image from the URI can throw IOException, which is caught below and
            // reported like a recognition failure.
            val image = FirebaseVisionImage.fromFilePath(this, imageUri)

            val detector = FirebaseVision.getInstance()
                    .onDeviceTextRecognizer

            // Recognition is asynchronous, so the name is set later in the success listener, not
            // before this method returns.
            detector.processImage(image)
                    .addOnSuccessListener { firebaseVisionText ->
                        setFileName(firebaseVisionText.text)
                    }
                    .addOnFailureListener {
                        Toast.makeText(this, "Error detecting text from image. Please try again", Toast.LENGTH_LONG).show()
                    }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Error detecting text from image. Please try again", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Launches the camera app, chosen in settings if one is named there, with a new temp file as
     * the output target for an OCR photo.
     */
    private fun getOcrPhoto() {
        val takePictureIntent = Intent(
                MediaStore.ACTION_IMAGE_CAPTURE)

        val settingsData = SharedPrefUtils.settingsData
        val preferredCameraPackage = settingsData?.cameraPackageName
        var photoFile: File? = null
        // A null package leaves the intent open to any camera app. A named package that is not
        // installed makes resolveActivity return null, and nothing is launched.
        takePictureIntent.setPackage(preferredCameraPackage)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            try {
                // If the file cannot be created, the error is only logged and the camera is not
                // started.
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Log.e(TAG,
                        "Error is " + ex.localizedMessage)
            }

            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                photoUri = FileProvider.getUriForFile(this,
                        "com.evronor.rxdocumenter.fileprovider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent,
                        REQUEST_CAPTURE_IMAGE)
            }
        }
    }

    /**
     * Starts the system speech recognizer in free-form mode with the device's default language.
     * The result comes back under REQ_CODE_SPEECH_INPUT.
     */
    private fun showVoiceDialog() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt))
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps the separator setting to a character and returns the part before the first one. With
     * "underscore", "abc_x_dev" gives "abc". With no separator the whole name is returned.
     */
    private fun extractFileName(formattedFileName: String): String {
        val fileNameSeparator = settingsData?.fileNameSeparator.orEmpty()

        val separator = when (fileNameSeparator) {
            "underscore" -> "_"
            "dash" -> "-"
            "space" -> " "
            else -> ""
        }

        // With no separator the name is not split, so the whole string is the single element
        // returned.
        val arr = if (separator.isEmpty()) listOf(formattedFileName) else formattedFileName.split(separator)
        if (arr.isEmpty()) {
            return ""
        }
        return arr[0]

    }

    /**
     * Builds the full name, writes it into the field and prefs, and shows the destination, with
     * the folder chosen by type and the new-folder setting.
     */
    private fun setFileName(fileName: String) {
        val settingsData = settingsData
        currentFileName = fileName
        // Only spaces are removed: " my scan " becomes "myscan", and other whitespace is kept.
        val trimmedFileName = fileName.trim().replace(" ", "")
        // The timestamp has second resolution, so two names built from the same stem in the same
        // second are identical.
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(
                Date(System.currentTimeMillis()))

        val deviceId = settingsData?.deviceId.orEmpty()

        val fileNameSeparator = settingsData?.fileNameSeparator.orEmpty()

        val separator = when (fileNameSeparator) {
            "underscore" -> "_"
            "dash" -> "-"
            "space" -> " "
            else -> ""
        }

        // Example: stem "abc", underscore, device "dev" gives "abc_<14 digits>_dev". With no
        // separator the three parts run together, and with no device id the name ends with the
        // separator.
        val finalFileName = "$trimmedFileName$separator$timeStamp$separator$deviceId"

        edt_file_name.setText(finalFileName)
        SharedPrefUtils.prevFileNameFull = finalFileName
        if (type == TYPE_IMAGE) {
            val imageFolderPath = settingsData?.imageFolderPath

            val imageFile = if (settingsData?.isNewFolderForNewSet == true) {
                // The subfolder uses the untrimmed argument, so "my scan" gives folder "my scan"
                // holding "myscan_...".
                File(File(imageFolderPath, fileName), finalFileName)
            } else {
                File(imageFolderPath, finalFileName)
            }

            val f = imageFile.path
            Log.i(TAG, "setFileName Path is : $f")
            tv_file_destination.text = "File Destination: $f.jpg"
        } else {
            val videoPath = Utils.videoFolder
            val f = if (settingsData?.isNewFolderForNewSet == true) {
                File(File(videoPath, fileName), finalFileName).path
            } else {
                File(videoPath, finalFileName).path
            }

            tv_file_destination.text = "File Destination: $f.mp4"
        }
        Log.i(TAG, "setFileName trimmedFileName : $trimmedFileName")
        // Stores the trimmed stem, which onCreate feeds back into setFileName next time.
        SharedPrefUtils.prevFileName = trimmedFileName
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's own pictures folder. createTempFile
     * inserts random characters between the prefix and ".jpg".
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */)

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Sends the OCR photo to the cropper. The crop result then reaches processOcrBitmap because
     * isOcrClicked is still set.
     */
    private fun sendImageForCropping() {
        if (photoUri != null) {
            startCropper(this, photoUri as Uri)
        } else {
            Toast.makeText(this, "Unable to get photo..", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Saves the two values that onCreate restores, so a capture or crop result that arrives after
     * a rebuild is routed the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_OCR_CLICKED, isOcrClicked)
        outState.putParcelable(STATE_PHOTO_URI, photoUri)
    }

    override fun onBackPressed() {
        finish()
    }

    companion object {

        /**
         * Compared with type to choose between image and video destinations.
         */
        const val TYPE_IMAGE = "type-image"

        private const val TAG = "MainActivity"
        /**
         * Bundle keys that onSaveInstanceState writes and onCreate reads back.
         */
        private const val STATE_OCR_CLICKED = "state-ocr-clicked"
        private const val STATE_PHOTO_URI = "state-photo-uri"

        /**
         * Request codes must stay distinct from each other and from the cropper's, rotate screen's
         * and trimmer's, which onActivityResult also matches.
         */
        private const val REQ_CODE_SPEECH_INPUT = 1

        /**
         * Used by both CameraActivity and the outside camera app for OCR; isOcrClicked tells the
         * two results apart.
         */
        private const val REQUEST_CAPTURE_IMAGE = 3

        private const val REQUEST_CAPTURE_IMAGE_DIA = 345

        private const val REQUEST_CAPTURE_IMAGE_OCR = 1212

        private const val REQUEST_VIDEO_CAPTURE = 4

        /**
         * Result of BarCodeActivity; its text becomes the name stem.
         */
        private const val REQUEST_BAR_CODE = 12445

        // Backs up all SMS in the background when the SMS logger is active
        class SmsBackupTask(context: MainActivity) : AsyncTask<Int, String, String>() {
            // The application context, so a long backup does not hold on to a closed screen.
            private var mContext: Context = context.applicationContext
            private val activityReference: WeakReference<MainActivity> = WeakReference(context)
            /**
             * doInBackground returns this value, and nothing in the task assigns it, so it stays
             * null.
             */
            private var resp: String? = null

            override fun onPreExecute() {
            }

            /**
             * Settings are read on the background thread. The backup runs only when settings exist
             * and the SMS logger is active, and the parameters are ignored.
             */
            override fun doInBackground(vararg params: Int?): String? {

                val settingsData = SharedPrefUtils.settingsData
                if (settingsData != null) {
                    if (settingsData.isSmsLoggerActive) {
                        SmsUtils.backupAllSms(mContext)
                    }
                }
                return resp
            }

            override fun onPostExecute(result: String?) {
            }
        }
    }
}
