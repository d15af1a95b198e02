/*
 * Builds a settings form that loads the stored SettingsData into its fields, lets the user fill
 * some values through pickers and dialogs, and writes the edited object back to SharedPrefUtils
 * when the accept button passes its checks. onCreate asks for storage permission, fills the form
 * from storage, wires click and switch listeners, and then disables the SMS and FTP field groups
 * if their switches are off. The one settingsData field is shared state: picker callbacks write
 * their choice into it at once, while typed fields are copied in only inside the accept handler.
 * Saving closes this screen and opens MainActivity. Leaving any other way goes through a
 * confirmation dialog and keeps nothing that was changed.
 */
package com.evronor.rxdocumenter.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItems
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.RuntimePermission
import com.github.florent37.runtimepermission.callbacks.DeniedCallback
import com.github.florent37.runtimepermission.callbacks.ForeverDeniedCallback
import com.github.florent37.runtimepermission.callbacks.ResponseCallback
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.evronor.rxdocumenter.utils.Utils
import com.evronor.rxdocumenter.utils.text
import kotlinx.android.synthetic.main.activity_settings.*
import java.io.File

class SettingsActivity : AppCompatActivity() {

    /**
     * setSettingsData replaces this with the stored object, and the picker callbacks change it in
     * place. Anything chosen before accept lives only in memory until btn_accept writes the whole
     * object to SharedPrefUtils.
     */
    private var settingsData = SettingsData()

