/*
 * Wraps one private SharedPreferences file for the whole app. init must run first, since every
 * accessor reads the lateinit prefs; RxDocumenterApp calls it in onCreate. The settings are kept
 * as one Base64 string of the Java-serialized SettingsData, while the file names, the OCR flag and
 * the camera choices are plain values under their own keys. Every setter uses apply, so a later
 * read sees the value at once, while the disk write happens later.
 */
package com.evronor.rxdocumenter.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.ui.CameraActivity.Companion.FlashState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The app's SharedPreferences: the saved settings, the last file name and the camera choices.
 */
object SharedPrefUtils {

    /**
     * Stored values are read back by these key names, so renaming one loses what was saved under
     * it.
     */
    private const val SETTINGS_DATA = "settings-data"
    private const val PREV_FILE_NAME = "prev-file-name"
    private const val PREV_FILE_NAME_FULL = "prev-file-name-full"
    private const val OCR_ENABLED = "ocr-enabled"
    private const val CAMERA_FLASH_STATE = "camera-flash-state"
    private const val CAMERA_FACE_FRONT = "camera-face-front"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("rxdocumenter", Context.MODE_PRIVATE)
    }

    /**
     * Null until the settings screen has saved once. Each read gives a new copy, so changing it
     * saves nothing until it is set again.
     */
    var settingsData: SettingsData?
        get() = prefs.getString(SETTINGS_DATA, null)?.let {
            // Reading needs the stored bytes to match the current SettingsData class, so changing
            // its fields can make earlier saved settings fail to read.
            ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))).readObject() as SettingsData
        }
        set(value) {
            val bytes = ByteArrayOutputStream()
            // use closes the ObjectOutputStream before toByteArray, which flushes its buffered
            // bytes into the array first.
            ObjectOutputStream(bytes).use { it.writeObject(value) }
            prefs.edit().putString(SETTINGS_DATA, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply()
        }

    /**
     * Gives an empty string when nothing was ever saved; the elvis also covers a null from
     * getString.
     */
    var prevFileName: String
        get() = prefs.getString(PREV_FILE_NAME, "") ?: ""
        set(value) = prefs.edit().putString(PREV_FILE_NAME, value).apply()

    var prevFileNameFull: String
        get() = prefs.getString(PREV_FILE_NAME_FULL, "") ?: ""
        set(value) = prefs.edit().putString(PREV_FILE_NAME_FULL, value).apply()

    var ocrEnabledFlag: Boolean
        get() = prefs.getBoolean(OCR_ENABLED, false)
        set(value) = prefs.edit().putBoolean(OCR_ENABLED, value).apply()

    /**
     * Falls back to STATE_OFF's int when nothing is stored; the round trip relies on toInt and
     * toFlashState matching each other.
     */
    fun getCameraFlashState(): FlashState =
        FlashState.toFlashState(prefs.getInt(CAMERA_FLASH_STATE, FlashState.toInt(FlashState.STATE_OFF)))

    fun setCameraFlashState(state: FlashState) =
        prefs.edit().putInt(CAMERA_FLASH_STATE, FlashState.toInt(state)).apply()

    /** True when the front camera was the last one used. */
    fun getCameraFace(): Boolean = prefs.getBoolean(CAMERA_FACE_FRONT, false)

    fun setCameraFace(isFrontFacing: Boolean) =
        prefs.edit().putBoolean(CAMERA_FACE_FRONT, isFrontFacing).apply()
}
