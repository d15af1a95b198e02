package com.evronor.rxdocumenter.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException

object Utils {

    fun getRxDocumenterFolder() = File(Environment.getExternalStorageDirectory(), "RxDocumenter")

    /**
     * Where saved videos go: the image folder from settings, else RxDocumenter/Images, so that
     * Explore lists them beside the photos.
     */
    val videoFolder: String
        get() = SharedPrefUtils.settingsData?.imageFolderPath?.takeIf { it.isNotBlank() }
            ?: File(getRxDocumenterFolder(), "Images").path

    fun getTempFolder() = File(getRxDocumenterFolder(), "temp").apply { mkdirs() }

    /**
     * Writes the picture as a JPEG into the temp folder, or returns null when it can't.
     */
    fun saveTempImage(image: Bitmap?): File? {
        if (image == null) return null
        return try {
            File.createTempFile("image", ".jpg", getTempFolder()).also { file ->
                file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            }
        } catch (e: IOException) {
            null
        }
    }

    /** The apps that answer MediaStore.ACTION_IMAGE_CAPTURE. */
    fun getCameraApps(context: Context): List<ResolveInfo> =
        context.packageManager.queryIntentActivities(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0)

    fun getFileProtocolTypes() = listOf("FTP", "SFTP", "FTPS")

    fun getEncryptionTypes() = listOf("None", "Explicit TLS", "Implicit TLS")

    /** JPEG qualities; each entry must parse as an Int. */
    fun getImageQualityOptions() = listOf("100", "90", "80", "70", "60", "50")

    fun getStorageLocation() = listOf("Device", "SD card")
}