    companion object {
        private const val TAG = "SettingsActivity"
        // These codes tell a shared helper which field to serve. Codes 1 to 3 go to
        // showFolderSelector and 4 to 7 to showListSelector. Each must stay distinct inside its
        // helper's when branches, or a choice would be written to the wrong setting.
        private const val IMAGE_FOLDER_SELECTOR = 1
        private const val SMS_LOG_FOLDER_SELECTOR = 2
        private const val FTP_FOLDER_SELECTOR = 3
        private const val FILE_PROTOCOL = 4
        private const val ENCRYPTION = 5
        private const val IMAGE_QUALITY = 6
        private const val STORAGE_LOCATION = 7

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val settings_toolbar: Toolbar = findViewById(R.id.toolbar_settings)
        setSupportActionBar(settings_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The form setup below does not wait for an answer to this permission request. A refusal
        // only leads to the dialogs built in askPermissions.
        askPermissions()
        setSettingsData()
        setClickListeners()
        // Attached after setSettingsData, so the switch states set while loading do not trigger
        // these listeners.
        setSectionActiveDeactivateListeners()
        // Loading set the switches before any listener existed, so no listener ran. The disabled
        // state for a switch that is off has to be applied here by hand.
        val smsLogSwitch: Switch = findViewById(R.id.switch_sms_log)
        if (!smsLogSwitch.isChecked) {
            activateOrDeactivateSmsSection(false)
        }

        val ftpSwitch: Switch = findViewById(R.id.switch_ftp)
        if (!ftpSwitch.isChecked) {
            activateOrDeactivateFtp(false)
        }
    }

    /**
     * Covers the six typed or folder FTP inputs. The protocol and encryption pickers are not in
     * this list, so they stay clickable while the switch is off.
     */
    private fun activateOrDeactivateFtp(isActive: Boolean) {
        edt_ftp_time_inteval.isEnabled = isActive
        edt_ftp_host.isEnabled = isActive
        edt_ftp_port.isEnabled = isActive
        edt_ftp_username.isEnabled = isActive
        edt_ftp_password.isEnabled = isActive
        edt_ftp_destination_folder.isEnabled = isActive
    }

    /**
     * edt_sms_log opens the folder chooser, so disabling it also blocks folder selection for the
     * SMS log.
     */
    private fun activateOrDeactivateSmsSection(isActive: Boolean) {
        edt_time_interval.isEnabled = isActive
        edt_sms_log.isEnabled = isActive
    }

    /**
     * These listeners only keep each field group's enabled state in step with its switch. The
     * active flags in settingsData are set from the switches only when accept is pressed.
     */
    private fun setSectionActiveDeactivateListeners() {
        switch_ftp.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                activateOrDeactivateFtp(isChecked)
            }
        })

        switch_sms_log.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                activateOrDeactivateSmsSection(isChecked)
            }
        })
    }

    /**
     * The camera, folder and option fields are not typed into. A click opens a picker, and the
     * picker writes both the field text and settingsData.
     */
    private fun setClickListeners() {
        edt_camera_package.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showCameraApps()
            }
        })

        edt_choose_folder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showFolderSelector(IMAGE_FOLDER_SELECTOR)
            }
        })

        edt_sms_log.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showFolderSelector(SMS_LOG_FOLDER_SELECTOR)
            }
        })

        edt_ftp_destination_folder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showFolderSelector(FTP_FOLDER_SELECTOR)
            }
        })

        edt_file_protocol.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showListSelector(FILE_PROTOCOL)
            }
        })

        edt_storage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showListSelector(STORAGE_LOCATION)
            }
        })

        edt_encryption.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showListSelector(ENCRYPTION)
            }
        })

        edt_image_quality.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showListSelector(IMAGE_QUALITY)
            }
        })

        // The checks run in order and the first failure returns after a toast, without persisting
        // anything. Fields copied into settingsData before that point stay changed in memory only.
        btn_accept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // This reads settingsData rather than the field text, because only showCameraApps
                // or stored data fill cameraPackageName.
                if (settingsData.cameraPackageName.isBlank()) {
                    Toast.makeText(
                        this@SettingsActivity,
                        "Select a camera application",
                        Toast.LENGTH_LONG
                    )
                        .show()
                    edt_camera_package.error = "Select a camera application"
                    edt_camera_package.requestFocus()
                    return
                }
                // Only an empty field is rejected, so an id made of spaces passes this check.
                if (edt_device_id.text.length == 0) {
                    Toast.makeText(
                        this@SettingsActivity,
                        "Please enter device id",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                settingsData.isNewFolderForNewSet = checkBoxNewFolder.isChecked
                settingsData.deviceId = edt_device_id.text()

                // These four strings must match the when branches in setSettingsData. Any other
                // stored value is shown with radio_none checked.
                if (radio_dash.isChecked) {
                    settingsData.fileNameSeparator = "dash"
                } else if (radio_space.isChecked) {
                    settingsData.fileNameSeparator = "space"
                } else if (radio_underscore.isChecked) {
                    settingsData.fileNameSeparator = "underscore"
                } else {
                    settingsData.fileNameSeparator = "none"
                }

                // Image quality is filled only from the stored int or from the quality list, which
                // is parsed the same way. A height or width that is not a number aborts the save.
                settingsData.imageQuality = edt_image_quality.text.toString().toInt()
                try {
                    // Height is parsed before width. If width fails, settingsData already holds
                    // the new height in memory, but nothing is saved.
                    settingsData.imageHeight = edt_image_height.text.toString().toInt()
                    settingsData.imageWidth = edt_image_width.text.toString().toInt()
                } catch (e: NumberFormatException) {
                    Toast.makeText(
                        this@SettingsActivity,
                        "Image height and width have to be valid numbers",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                // When the switch is off, only the flag is cleared. The stored interval and folder
                // path stay in settingsData.
                if (switch_sms_log.isChecked) {
                    settingsData.isSmsLoggerActive = true
                    // A blank interval keeps the value already in settingsData.
                    if (!edt_time_interval.text().isBlank()) {
                        settingsData.smsLogTimeInterval = edt_time_interval.text().toInt()
                    }
                } else {
                    settingsData.isSmsLoggerActive = false
                }

                if (switch_ftp.isChecked) {
                    settingsData.isFtpSectionActive = true
                    try {
                        // A blank field keeps the previous ftpTimeInterval. A non-number aborts
                        // the save and puts focus on the field.
                        if (!edt_ftp_time_inteval.text().isBlank()) {
                            settingsData.ftpTimeInterval = edt_ftp_time_inteval.text().toInt()
                        }
                    } catch (e: NumberFormatException) {
                        edt_ftp_time_inteval.requestFocus()
                        Toast.makeText(
                            this@SettingsActivity,
                            "FTP Time interval has to be a valid number",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }
                    Log.i(TAG, "Saved settings ftpTimeInterval ${settingsData.ftpTimeInterval}")
                    // Host, port, username and password are copied as typed, including empty
                    // strings, and are not checked.
                    settingsData.ftpHostIp = edt_ftp_host.text()
                    settingsData.ftpPort = edt_ftp_port.text()
                    settingsData.ftpUserName = edt_ftp_username.text()
                    settingsData.ftpPassword = edt_ftp_password.text()
                    // The field shows only the folder name; the chooser keeps the full path.
                    if (edt_ftp_destination_folder.text.toString().trim() !=
                        settingsData.ftpDestinationFoldePath.split("/").last()) {
                        // For example, with a stored path of
                        // /storage/emulated/0/RxDocumenter/Uploads, the field shows Uploads, the
                        // two match, and the full path is kept. If the user types Backup instead,
                        // the stored path becomes the bare text Backup.
                        settingsData.ftpDestinationFoldePath =
                            edt_ftp_destination_folder.text.toString().trim()
                    }
                } else {
                    settingsData.isFtpSectionActive = false
                }

                // This single assignment is the only place the screen persists settings, and it
                // stores the whole object.
                SharedPrefUtils.settingsData = settingsData
                Toast.makeText(
                    this@SettingsActivity,
                    "Settings configured",
                    Toast.LENGTH_LONG
                ).show()
                // finish only schedules the close, so startActivity on the next line still runs
                // from this activity's context.
                finish()
                startActivity(
                    Intent(
                        this@SettingsActivity,
                        MainActivity::class.java
                    )
                )
            }
        })
    }

    /**
     * listType selects both the source list and the field that receives the choice. A type with no
     * matching branch shows an empty dialog whose selection changes nothing.
     */
    private fun showListSelector(listType: Int) {
        var selectionList = emptyList<String>()
        when (listType) {
            FILE_PROTOCOL -> {
                selectionList = Utils.getFileProtocolTypes()
            }
            ENCRYPTION -> {
                selectionList = Utils.getEncryptionTypes()
            }
            IMAGE_QUALITY -> {
                selectionList = Utils.getImageQualityOptions()
            }
            STORAGE_LOCATION -> {
                selectionList = Utils.getStorageLocation()
            }
        }
        // The choice is written to settingsData as soon as it is tapped, but it reaches storage
        // only through the accept button.
        MaterialDialog(this).title(text = "Select Option").listItems(
            items = selectionList,
            selection = { _, _, text ->
                when (listType) {
                    FILE_PROTOCOL -> {
                        edt_file_protocol.text = text
                        settingsData.ftpFileProtocol = text.toString()
                    }
                    ENCRYPTION -> {
                        edt_encryption.text = text
                        settingsData.ftpEncryption = text.toString()
                    }
                    IMAGE_QUALITY -> {
                        edt_image_quality.text = text;settingsData.imageQuality =
                            text.toString().toInt()
                    }
                    STORAGE_LOCATION -> {
                        edt_storage.text = text; settingsData.storageLocation = text.toString()
                    }
                }
            }).show()
    }

    /**
     * Asks for write access to external storage. A plain denial offers to ask again, and a
     * permanent denial offers the system settings page. Choosing NO in either dialog closes this
     * screen without saving. An accepted request runs no code here.
     */
    private fun askPermissions() {
        RuntimePermission.askPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onDenied(object : DeniedCallback {
                override fun onDenied(result: PermissionResult) {
                    MaterialDialog(this@SettingsActivity).title(text = "Permissions required")
                        .message(text = "We require these permissions to continue. Please grant these permissions")
                        .positiveButton(text = "Ok") {
                            // askAgain repeats the request, so the denial dialog can appear again
                            // each time the user refuses.
                            result.askAgain()
                        }
                        .negativeButton(text = "NO") {
                            it.dismiss()
                            this@SettingsActivity.finish()
                        }
                        .show()

                }
            })
            .onForeverDenied(object : ForeverDeniedCallback {
                override fun onForeverDenied(result: PermissionResult) {
                    MaterialDialog(this@SettingsActivity).title(text = "Permissions required")
                        .message(text = "We require these permissions to continue. Can we redirect you to settings so that you can grant us these permissions")
                        .positiveButton(text = "Ok") {
                            result.goToSettings()
                        }
                        .negativeButton(text = "NO") {
                            it.dismiss()
                            this@SettingsActivity.finish()
                        }
                        .show()
                }
            })
            .ask()

    }

    /**
     * Falls back to a new SettingsData when nothing is stored. The loaded object becomes the
     * settingsData field, so later edits change the same object that accept writes back.
     */
    private fun setSettingsData() {
        val currentSettingsData = SharedPrefUtils.settingsData ?: SettingsData()
        settingsData = currentSettingsData
        // The picker stores cameraName, and that name is shown instead of the package. A blank
        // name leaves the field with its layout default text.
        if (!currentSettingsData.cameraName.isBlank()) {
            Log.i(TAG, "Camera Name is ${currentSettingsData.cameraName}")
            edt_camera_package.text = currentSettingsData.cameraName
        }
        if (!currentSettingsData.imageFolderPath.isBlank()) {
            // Only the last path segment is shown. For example,
            // /storage/emulated/0/RxDocumenter/Photos appears as Photos, while the full path stays
            // in settingsData.
            edt_choose_folder.text = currentSettingsData.imageFolderPath.split("/").last()
        }

        checkBoxNewFolder.isChecked = currentSettingsData.isNewFolderForNewSet

        edt_device_id.setText(currentSettingsData.deviceId)
        edt_storage.text = currentSettingsData.storageLocation

        when (currentSettingsData.fileNameSeparator) {
            "underscore" -> {
                radio_underscore.isChecked = true
            }
            "space" -> {
                radio_space.isChecked = true
            }
            "dash" -> {
                radio_dash.isChecked = true
            }
            else -> {
                radio_none.isChecked = true
            }
        }

        // The quality is shown as text here, and the accept handler parses it back with toInt.
        edt_image_quality.text = currentSettingsData.imageQuality.toString()
        edt_image_width.setText(currentSettingsData.imageWidth.toString())
        edt_image_height.setText(currentSettingsData.imageHeight.toString())

        if (currentSettingsData.isSmsLoggerActive) {
            switch_sms_log.isChecked = true
            // -1 marks an interval that has never been set. In that case the field keeps its
            // layout content, and a blank field on accept keeps the -1.
            if (currentSettingsData.smsLogTimeInterval != -1) {
                edt_time_interval.setText(currentSettingsData.smsLogTimeInterval.toString())
            }
            if (!currentSettingsData.smsLogFolderPath.isBlank()) {
                edt_sms_log.text = currentSettingsData.smsLogFolderPath.split("/").last()
            }
        } else {
            // With the logger off, the folder field shows the placeholder even if a path is
            // stored, and the interval field is not filled.
            switch_sms_log.isChecked = false
            edt_sms_log.text = getString(R.string.click_to_select)

        }

        // The FTP fields are filled only when the section is active. Otherwise they keep the
        // layout content, and the protocol and encryption fields are not set to the placeholder.
        if (currentSettingsData.isFtpSectionActive) {
            switch_ftp.isChecked = true
            Log.i(TAG, "FTP time interval ${currentSettingsData.ftpTimeInterval}")
            if (currentSettingsData.ftpTimeInterval != -1) {
                edt_ftp_time_inteval.setText(currentSettingsData.ftpTimeInterval.toString())
            }
            edt_ftp_host.setText(currentSettingsData.ftpHostIp)
            edt_ftp_port.setText(currentSettingsData.ftpPort)
            edt_ftp_username.setText(currentSettingsData.ftpUserName)
            edt_ftp_password.setText(currentSettingsData.ftpPassword)
            if (!currentSettingsData.ftpDestinationFoldePath.isBlank()) {
                // Only the folder name is shown here. The accept handler compares this text with
                // the last segment of the stored path to decide whether to keep that path.
                edt_ftp_destination_folder.setText(currentSettingsData.ftpDestinationFoldePath.split("/").last())
            }

            if (!currentSettingsData.ftpFileProtocol.isBlank()) {
                edt_file_protocol.text = currentSettingsData.ftpFileProtocol
            } else {
                edt_file_protocol.text = getString(R.string.click_to_select)

            }
            if (!currentSettingsData.ftpEncryption.isBlank()) {
                edt_encryption.text = currentSettingsData.ftpEncryption
            } else {
                edt_encryption.text = getString(R.string.click_to_select)

            }
        }
    }

    /**
     * folderSelector picks which setting receives the chosen folder. Read permission is asked on
     * every call, and the chooser opens only once it is granted. A denial closes nothing and shows
     * nothing.
     */
    private fun showFolderSelector(folderSelector: Int) {
        // The chooser starts in the RxDocumenter folder at the root of external storage.
        val rxDocumenterFolder = File(Environment.getExternalStorageDirectory(), "RxDocumenter")
        val runtimePermission = RuntimePermission.askPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The chooser opens only inside this callback, after the result is known, so no folder
        // dialog appears while the permission prompt is showing.
        runtimePermission.ask(object : ResponseCallback {
            override fun onResponse(result: PermissionResult) {
                if (result.isAccepted) {
                    MaterialDialog(this@SettingsActivity)
                        .folderChooser(
                            initialDirectory = rxDocumenterFolder,
                            emptyTextRes = R.string.empty_string,
                            allowFolderCreation = true,
                            createFolderRes = R.string.create_new_folder
                        ) { _, folder ->
                            Log.i(TAG, "Selected folder is ${folder.path}")
                            // Each branch stores the full path in settingsData, shows only the
                            // folder name, and clears any error shown earlier on that field.
                            when (folderSelector) {
                                IMAGE_FOLDER_SELECTOR -> {
                                    settingsData.imageFolderPath = folder.path
                                    edt_choose_folder.text = folder.name
                                    edt_choose_folder.error = null
                                }
                                SMS_LOG_FOLDER_SELECTOR -> {
                                    settingsData.smsLogFolderPath = folder.path
                                    edt_sms_log.text = folder.name
                                    edt_sms_log.error = null
                                }
                                FTP_FOLDER_SELECTOR -> {
                                    settingsData.ftpDestinationFoldePath = folder.path
                                    edt_ftp_destination_folder.setText(folder.name)
                                    edt_ftp_destination_folder.error = null

                                }
                            }
                        }
                        .negativeButton(
                            text = "Cancel",
                            click = {
                                it.dismiss()
                            }
                        )
                        .show()
                }
            }
        })

    }

    /**
     * The labels are added in the same order as cameraApps, so the index passed to the selection
     * callback points back to the matching app entry.
     */
    private fun showCameraApps() {
        Log.i(TAG, "Show camera apps function called")
        val cameraApps = Utils.getCameraApps(this)
        val appsName = ArrayList<String>()
        for (app in cameraApps) {
            appsName.add(app.loadLabel(packageManager).toString())
        }
        MaterialDialog(this)
            .title(text = "Select a camera app")
            .listItems(
                items = appsName,
                selection = { _, index, text ->
                    val cameraApp = cameraApps.get(index)
                    edt_camera_package.text = text
                    Log.i(TAG, cameraApp.activityInfo.packageName)
                    settingsData.cameraPackageName = cameraApp.activityInfo.packageName
                    //Save camera name
                    settingsData.cameraName = text.toString()
                    edt_camera_package.error = null
                })
            .show()
    }

    /**
     * The toolbar up arrow is sent through onBackPressed, so it shows the same unsaved-changes
     * confirmation as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Nothing is saved on this path. Only the positive button calls the default back behaviour,
     * which closes the screen and discards every edit made since loading.
     */
    override fun onBackPressed() {

        val confirmationDialog = MaterialDialog(this).title(text = "Are you sure?")
            .message(text = "You haven't saved the settings data. Are you sure you want to close?")
            .positiveButton(text = "Yes, I'm sure") {
                super.onBackPressed()
            }
            .negativeButton(text = "No, Continue Editing") {
                it.dismiss()
            }
        // Making the dialog non-cancelable means only its two buttons can close it. The back key
        // and touches outside the dialog do nothing.
        confirmationDialog.setCancelable(false)
        confirmationDialog.show()
    }
}
