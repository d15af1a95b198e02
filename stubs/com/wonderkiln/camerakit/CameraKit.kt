// Stand-in for CameraKit (not served). A camera is a device, so this is a plain stand-in: the
// view shows a grey preview, and captureImage hands back a plain non-square picture, encoded and
// decoded at the JPEG quality that was set, as a camera would deliver it.
package com.wonderkiln.camerakit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import java.io.ByteArrayOutputStream

class CameraKit {
    object Constants {
        const val FACING_BACK = 0
        const val FACING_FRONT = 1
        const val FLASH_OFF = 0
        const val FLASH_ON = 1
        const val FLASH_AUTO = 2
    }
}

class CapturedImage(val bitmap: Bitmap)

class CameraView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var facing = CameraKit.Constants.FACING_BACK
    private var jpegQuality = 100

    fun setFacing(facing: Int) {
        this.facing = facing
    }

    /** The stand-in has no flash to fire, so the setting changes nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun setFlash(flash: Int) {
    }

    fun setJpegQuality(quality: Int) {
        jpegQuality = quality
    }

    fun start() = setBackgroundColor(Color.DKGRAY)

    fun stop() = setBackgroundColor(Color.BLACK)

    fun captureImage(callback: (CapturedImage) -> Unit) {
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        picture.eraseColor(if (facing == CameraKit.Constants.FACING_FRONT) Color.rgb(30, 136, 229) else Color.rgb(67, 160, 71))
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it) }.toByteArray()
        callback(CapturedImage(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)))
    }
}
