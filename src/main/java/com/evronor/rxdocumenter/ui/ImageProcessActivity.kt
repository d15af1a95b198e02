/*
 * Takes either a photo URI or a video path from its start intent, works out a destination file
 * from the saved settings and the last set and full file names in SharedPrefUtils, and shows that
 * path. On btn_finish it copies the source there through the ContentResolver, then restarts
 * MainActivity as a fresh task. onCreate tells a photo from a video only by whether the image
 * extra is present, so callers should use the two companion starters, which each put exactly one
 * extra.
 */
package com.evronor.rxdocumenter.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.evronor.rxdocumenter.utils.Utils
import kotlinx.android.synthetic.main.activity_image_process.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import java.io.File

/**
 * Shows where a finished photo or a trimmed video goes, saves it there under the last full file
 * name, and brings MainActivity back as the image screens do.
 */
class ImageProcessActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_IMAGE_URI = "extra-image-uri"
        private const val EXTRA_VIDEO_PATH = "extra-video-path"

        /**
         * Only EXTRA_IMAGE_URI is set, so onCreate takes the photo branch.
         */
        fun startForImage(activity: Activity, imageUri: String) {
            activity.startActivity(activity.intentFor<ImageProcessActivity>(EXTRA_IMAGE_URI to imageUri))
        }

        fun startForVideo(activity: Activity, videoPath: String) {
            activity.startActivity(activity.intentFor<ImageProcessActivity>(EXTRA_VIDEO_PATH to videoPath))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_process)

        val imageUri = intent.getStringExtra(EXTRA_IMAGE_URI)
        // The video path is parsed as a URI too, so it must carry a scheme the ContentResolver can
        // open, such as content or file.
        val source = Uri.parse(imageUri ?: intent.getStringExtra(EXTRA_VIDEO_PATH))
        val settingsData = SharedPrefUtils.settingsData
        val fileName = SharedPrefUtils.prevFileNameFull
        // Photos go to <image folder>/<set name>/ like the image screens; videos go where
        // MainActivity's destination text showed them.
        val destination = if (imageUri != null) {
            // Photos always get a set subfolder, whatever isNewFolderForNewSet says: image folder
            // /sdcard/Img, set Rx12 and full name Rx12_<time>_d1 give
            // /sdcard/Img/Rx12/Rx12_<time>_d1.jpg.
            File(File(settingsData?.imageFolderPath, SharedPrefUtils.prevFileName), "$fileName.jpg")
        } else if (settingsData?.isNewFolderForNewSet == true) {
            // Videos get the set subfolder under videoFolder, which falls back to
            // RxDocumenter/Images when no image folder is saved.
            File(File(Utils.videoFolder, SharedPrefUtils.prevFileName), "$fileName.mp4")
        } else {
            File(Utils.videoFolder, "$fileName.mp4")
        }
        tvFileName.text = "File Destination : ${destination.path}"

        btn_finish.setOnClickListener {
            // Creates the set folder on the first save; an existing folder is left as it is.
            destination.parentFile?.mkdirs()
            // use closes both streams after the copy, also when it throws.
            contentResolver.openInputStream(source)?.use { data ->
                destination.outputStream().use { data.copyTo(it) }
            }
            toast("Saved to ${destination.path}")
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops the task's other activities, so Back from the new
            // MainActivity does not return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            finish()
            startActivity(intent)
        }
    }
}
