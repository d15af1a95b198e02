/*
 * Tests the video path from MainActivity. A fake app answers video capture, and the test hands
 * MainActivity a capture result, then follows it into VideoTrimmerActivity, which hosts the
 * trimmer view. It then passes the trimmer's result back and checks the toast and the saved file.
 * Each test starts with an empty image folder, stored settings and a file name typed into the main
 * screen, and that name sets the saved video's path.
 */
package com.evronor.rxdocumenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.deep.videotrimmer.VideoTrimmer
import com.evronor.rxdocumenter.ui.ImageProcessActivity
import com.evronor.rxdocumenter.ui.MainActivity
import com.evronor.rxdocumenter.ui.VideoTrimmerActivity
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        // Clears files left by earlier tests, so the saved video is checked against this run's
        // output only.
        imageFolder.deleteRecursively()
        grantPermissions()
        saveSettings()
        installApp(MediaStore.ACTION_VIDEO_CAPTURE)
        main = launch(MainActivity::class.java)
        // The first part of the name, Rx12, is expected to become the sub-folder the video is
        // saved in, as the path check in the first test shows.
        main.view<EditText>(R.id.edt_file_name).setText("Rx12_20261216101010_d1")
    }

    /** btn_video, then the capture app answers with the data. */
    private fun capture(data: Intent?) {
        main.view<View>(R.id.btn_video).click()
        // The click must have started the capture for a result; nextStartedActivityForResult also
        // takes it off the queue, so it is read only once.
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, data)
    }

    /** Captures the six-second test video and opens the trimmer on it. */
    private fun trimmer(): VideoTrimmerActivity {
        val video = File(app.cacheDir, "capture.mp4")
        // Copies the six-second video from the test resources into a real file, because the
        // trimmer view reads its source from the URI's file path.
        javaClass.getResourceAsStream("/six_seconds.mp4")!!.use { video.writeBytes(it.readBytes()) }
        capture(Intent().setData(Uri.fromFile(video)))
        return follow(main, VideoTrimmerActivity::class.java)
    }

    private fun VideoTrimmer.button(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { (it as? Button)?.text == text }

    @Test
    fun trimmedVideoIsSavedUnderTheShownName() {
        val shown = main.view<TextView>(R.id.tv_file_destination).text.removePrefix("File Destination: ")
        val trimmer = trimmer()
        val view = trimmer.view<VideoTrimmer>(R.id.video_trimmer)
        // Progress is in milliseconds, so 1000 to 4000 asks for a three-second clip starting at 1
        // s.
        view.startBar.progress = 1000
        view.endBar.progress = 4000
        view.button("Save").click()
        returnResult(main, trimmer)
        assertEquals("Video trimmed successfully", ShadowToast.getTextOfLatestToast())

        val process = follow(main, ImageProcessActivity::class.java)
        process.view<View>(R.id.btn_finish).click()
        val track = MovieCreator.build(shown.toString()).tracks.single()
        // Track length is the sum of the sample ticks divided by the timescale. The 0.15 s
        // tolerance leaves room for the cut to begin at the sync sample at or before 1 s, as the
        // trimmer's cut does.
        assertEquals(3.0, track.sampleDurations.sum().toDouble() / track.trackMetaData.timescale, 0.15)
        assertEquals(File(imageFolder, "Rx12/Rx12_20261216101010_d1.mp4").path, shown)
        // Finishing must lead back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(process).nextStartedActivity.component?.className)
    }

    @Test
    fun cancelledTrimShowsItsMessage() {
        val trimmer = trimmer()
        trimmer.view<VideoTrimmer>(R.id.video_trimmer).button("Cancel").click()
        returnResult(main, trimmer)
        assertEquals("Video trimming cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoWithoutALocalFileCancelsTheTrim() {
        // A content URI with no file behind it; the trimmer is expected to report a cancel rather
        // than a result.
        capture(Intent().setData(Uri.parse("content://media/external/video/1")))
        returnResult(main, follow(main, VideoTrimmerActivity::class.java))
        assertEquals("Video trimming cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun captureWithoutVideoDataShowsItsError() {
        capture(null)
        assertEquals("Error capturing video. Please try again", ShadowToast.getTextOfLatestToast())
    }
}
