/*
 * Checks the SMS backup files written under RxDocumenter/SMS_Logs in external storage.
 * InboxProvider plays the SMS content provider under the sms authority and answers a fixed list of
 * messages. openMain registers that provider, grants permissions (optionally withdrawing
 * READ_SMS), stores settings with the logger on or off, and opens MainActivity. Backups are
 * triggered either by the backup menu item or by a finished photo capture, and each test reads
 * back every file in the folder.
 */
package com.evronor.rxdocumenter

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.view.View
import com.evronor.rxdocumenter.ui.CameraActivity
import com.evronor.rxdocumenter.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** The SMS inbox, as the host answers it. */
class InboxProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Fills each requested row from the message list: a column named body gets the text, and any
     * other column gets the date in milliseconds. The assertion fails the test if the app queries
     * any URI other than the inbox.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(projection).apply {
            assertEquals("content://sms/inbox", uri.toString())
            messages.forEach { (body, date) -> addRow(projection!!.map { if (it == "body") body else date }) }
        }

    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Shared by the whole class and read at query time, so a test may change it after
         * MainActivity opens, as the empty-inbox test does.
         */
        var messages = listOf<Pair<String, Long>>()
    }
}

@RunWith(RobolectricTestRunner::class)
class SmsBackupTest {

    /**
     * Each test has its own storage folders, so this folder holds only the backups written by the
     * current test.
     */
    private val logs = File(Environment.getExternalStorageDirectory(), "RxDocumenter/SMS_Logs")

    /**
     * A missing folder gives an empty list instead of null, so "no backup" reads as size 0.
     */
    private fun backups() = logs.listFiles().orEmpty().map { it.readText() }

    private fun openMain(smsLogger: Boolean, smsGranted: Boolean = true): MainActivity {
        InboxProvider.messages = listOf("Pick up Rx 12" to 1_765_000_000_000L, "Refill due" to 1_765_100_000_000L)
        Robolectric.setupContentProvider(InboxProvider::class.java, "sms")
        grantPermissions()
        // Grants everything first and then takes READ_SMS back, so only SMS reading is refused.
        if (!smsGranted) shadowOf(app).denyPermissions(Manifest.permission.READ_SMS)
        saveSettings(smsLogger = smsLogger)
        return launch(MainActivity::class.java)
    }

    /** A photo capture coming back to MainActivity, whose background task runs the logger. */
    private fun capture(main: MainActivity) {
        // Runs AsyncTask work on the calling thread, so the logger's backup is written before the
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        main.view<View>(R.id.btn_start).click()
        val camera = follow(main, CameraActivity::class.java)
        camera.view<View>(R.id.btn_click_image).click()
        returnResult(main, camera)
    }

    @Test
    fun menuItemWritesTheInboxWithDates() {
        val main = openMain(smsLogger = false)
        shadowOf(main).clickMenuItem(R.id.action_backup_sms)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val backup = backups().single()
        InboxProvider.messages.forEach { (body, date) -> assertTrue(backup, backup.contains("${dateFormat.format(date)}\t$body")) }
    }

    @Test
    fun captureBacksUpOnlyWhileTheLoggerIsOn() {
        // The capture with the logger off must write nothing, while the later capture with it on
        // must write exactly one file holding the inbox.
        capture(openMain(smsLogger = false))
        assertEquals(0, backups().size)
        capture(openMain(smsLogger = true))
        assertTrue(backups().single().contains("Refill due"))
    }

    @Test
    fun noBackupWhileTheLaunchRequestForSmsIsOpen() {
        val main = openMain(smsLogger = false, smsGranted = false)
        shadowOf(main).clickMenuItem(R.id.action_backup_sms)
        assertEquals(0, backups().size)
    }

    @Test
    fun emptyInboxWritesAnEmptyBackup() {
        val main = openMain(smsLogger = false)
        // The list is emptied after MainActivity opens, so the provider answers no rows. The
        // backup file is still written but is empty, which gives a list with one empty string.
        InboxProvider.messages = emptyList()
        shadowOf(main).clickMenuItem(R.id.action_backup_sms)
        assertEquals(listOf(""), backups())
    }
}
