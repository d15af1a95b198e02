/*
 * Drives the settings screen under Robolectric. Each test starts from a fresh SettingsActivity
 * with every permission granted and a fake camera app that answers image capture. It then fills
 * fields and clicks through the MaterialDialog choosers with the shared dialog() and click
 * helpers, and checks what lands in SharedPrefUtils.settingsData or on screen. Saving is checked
 * both ways: first the stored object after Accept, then a second launch that must read it back
 * into the fields. The validation test expects the stored settings to stay null until Accept
 * succeeds, so the order of its steps matters.
 */
package com.evronor.rxdocumenter

import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.ui.MainActivity
import com.evronor.rxdocumenter.ui.SettingsActivity
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Replaced by each launch inside a test, so later view lookups and assertions refer to the
     * newest screen.
     */
    private lateinit var settings: SettingsActivity

    /**
     * Reads a field's shown text as a String; used after the relaunch to compare restored values
     * with plain strings.
     */
    private fun text(id: Int) = settings.view<TextView>(id).text.toString()

    @Before
    fun openSettings() {
        grantPermissions()
        // Registers a camera app labelled Test Camera before the screen opens, so the camera
        // chooser dialog has a row with that label to click.
        installApp(MediaStore.ACTION_IMAGE_CAPTURE)
        settings = launch(SettingsActivity::class.java)
    }

    @Test
    fun savesWhatTheUserPicksAndShowsItAgain() {
        // The folder chooser lists only existing sub-folders, so Scans must exist before the
        // chooser opens for a row with that name to be found.
        File(Environment.getExternalStorageDirectory(), "RxDocumenter/Scans").mkdirs()
        settings.view<TextView>(R.id.edt_camera_package).click()
        dialog().click("Test Camera")
        settings.view<TextView>(R.id.edt_choose_folder).click()
        // A tap on a folder row opens that folder, and Select then returns the open folder, so
        // both clicks are needed to choose Scans.
        dialog().click("Scans")
        dialog().click("Select")
        settings.view<TextView>(R.id.edt_image_quality).click()
        dialog().click("70")
        settings.view<RadioButton>(R.id.radio_dash).isChecked = true
        settings.view<Switch>(R.id.switch_sms_log).isChecked = true
        settings.view<EditText>(R.id.edt_time_interval).setText("30")
        settings.view<Switch>(R.id.switch_ftp).isChecked = true
        settings.view<TextView>(R.id.edt_ftp_destination_folder).click()
        dialog().click("Scans")
        dialog().click("Select")
        settings.view<EditText>(R.id.edt_device_id).setText("d1")
        settings.view<TextView>(R.id.btn_accept).click()

        assertTrue(settings.isFinishing)
        // The accepted screen must have started MainActivity; nextStartedActivity also takes that
        // intent off the queue.
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        val saved = SharedPrefUtils.settingsData!!
        assertEquals(CAMERA_APP, saved.cameraPackageName)
        val scans = File(Environment.getExternalStorageDirectory(), "RxDocumenter/Scans").path
        // Both the image folder and the FTP destination were picked as Scans, so both stored paths
        // must equal its full path.
        assertEquals(listOf(scans, scans), listOf(saved.imageFolderPath, saved.ftpDestinationFoldePath))
        assertEquals(30, saved.smsLogTimeInterval)
        assertEquals(70, saved.imageQuality)

        // A second launch must read the saved settings back: the folder shows by its name only,
        // the numbers show as text, and the dash separator shows as the checked radio button.
        settings = launch(SettingsActivity::class.java)
        assertEquals("Test Camera", text(R.id.edt_camera_package))
        assertEquals("Scans", text(R.id.edt_choose_folder))
        assertEquals("70", text(R.id.edt_image_quality))
        assertEquals("d1", text(R.id.edt_device_id))
        assertEquals("30", text(R.id.edt_time_interval))
        assertTrue(settings.view<RadioButton>(R.id.radio_dash).isChecked)
    }

    @Test
    fun acceptRefusesAMissingCameraAppAnEmptyDeviceIdOrImageSizeAndANonNumericFtpInterval() {
        // Each refusal must leave nothing stored and the screen open, so the next step in the same
        // test still starts from unsaved settings.
        fun refuses(message: String) {
            settings.view<TextView>(R.id.btn_accept).click()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertNull(SharedPrefUtils.settingsData)
            assertFalse(settings.isFinishing)
        }
        // Checks go in the order camera app, device id, image size, FTP interval. Each step
        // satisfies the earlier checks and breaks only the next one, so the expected toast names
        // exactly that one.
        settings.view<EditText>(R.id.edt_device_id).setText("d1")
        refuses("Select a camera application")

        settings.view<TextView>(R.id.edt_camera_package).click()
        dialog().click("Test Camera")
        settings.view<EditText>(R.id.edt_device_id).setText("")
        refuses("Please enter device id")

        settings.view<EditText>(R.id.edt_device_id).setText("d1")
        // Clearing only the height is enough to get the combined height-and-width message.
        settings.view<EditText>(R.id.edt_image_height).setText("")
        refuses("Image height and width have to be valid numbers")

        settings.view<EditText>(R.id.edt_image_height).setText("800")
        // FTP is switched on so that its interval field is in play; "abc" cannot be read as a
        // number.
        settings.view<Switch>(R.id.switch_ftp).isChecked = true
        settings.view<EditText>(R.id.edt_ftp_time_inteval).setText("abc")
        refuses("FTP Time interval has to be a valid number")

        settings.view<EditText>(R.id.edt_ftp_time_inteval).setText("15")
        // With every field valid, Accept stores the settings, and the text 15 must be stored as
        // the Int 15.
        settings.view<TextView>(R.id.btn_accept).click()
        assertEquals(15, SharedPrefUtils.settingsData!!.ftpTimeInterval)
    }

    @Test
    fun switchesEnableTheirFields() {
        val sms = listOf(R.id.edt_time_interval, R.id.edt_sms_log)
        val ftp = listOf(R.id.edt_ftp_time_inteval, R.id.edt_ftp_host, R.id.edt_ftp_port, R.id.edt_ftp_username,
            R.id.edt_ftp_password, R.id.edt_ftp_destination_folder)
        // Fails through single() unless every field in the group has the same enabled state;
        // otherwise it returns that one shared state.
        fun enabled(ids: List<Int>) = ids.map { settings.view<TextView>(it).isEnabled }.distinct().single()
        // Both switches start off, so both groups must start disabled.
        assertFalse(enabled(sms) || enabled(ftp))
        settings.view<Switch>(R.id.switch_sms_log).isChecked = true
        assertTrue(enabled(sms) && !enabled(ftp))
        settings.view<Switch>(R.id.switch_ftp).isChecked = true
        // Each switch governs only its own group: turning FTP on and SMS off must flip both
        // groups.
        settings.view<Switch>(R.id.switch_sms_log).isChecked = false
        assertTrue(!enabled(sms) && enabled(ftp))
    }

    @Test
    fun storedSeparatorWordsCheckTheirButton() {
        // Each stored word must check its own button; comma, a word outside the four known ones,
        // is expected to fall back to the none button.
        for ((word, button) in listOf("underscore" to R.id.radio_underscore, "dash" to R.id.radio_dash,
                "space" to R.id.radio_space, "none" to R.id.radio_none, "comma" to R.id.radio_none)) {
            SharedPrefUtils.settingsData = SettingsData(fileNameSeparator = word)
            // New settings are stored before each launch, and the check is made on the freshly
            // opened screen.
            settings = launch(SettingsActivity::class.java)
            assertTrue(word, settings.view<RadioButton>(button).isChecked)
        }
    }

    @Test
    fun backAsksBeforeClosing() {
        // Back opens a confirmation dialog; the No choice keeps the screen open, and only Yes
        // finishes it.
        settings.onBackPressed()
        dialog().click("No, Continue Editing")
        assertFalse(settings.isFinishing)
        settings.onBackPressed()
        dialog().click("Yes, I'm sure")
        assertTrue(settings.isFinishing)
    }
}
