// Stand-in for the video trimmer library's listener (see VideoTrimmer.kt).
package com.deep.videotrimmer.interfaces

import android.net.Uri

interface OnTrimVideoListener {
    /** The trimmed video, or null when trimming failed. */
    fun getResult(uri: Uri?)

    fun cancelAction()
}
