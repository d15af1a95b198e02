/*
 * Takes an image URI passed in the launching intent, shows it both in a crop view and in a plain
 * preview, and offers two ways out. The crop button writes the selected region to a temporary file
 * and returns that file's URI to the caller as RESULT_OK. The finish and add buttons instead save
 * the whole preview image as a JPEG. It goes into a folder built from the settings image path and
 * the SharedPrefUtils set name. Then MainActivity restarts in a fresh task. SharedPrefUtils values
 * are read at each use, so the displayed destination and the written file follow whatever is
 * stored at that moment.
 */
package com.evronor.rxdocumenter.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.evronor.rxdocumenter.utils.Utils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_image_cropper.*
import java.io.File
import java.io.FileOutputStream

class ImageCropperActivity  : AppCompatActivity() {



    companion object {
        const val REQUEST_CROP_IMAGE = 2325
        /**
         * One key serves both ways: it carries the source URI into onCreate and the cropped file
         * URI back out in the result intent.
         */
        const val EXTRAS_IMAGE_URI = "extras-image-uri"
        private const val TAG = "ImageCropperActivity"
        /**
         * Read again on every use, so a folder saved in settings later in the process applies.
         */
        private val settingsData : SettingsData? get() = SharedPrefUtils.settingsData


        /**
         * Launches the image cropping activity.
         */
        fun startCropper(activity: Activity, imageUri: Uri) {



            val cropIntent = Intent(activity, ImageCropperActivity::class.java)
            // With NO_HISTORY the cropper is finished as soon as the user leaves it, so it never
            // sits in the back stack.
            cropIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            cropIntent.putExtra(EXTRAS_IMAGE_URI, imageUri.toString())


            activity.startActivityForResult(cropIntent, REQUEST_CROP_IMAGE)
        }

        /**
         * Extracts the cropped image uri from the data of the
         * onActivityResult of the caller activity, or an empty string if there is none.
         */
        fun getCroppedImageUri(intent: Intent?): String {
            // The value is a string form of a file URI; callers must parse it themselves.
            return intent?.getStringExtra(EXTRAS_IMAGE_URI) ?: ""
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {



        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_cropper)

        // A null intent and a missing extra both become "", so the single blank check below covers
        // both.
        val imageUri = intent?.getStringExtra(EXTRAS_IMAGE_URI) ?: ""


        if (imageUri.isBlank()) {
            Toast.makeText(this, "No image URI passed.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val finalFileName = SharedPrefUtils.prevFileNameFull+".jpg"
        // The same folder and name that getMediaFile writes to.
        val dispFileName = "${settingsData?.imageFolderPath}/"+SharedPrefUtils.prevFileName+"/"+finalFileName
        tvFileName.text = "File Destination : $dispFileName"



        // The crop view loads asynchronously from the URI, while Picasso fills the separate
        // preview used by the finish and add buttons.
        cropImageView.setImageUriAsync(Uri.parse(imageUri))

        Picasso.get().load(imageUri)
                .into(img_preview)

        // With OCR enabled both save buttons are hidden, leaving cropping as the only way to
        // produce a result.
        if(SharedPrefUtils.ocrEnabledFlag){
            btn_finish.visibility=View.GONE
            btn_add_img.visibility=View.GONE
        }



        btn_finish.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Saves the full preview bitmap, not the crop selection, and ends with
                // MainActivity started without the add-another flag.
                val photo = (img_preview.drawable as BitmapDrawable).bitmap
                saveBitmap(photo, false)
            }
        })

        btn_add_img.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Same save as finish, but MainActivity receives "IMAGE" so it can go on to
                // capture another image.
                val photo = (img_preview.drawable as BitmapDrawable).bitmap
                saveBitmap(photo, true)
            }
        })

        btn_crop.setOnClickListener {
            // Save and return back
            val cropped = cropImageView.croppedImage
            // A null file here means the temporary save failed; the user stays on this screen to
            // retry.
            val croppedFile = Utils.saveTempImage(cropped)

            if (croppedFile == null) {
                Toast.makeText(this, "Error cropping image. Please try again", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            val croppedUri: Uri? = Uri.fromFile(croppedFile)

            if (croppedUri == null) {
                Toast.makeText(this, "Error cropping image..", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val resultIntent = Intent()
            resultIntent.putExtra(EXTRAS_IMAGE_URI, croppedUri.toString())
            // The caller reads this URI back through getCroppedImageUri.
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }


    /**
     * Writes the bitmap as JPEG at quality 90 to the set folder, then replaces the whole task with
     * MainActivity. The "IMAGE" extra is "IMAGE" when another image should follow and empty
     * otherwise. On any exception the screen stays open with an error toast.
     */
    private fun saveBitmap(image: Bitmap, addAnotherImage:Boolean )
    {
        val fileName = SharedPrefUtils.prevFileNameFull
        Log.i(TAG,"saveBitmap fileName : $fileName")
        val imageFile : File = getMediaFile(MainActivity.TYPE_IMAGE, fileName)

        Log.i(TAG,"saveBitmap File Name : $imageFile")

        try
        {
            // use closes the stream even when compress or flush throws, before the catch below
            // runs.
            FileOutputStream(imageFile).use { out ->
                image.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }
            Toast.makeText(this, "Image Saved successfully From ImageCropperActivity", Toast.LENGTH_SHORT).show()

            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity of the existing task, so
            // MainActivity starts alone.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            if (addAnotherImage)
                intent.putExtra("IMAGE", "IMAGE")
            else
                intent.putExtra("IMAGE", "")
            finish()
            startActivity(intent)
        }
        catch (e:Exception) {

            e.printStackTrace()
            Toast.makeText(this, "Error saving image. Please try again", Toast.LENGTH_LONG).show()
        }

    }

    private fun getMediaFile(type : String, fileName: String) : File{

        // If no settings are stored this is null, and File then resolves the set folder as a path
        // relative to the process directory.
        val baseImagePath = settingsData?.imageFolderPath
        Log.i(TAG,"getMediaFile baseImagePath : $baseImagePath")
        Log.i(TAG,"getMediaFile currentFileName : $fileName")
        // The folder is the base path plus the set name, the part before the first separator. For
        // example, base "/x" and name "abc_3" give "/x/abc/abc_3.jpg".
        val newSetFolder= File(baseImagePath, SharedPrefUtils.prevFileName)
        if(!newSetFolder.exists()){
            newSetFolder.mkdirs()
        }
        // Saving the same full name again overwrites the earlier file.
        return File(newSetFolder, "${fileName}.jpg")
    }

}
