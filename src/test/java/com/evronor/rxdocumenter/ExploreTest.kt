/*
 * Robolectric tests for the Explore screen. Each test starts from a fixed tree of files under
 * RxDocumenter/Images, with settings pointing there, then opens ExploreActivity. The tests check
 * the folder list, the file list of a tapped folder, and what tapping a file sends to a viewer.
 * Rows are read only after the RecyclerView has as many children as its adapter has items, so no
 * check sees a half-filled list.
 */
package com.evronor.rxdocumenter

import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evronor.rxdocumenter.ui.explore.ExploreActivity
import com.evronor.rxdocumenter.ui.explore.ImagesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    private val images = File(Environment.getExternalStorageDirectory(), "RxDocumenter/Images")
    private lateinit var explore: ExploreActivity

    @Before
    fun openExplore() {
        grantPermissions()
        saveSettings(images)
        picasso()
        // Each file holds its own relative path as text, so openEach can tell which file a URI
        // points to by reading it back.
        listOf("Rx12/Rx12_20261201101010_d1.jpg", "Rx12/Rx12_20261203101010_d1.mp4",
            "Rx12/Rx12_20261202101010_d1.jpg", "Rx12/notes.txt", "Lo_20261130101010_d1.jpg", "scan.jpg").forEach {
            File(images, it).apply { parentFile!!.mkdirs() }.writeText(it)
        }
        explore = launch(ExploreActivity::class.java)
    }

    private fun rows(list: Int) = explore.view<RecyclerView>(list).let { view ->
        waitFor { view.childCount == view.adapter!!.itemCount }
        (0 until view.childCount).map { view.getChildAt(it) }
    }

    /** Taps each row of the file list and returns what a viewer reads through the URI sent, and its type. */
    private fun openEach() = rows(R.id.rv_images).map { row ->
        row.click()
        // The file must go out as a VIEW of a content URI, not as a file path.
        val intent = shadowOf(explore).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "content", intent.action to intent.data!!.scheme)
        "${explore.contentResolver.openInputStream(intent.data!!)!!.reader().readText()} ${intent.type}"
    }

    @Test
    fun listsSetFoldersThenTheirFilesNewestFirst() {
        val folders = rows(R.id.rv_folders)
        // Rx12 is the only set folder and others comes last.
        assertEquals(listOf("Rx12", "others"), folders.map { (it as TextView).text.toString() })
        folders[0].click()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_images) != null }
        assertEquals(listOf("Rx12/Rx12_20261203101010_d1.mp4 video/mp4", "Rx12/Rx12_20261202101010_d1.jpg image/*",
            "Rx12/Rx12_20261201101010_d1.jpg image/*"), openEach())

        explore.onBackPressed()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_folders) != null }
        rows(R.id.rv_folders)[1].click()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_images) != null }
        // others holds only the loose files at the root of the images folder, not the Rx12 folder
        // itself.
        assertEquals(listOf("Lo_20261130101010_d1.jpg image/*", "scan.jpg image/*"), openEach())
    }

    @Test
    fun filesListStaysWhenTheScreenIsRebuilt() {
        rows(R.id.rv_folders)[0].click()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_images) != null }
        // After the rebuild the file list must still show its three rows, not fall back to the
        // folders.
        explore = recreate(explore)
        assertEquals(3, rows(R.id.rv_images).size)
        explore.onBackPressed()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_folders) != null }
    }

    @Test
    fun rowReusedForAVideoDropsThePhotoStillWaitingToLoad() {
        val photo = File(images, "Rx12/Rx12_20261202101010_d1.jpg").apply {
            // Overwrites the photo with a real 4x4 JPEG, so its load can finish with a drawable.
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val adapter = ImagesAdapter(explore).apply { setImageFiles(arrayListOf(photo, File(images, "Rx12/Rx12_20261203101010_d1.mp4"))) }
        val frame = explore.view<ViewGroup>(R.id.frame_explore)
        // Both holders first bind the photo, so both start a load; then reused is rebound to the
        // video.
        val (reused, loaded) = List(2) { adapter.createViewHolder(frame, 0).apply { adapter.bindViewHolder(this, 0) } }
        adapter.bindViewHolder(reused, 1)
        listOf(reused, loaded).forEach { frame.addView(it.itemView) }
        fun image(holder: RecyclerView.ViewHolder) = holder.itemView.findViewById<ImageView>(R.id.img_image).drawable
        val thumbnail = image(reused)
        waitFor { image(loaded) != null }
        // Still the same drawable after the photo load in the other row has finished, so that load
        // did not land in the reused row.
        assertSame(thumbnail, image(reused))
    }

    @Test
    fun othersIsEmptyWithoutTheImagesFolder() {
        // With no images folder only the others entry exists, and it lists nothing.
        images.deleteRecursively()
        explore = launch(ExploreActivity::class.java)
        rows(R.id.rv_folders).single().click()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_images) != null }
        assertEquals(emptyList<String>(), openEach())
    }
}
