// Stand-in for Firebase ML Kit's image holder (not served): the picture's encoded bytes.
package com.google.firebase.ml.vision.common

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException

class FirebaseVisionImage private constructor(internal val encoded: ByteArray) {

    companion object {
        /** Throws IOException when the file can't be read or holds no picture. */
        @Throws(IOException::class)
        fun fromFilePath(context: Context, uri: Uri): FirebaseVisionImage {
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IOException("Cannot read $uri")
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("No picture in $uri")
            return FirebaseVisionImage(bytes)
        }
    }
}
