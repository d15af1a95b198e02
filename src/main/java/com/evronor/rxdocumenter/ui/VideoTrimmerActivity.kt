/*
 * Trims a chosen video with a trimmer view from a library and hands the trimmed file back to the
 * caller. startTrimmer resolves the content URI to a local file path, and onCreate needs that path
 * to configure the view. The trimmer writes into a new empty timestamped file in the temporary
 * folder. It then calls getResult with the output URI or cancelAction. A successful result travels
 * in the intent's data, which getTrimmedVideoUri reads.
 */
package com.evronor.rxdocumenter.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.deep.videotrimmer.interfaces.OnTrimVideoListener
import com.deep.videotrimmer.utils.FileUtils
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.utils.Utils
import kotlinx.android.synthetic.main.activity_video_trimmer.*
import java.io.File
import org.jetbrains.anko.intentFor

class VideoTrimmerActivity : AppCompatActivity(), OnTrimVideoListener {

  companion object {
    const val REQUEST_TRIM_VIDEO = 242
    private const val EXTRA_VIDEO_URI = "extra-video-uri"
    private const val TAG = "VideoTrimmerActivity"

    /**
     * Launches the video trimming activity.
     */
    fun startTrimmer(activity: Activity, videoUri: Uri) {


      // FileUtils.getPath can yield null for URIs without a local file; onCreate then closes
      // immediately.
      activity.startActivityForResult(
        activity.intentFor<VideoTrimmerActivity>(EXTRA_VIDEO_URI to FileUtils.getPath(activity, videoUri)),
        REQUEST_TRIM_VIDEO
      )
    }

    /**
     * Extracts the trimmed video uri from the data of the
     * onActivityResult of the caller activity.
     */
    fun getTrimmedVideoUri(intentData: Intent?): Uri? {
      // Null when the trimmer was cancelled or failed, since no result data is set in those cases.
      return intentData?.data
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_video_trimmer)

    val videoPath = intent.getStringExtra(EXTRA_VIDEO_URI)
    // A video with no local file path closes the screen, which the caller receives as
    // RESULT_CANCELED, instead of opening an empty trimmer.
    if (videoPath == null) {
      finish()
      return
    }

    video_trimmer.setOnTrimVideoListener(this)
    video_trimmer.setVideoURI(Uri.parse(videoPath))
    video_trimmer.setMaxDuration(1000)

    video_trimmer.setMaxFileSize(300000000)
    // Each launch gets its own output file, as the name below comes from the current time.
    video_trimmer.setDestinationPath(getVideoPath())


  }

  private fun getVideoPath(): String {
    val tempFolder = Utils.getTempFolder()

    val videoFile = File(tempFolder, "${System.currentTimeMillis()}.mp4")

    if (!videoFile.exists()) {
      // Creates an empty file ahead of time so the path given to the trimmer already exists.
      videoFile.createNewFile()
    }

    Log.i(TAG, "getVideoPath: ")
    return videoFile.path
  }


  /**
   * Called by the trimmer when it is done. A null URI finishes without setResult, which the caller
   * sees as RESULT_CANCELED.
   */
  override fun getResult(uri: Uri?) {
    if (uri == null) {
      Toast.makeText(this, "Error trimming video. Please try again", Toast.LENGTH_LONG).show()
      finish()
      return
    }

    val resultIntent = Intent()
    resultIntent.data = uri
    setResult(Activity.RESULT_OK, resultIntent)
    finish()
  }

  override fun cancelAction() {
    // Releases the trimmer view before the activity closes.
    video_trimmer.destroy()
    setResult(Activity.RESULT_CANCELED)
    finish()
  }
}
