/*
 * Robolectric tests for MainActivity's name field, destination text and buttons. They check that
 * folders are made only once the permission result arrives, and that a set name restored from
 * SharedPrefUtils or given by voice gains a time stamp and a _d1 suffix. They also check that the
 * destination follows the typed name, and that the capture buttons lead to SettingsActivity while
 * no settings are saved.
 */
package com.evronor.rxdocumenter

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.speech.RecognizerIntent
import android.widget.EditText
import android.widget.TextView
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.ui.MainActivity
import com.evronor.rxdocumenter.ui.SettingsActivity
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The file name field of the given screen, as text.
     */
    private val MainActivity.name get() = view<EditText>(R.id.edt_file_name).text.toString()

    @Test
    fun launchMakesTheFoldersOncePermissionsAreGrantedAndRestoresTheName() {
        saveSettings()
        SharedPrefUtils.prevFileName = "Rx12"
        val main = launch(MainActivity::class.java)
        val root = File(Environment.getExternalStorageDirectory(), "RxDocumenter")
        // Saved settings alone create nothing; folders wait for the permission result.
        assertFalse(root.exists())

        val request = shadowOf(main).lastRequestedPermission
        grantPermissions()
        // Calls the callback directly, with every requested permission granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        assertTrue(File(root, "Images").isDirectory && File(root, "SMS_Logs").isDirectory)
        // Set name, 14 digits and d1, joined by underscores.
        assertTrue(main.name, main.name.matches(Regex("Rx12_\\d{14}_d1")))
        // The destination shown is an .mp4 path ending in the full name.
        assertTrue(main.view<TextView>(R.id.tv_file_destination).text.endsWith("${main.name}.mp4"))
    }

    @Test
    fun typedNameDrivesTheDestination() {
        grantPermissions()
        saveSettings()
        val main = launch(MainActivity::class.java)
        main.view<EditText>(R.id.edt_file_name).setText("Rx 12")
        // Typed text serves as both the set folder and the file name, with its space kept and no
        // stamp added.
        assertEquals("File Destination: ${imageFolder.path}/Rx 12/Rx 12.mp4",
            main.view<TextView>(R.id.tv_file_destination).text.toString())
        main.view<EditText>(R.id.edt_file_name).setText("Rx 12_2")
        // The folder stays Rx 12 while only the file name follows the new text.
        assertEquals("File Destination: ${imageFolder.path}/Rx 12/Rx 12_2.mp4",
            main.view<TextView>(R.id.tv_file_destination).text.toString())
    }

    @Test
    fun voiceResultBecomesTheName() {
        grantPermissions()
        saveSettings()
        val main = launch(MainActivity::class.java)
        main.view<TextView>(R.id.btn_voice).click()
        val speech = shadowOf(main).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)

        // -1 is Activity.RESULT_OK; the first result wins, with its space removed.
        shadowOf(main).receiveResult(speech.intent, -1, Intent().putStringArrayListExtra(
            RecognizerIntent.EXTRA_RESULTS, arrayListOf("Amoxicillin 500", "Amoxicillin")))
        assertTrue(main.name, main.name.matches(Regex("Amoxicillin500_\\d{14}_d1")))
        // prevFileName keeps only the set part, while prevFileNameFull keeps the whole stamped
        // name shown in the field.
        assertEquals("Amoxicillin500", SharedPrefUtils.prevFileName)
        assertEquals(main.name, SharedPrefUtils.prevFileNameFull)
    }

    @Test
    fun captureButtonsOpenSettingsUntilSettingsAreSaved() {
        grantPermissions()
        val main = launch(MainActivity::class.java)
        // With no settings saved, each of these buttons opens settings instead of its own action.
        for (button in listOf(R.id.btn_start, R.id.btn_voice, R.id.btn_ocr, R.id.btn_bar_code, R.id.btn_video)) {
            main.view<TextView>(button).click()
            assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        saveSettings()
        main.view<TextView>(R.id.btn_voice).click()
        // Once settings are saved, the same button reaches the speech recognizer.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun startKeepsOnlyTheSetNameWithADashSeparator() {
        grantPermissions()
        // Only the camera package and the dash separator are set; every other setting keeps its
        // default.
        SharedPrefUtils.settingsData = SettingsData(cameraPackageName = CAMERA_APP, fileNameSeparator = "dash")
        SharedPrefUtils.prevFileName = "Rx12"
        launch(MainActivity::class.java).view<TextView>(R.id.btn_start).click()
        // Start leaves the set name unchanged, with no separator or stamp added to it.
        assertEquals("Rx12", SharedPrefUtils.prevFileName)
    }

    @Test
    fun helpLinkOpensTheHelpPage() {
        grantPermissions()
        val main = launch(MainActivity::class.java)
        // The link opens a web page through ACTION_VIEW.
        main.view<TextView>(R.id.tv_link).click()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("http://appvendor.example/html_files/rxdocumenter.html"), intent.data)
    }
}
