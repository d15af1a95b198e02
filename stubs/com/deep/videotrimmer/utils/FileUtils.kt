// Stand-in for the video trimmer library's path helper (see VideoTrimmer.kt).
package com.deep.videotrimmer.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {

    /** The file path of a file:// URI, or of a content:// media URI; null when there is none. */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }
}
