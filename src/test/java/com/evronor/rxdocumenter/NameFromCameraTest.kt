/*
 * Robolectric tests for the two camera paths that fill MainActivity's name field: an OCR photo
 * that is cropped and then read, and a QR code fed to the bar code scanner. A camera app for
 * ACTION_IMAGE_CAPTURE is installed before MainActivity starts, so btn_ocr sends its capture
 * there. Each result comes back through receiveResult or the finished child activity. The name is
 * then checked for the text read, followed by the stamped suffix.
 */
package com.evronor.rxdocumenter

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.evronor.rxdocumenter.ui.BarCodeActivity
import com.evronor.rxdocumenter.ui.ImageCropperActivity
import com.evronor.rxdocumenter.ui.MainActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.theartofdev.edmodo.cropper.CropImageView
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Names read by the camera: OCR of a photo, and a bar code. */
@RunWith(RobolectricTestRunner::class)
class NameFromCameraTest {

    private lateinit var main: MainActivity

    /**
     * The current text of the file name field.
     */
    private val name get() = main.view<EditText>(R.id.edt_file_name).text.toString()

    @Before
    fun openMain() {
        grantPermissions()
        saveSettings()
        installApp(MediaStore.ACTION_IMAGE_CAPTURE)
        picasso()
        main = launch(MainActivity::class.java)
    }

    /** btn_ocr, then the chosen camera app writes the test picture where it was asked to. */
    private fun takeOcrPhoto(rebuild: Boolean = false) {
        main.view<View>(R.id.btn_ocr).click()
        // The capture must go to the camera app from settings and name a content URI to write
        // into.
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(CAMERA_APP, capture.intent.`package`)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        // Writes the bundled picture of printed words to that URI, as the camera app would.
        app.contentResolver.openOutputStream(output)!!.use { out ->
            javaClass.getResourceAsStream("/printed_words.png")!!.use { it.copyTo(out) }
        }
        // Rebuilding before the result arrives checks that MainActivity can still handle it after
        // recreation.
        if (rebuild) main = recreate(main)
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun ocrTextBecomesTheNameAlsoWhenTheScreenIsRebuiltDuringCapture() {
        takeOcrPhoto(rebuild = true)
        val cropper = follow(main, ImageCropperActivity::class.java)
        // When opened for OCR, the cropper hides btn_finish, so crop is the only way on.
        assertEquals(View.GONE, cropper.view<View>(R.id.btn_finish).visibility)
        waitFor { cropper.view<CropImageView>(R.id.cropImageView).drawable != null }
        cropper.view<View>(R.id.btn_crop).click()
        returnResult(main, cropper)
        // The name starts with the separator until the OCR text arrives, so this waits for the
        // text.
        waitFor { !name.startsWith("_") }
        // The text read is upper case with its space dropped, then stamped.
        assertTrue(name, name.matches(Regex("AMOXICILLIN500_\\d{14}_d1")))
    }

    @Test
    fun unreadableOcrFileShowsTheError() {
        takeOcrPhoto()
        val cropper = shadowOf(main).nextStartedActivityForResult.intent
        val unreadable = File(app.cacheDir, "cropped.jpg").apply { writeText("no picture") }
        // A file that is not an image, returned as the cropped result, makes text detection fail.
        shadowOf(main).receiveResult(cropper, Activity.RESULT_OK,
            Intent().putExtra(ImageCropperActivity.EXTRAS_IMAGE_URI, Uri.fromFile(unreadable).toString()))
        assertEquals("Error detecting text from image. Please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun barCodeBecomesTheName() {
        // Registers one camera so the scanner can open camera 0.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        main.view<View>(R.id.btn_bar_code).click()
        val scan = follow(main, BarCodeActivity::class.java)
        val scanner = scan.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ZXingScannerView
        waitFor { scanner.childCount > 0 }
        val camera = Camera.open(0)
        val size = camera.parameters.previewSize
        // A preview frame in NV21: the QR code in the grey plane, inside the scanner's framing
        // rectangle, and neutral colour after it.
        val area = scanner.getFramingRectInPreview(size.width, size.height)
        // The code covers four fifths of the framing rectangle's shorter side, which leaves a
        // margin inside it.
        val side = minOf(area.width(), area.height()) * 4 / 5
        val code = QRCodeWriter().encode("RX-778", BarcodeFormat.QR_CODE, side, side)
        // NV21 is a full luma plane followed by half as many chroma bytes, so width*height*3/2 in
        // all, for example 460800 bytes at 640x480; 128 leaves the chroma neutral.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // cx and cy place the pixel within the code's square, which is centred on the framing
            // rectangle; pixels outside that square are white.
            val cx = x - (area.centerX() - side / 2)
            val cy = y - (area.centerY() - side / 2)
            val black = cx in 0 until side && cy in 0 until side && code[cx, cy]
            frame[y * size.width + x] = if (black) 0 else 255.toByte()
        }
        // Hands the frame to the scanner as if the camera had delivered it; a decoded code
        // finishes the scan activity.
        scanner.onPreviewFrame(frame, camera)
        waitFor { scan.isFinishing }
        returnResult(main, scan)
        // Only the prefix is fixed, because the stamp after the code depends on the time.
        assertTrue(name, name.startsWith("RX-778_"))
    }
}
