/*
 * Shows an image from a passed URI, lets the user rotate it in quarter turns and saves the
 * displayed result. Each rotation reloads the original image through Picasso at an absolute angle
 * chosen by a per-activity counter. Both save buttons write the bitmap currently in the view as a
 * JPEG under the settings folder and SharedPrefUtils set name. They then restart MainActivity in a
 * fresh task, and the "IMAGE" extra records whether another image should be added. No result
 * intent is set.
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
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_image_rotate.*
import java.io.File
import java.io.FileOutputStream

class ImageRotateActivity : AppCompatActivity() {

    /**
     * Number of rotations applied since the last full turn, always 0 to 3. It selects the next
     * angle in rotateImage.
     */
    private var noOfTimesRotated = 0

    companion object {
        const val REQUEST_ROTATE_IMAGE = 2342
        private const val TAG = "ImageRotateActivity"
        const val EXTRAS_IMAGE_URI = "extras-image-uri"
        private val settingsData : SettingsData? get() = SharedPrefUtils.settingsData

        /**
         * Launches the image rotate activity.
         */
        fun startRotateActivity(activity: Activity, imageUri: String) {
            val rotateActivityIntent = Intent(activity, ImageRotateActivity::class.java)
            rotateActivityIntent.putExtra(ImageRotateActivity.EXTRAS_IMAGE_URI, imageUri)
            // NO_HISTORY finishes this screen once the user navigates away from it.
            rotateActivityIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

            activity.startActivityForResult(rotateActivityIntent, REQUEST_ROTATE_IMAGE)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_rotate)

        val photoUri = Uri.parse(intent?.getStringExtra(ImageRotateActivity.EXTRAS_IMAGE_URI))
        Picasso.get().load(photoUri).into(img_rotate)

        btn_rotate.setOnClickListener { rotateImage(photoUri) }

        val finalFileName = SharedPrefUtils.prevFileNameFull+".jpg"
        // Shows the same folder and name that getMediaFile writes to.
        val dispFileName = "${settingsData?.imageFolderPath}/"+SharedPrefUtils.prevFileName+"/"+finalFileName
        tvFileName.text = "File Destination : $dispFileName"

        btn_add_image.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The bitmap in the view already carries the applied rotation, so the saved file
                // matches what is shown.
                val photo = (img_rotate.drawable as BitmapDrawable).bitmap
                saveBitmap(photo, true)
            }
        })


        btn_finish.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val photo = (img_rotate.drawable as BitmapDrawable).bitmap
                saveBitmap(photo, false)

            }
        })

    }


    /**
     * Each press reloads the original URI at angle (count + 1) × 90, so turns never stack on an
     * already rotated bitmap. Example: from count 2 the image is drawn at 270° and the count
     * becomes 3. The next press draws 360°, the original orientation, and resets the count to 0.
     */
    private fun rotateImage(photoFileUri: Uri) {
        when (noOfTimesRotated) {
            0 -> Picasso.get().load(photoFileUri).rotate(90f).into(img_rotate)
            1 -> Picasso.get().load(photoFileUri).rotate(180f).into(img_rotate)
            2 -> Picasso.get().load(photoFileUri).rotate(270f).into(img_rotate)
            3 -> Picasso.get().load(photoFileUri).rotate(360f).into(img_rotate)
        }

        if (noOfTimesRotated == 3) {
            noOfTimesRotated = 0
        } else {
            noOfTimesRotated += 1
        }
    }


    /**
     * Writes JPEG at quality 90, then clears the task and starts MainActivity, passing "IMAGE" to
     * request another image or "" to finish. Failure keeps this screen open with an error toast.
     */
    private fun saveBitmap(image: Bitmap, addAnotherImage:Boolean )
    {
        val fileName = SharedPrefUtils.prevFileNameFull
        Log.i(TAG,"saveBitmap fileName : $fileName")
        val imageFile : File = getMediaFile(MainActivity.TYPE_IMAGE,fileName)

        Log.i(TAG,"saveBitmap File Name : $imageFile")
        try
        {
            // use closes the stream even if compression throws.
            FileOutputStream(imageFile).use { out ->
                image.compress(Bitmap.CompressFormat.JPEG,90,out)
                out.flush()
            }
            Toast.makeText(this, "Image Saved successfully from ImageRotateActivity", Toast.LENGTH_SHORT).show()

            val intent = Intent(this, MainActivity::class.java)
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

    /**
     * The set folder is created on demand, and an existing file with the same full name is
     * overwritten.
     */
    private fun getMediaFile(type : String, fileName: String) : File{

        val baseImagePath = settingsData?.imageFolderPath
        Log.i(TAG,"getMediaFile baseImagePath : $baseImagePath")
        Log.i(TAG,"getMediaFile currentFileName : $fileName")

        // The folder is the base path plus the set name, the part before the first separator, for
        // example "/x" and "abc_3" give "/x/abc/abc_3.jpg".
        val newSetFolder= File(baseImagePath, SharedPrefUtils.prevFileName)
        if(!newSetFolder.exists()){
            newSetFolder.mkdirs()
        }
        return File(newSetFolder, "${fileName}.jpg")
    }
}
