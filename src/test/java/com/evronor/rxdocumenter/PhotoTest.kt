/*
 * Robolectric tests for taking a photo. btn_start opens CameraActivity, its capture goes to
 * ImageCropperActivity, and crop leads to ImageRotateActivity, whose finish saves under the set
 * folder and returns to MainActivity. Each test starts with an empty image folder, the set name
 * Rx12 and a fresh MainActivity, and reads the saved JPEG back to check its size. Further tests
 * cover the cropper's own buttons, a settings change made after the cropper was first used, and
 * the flash and camera-face choices kept in SharedPrefUtils.
 */
package com.evronor.rxdocumenter

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evronor.rxdocumenter.ui.CameraActivity
import com.evronor.rxdocumenter.ui.CameraActivity.Companion.FlashState
import com.evronor.rxdocumenter.ui.ImageCropperActivity
import com.evronor.rxdocumenter.ui.ImageRotateActivity
import com.evronor.rxdocumenter.ui.MainActivity
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.theartofdev.edmodo.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoTest {

    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        // Removes earlier saves, so saved() can only find this test's file.
        imageFolder.deleteRecursively()
        grantPermissions()
        saveSettings()
        picasso()
        SharedPrefUtils.prevFileName = "Rx12"
        main = launch(MainActivity::class.java)
    }

    /** btn_start, a capture, and the cropper with the picture loaded. */
    private fun captureAndOpenCropper(): ImageCropperActivity {
        main.view<View>(R.id.btn_start).click()
        val camera = follow(main, CameraActivity::class.java)
        camera.view<View>(R.id.btn_click_image).click()
        returnResult(main, camera)
        val cropper = follow(main, ImageCropperActivity::class.java)
        waitFor { cropper.view<CropImageView>(R.id.cropImageView).drawable != null }
        return cropper
    }

    /**
     * The saved photo: <folder>/Rx12/<last full name>.jpg.
     */
    private fun saved(folder: File = imageFolder) = File(folder, "Rx12/${SharedPrefUtils.prevFileNameFull}.jpg")

    private fun savedSize() = saved().readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        .let { it.width to it.height }

    @Test
    fun captureCropRotateAndSave() {
        val cropper = captureAndOpenCropper()
        val cropView = cropper.view<CropImageView>(R.id.cropImageView)
        // Every event shares down time 0; the drag from 10%,30% to 90%,60% of the view changes the
        // crop window.
        fun touch(action: Int, x: Float, y: Float) = cropView.dispatchTouchEvent(
            MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, cropView.width * 0.1f, cropView.height * 0.3f)
        touch(MotionEvent.ACTION_MOVE, cropView.width * 0.5f, cropView.height * 0.5f)
        touch(MotionEvent.ACTION_UP, cropView.width * 0.9f, cropView.height * 0.6f)
        val crop = cropView.croppedImage!!
        // The crop must be smaller than the 640x480 capture and not square, so that a quarter turn
        // visibly swaps its sides.
        assertTrue(crop.width < 640 && crop.height < 480 && crop.width != crop.height)
        cropper.view<View>(R.id.btn_crop).click()
        returnResult(main, cropper)

        val rotate = follow(main, ImageRotateActivity::class.java)
        val image = rotate.view<ImageView>(R.id.img_rotate)
        rotate.view<View>(R.id.btn_rotate).click()
        // A quarter turn is done when the shown bitmap's width equals the crop's height.
        waitFor { (image.drawable as? BitmapDrawable)?.bitmap?.width == crop.height }
        rotate.view<View>(R.id.btn_finish).click()

        assertTrue(SharedPrefUtils.prevFileNameFull.matches(Regex("Rx12_\\d{14}_d1")))
        // The file holds the rotated crop, so it is height by width of the crop.
        assertEquals(crop.height to crop.width, savedSize())
        assertEquals(MainActivity::class.java.name, shadowOf(rotate).nextStartedActivity.component?.className)
    }

    @Test
    fun cropperFinishSavesTheWholePictureAndAddImageReopensTheCamera() {
        val cropper = captureAndOpenCropper()
        waitFor { cropper.view<ImageView>(R.id.img_preview).drawable is BitmapDrawable }
        cropper.view<View>(R.id.btn_add_img).click()
        // Add image saves the whole 640x480 capture, uncropped.
        assertEquals(640 to 480, savedSize())

        val again = follow(cropper, MainActivity::class.java)
        assertTrue(again.view<TextView>(R.id.tv_file_destination).text.endsWith(".jpg"))
        // The new MainActivity goes straight to the camera for the next picture, asking for a
        // result.
        assertEquals(CameraActivity::class.java.name, shadowOf(again).nextStartedActivityForResult.intent.component?.className)
    }

    @Test
    fun photoGoesToTheFolderSavedAfterTheCropperWasFirstUsed() {
        // Uses ImageCropperActivity's companion before the settings change; the photo must still
        // go to the folder saved afterwards.
        ImageCropperActivity.getCroppedImageUri(null)
        val other = File(imageFolder.parentFile, "Other").apply { deleteRecursively() }
        saveSettings(other)
        val cropper = captureAndOpenCropper()
        waitFor { cropper.view<ImageView>(R.id.img_preview).drawable is BitmapDrawable }
        cropper.view<View>(R.id.btn_finish).click()
        assertTrue(saved(other).isFile)
    }

    @Test
    fun flashCyclesOffOnAutoAndIsRemembered() {
        var camera = launch(CameraActivity::class.java)
        // Each tap moves to the next state and stores it: from off it goes to on, then auto, then
        // off.
        val states = (1..3).map {
            camera.view<View>(R.id.btn_flash).click()
            SharedPrefUtils.getCameraFlashState()
        }
        assertEquals(listOf(FlashState.STATE_ON, FlashState.STATE_AUTO, FlashState.STATE_OFF), states)
        // A fourth tap stores on, so a new CameraActivity starting from the stored state reaches
        // auto in one tap.
        camera.view<View>(R.id.btn_flash).click()
        camera = launch(CameraActivity::class.java)
        camera.view<View>(R.id.btn_flash).click()
        assertEquals(FlashState.STATE_AUTO, SharedPrefUtils.getCameraFlashState())

        camera.view<View>(R.id.btn_change_face).click()
        camera.view<View>(R.id.btn_flash).click()
        // On the front camera the flash button only shows a toast and leaves the stored state as
        // it was.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You cannot control flash for front camera"))
        assertEquals(FlashState.STATE_AUTO, SharedPrefUtils.getCameraFlashState())
        // Launching again does not reset the stored face, which stays front after the change.
        assertTrue(launch(CameraActivity::class.java).let { SharedPrefUtils.getCameraFace() })
    }
}
