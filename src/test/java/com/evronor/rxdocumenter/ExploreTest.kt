package com.evronor.rxdocumenter

import android.content.Intent
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.evronor.rxdocumenter.ui.explore.ExploreActivity
import org.junit.Assert.assertEquals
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
        listOf("Rx12/Rx12_20261201101010_d1.jpg", "Rx12/Rx12_20261203101010_d1.mp4",
            "Rx12/Rx12_20261202101010_d1.jpg", "Rx12/notes.txt", "Lo_20261130101010_d1.jpg").forEach {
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
        val intent = shadowOf(explore).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "content", intent.action to intent.data!!.scheme)
        "${explore.contentResolver.openInputStream(intent.data!!)!!.reader().readText()} ${intent.type}"
    }

    @Test
    fun listsSetFoldersThenTheirFilesNewestFirst() {
        val folders = rows(R.id.rv_folders)
        assertEquals(listOf("Rx12", "others"), folders.map { (it as TextView).text.toString() })
        folders[0].click()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_images) != null }
        assertEquals(listOf("Rx12/Rx12_20261203101010_d1.mp4 video/mp4", "Rx12/Rx12_20261202101010_d1.jpg image/*",
            "Rx12/Rx12_20261201101010_d1.jpg image/*"), openEach())

        explore.onBackPressed()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_folders) != null }
        rows(R.id.rv_folders)[1].click()
        waitFor { explore.findViewById<RecyclerView>(R.id.rv_images) != null }
        assertEquals(listOf("Lo_20261130101010_d1.jpg image/*"), openEach())
    }
}
