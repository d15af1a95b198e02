/*
 * Runs a CameraKit preview that captures one JPEG and hands its file URI back to the calling
 * activity. Flash mode and front or back facing are restored from SharedPrefUtils in onCreate.
 * Each setter updates the button icon, the CameraView and the stored preference together, so the
 * fields, the UI and the preferences stay in step. A capture saves the bitmap through
 * Utils.saveTempImage, puts the file URI string under a private extra key and finishes, and
 * callers read it back with getImageUri. The preview is started in onResume and stopped in
 * onPause.
 */
package com.evronor.rxdocumenter.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageButton
import android.widget.Toast

import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.ui.CameraActivity.Companion.FlashState
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.evronor.rxdocumenter.utils.Utils
import com.wonderkiln.camerakit.CameraKit
import com.wonderkiln.camerakit.CameraView

class CameraActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_IMAGE_OUTPUT = "extra-image-output"

        /**
         * Reads the URI string that the capture handler stored in the result intent. If data is
         * null or lacks the extra, null reaches Uri.parse, so call this only with a RESULT_OK
         * intent set by this activity.
         */
        fun getImageUri(data: Intent?): Uri {
            val imageUriString = data?.getStringExtra(EXTRA_IMAGE_OUTPUT)
            return Uri.parse(imageUriString)
        }

        enum class FlashState {
            STATE_ON,
            STATE_OFF,
            STATE_AUTO;

            companion object {
                /**
                 * Integer codes for the states are OFF 0, ON 1 and AUTO 2, and toFlashState must
                 * stay the inverse of this mapping.
                 */
                fun toInt(state: FlashState): Int {
                    return when (state) {
                        STATE_ON -> 1
                        STATE_OFF -> 0
                        STATE_AUTO -> 2
                    }
                }
                /**
                 * This is the inverse of toInt for 0, 1 and 2, and any other value, such as 7 or
                 * -1, falls back to STATE_AUTO.
                 */
                fun toFlashState(value: Int) : FlashState {
                    return when (value) {
                        0 -> STATE_OFF
                        1 -> STATE_ON
                        else -> STATE_AUTO
                    }
                }
            }
        }
    }

    /**
     * Holds the flash mode last applied; the flash button cycles from it, so every flash setter
     * must update it.
     */
    private var currentFlashState = FlashState.STATE_OFF
    /**
     * This is false while the front camera is in use, and the flash button then refuses to change
     * mode.
     */
    private var isFacingBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        // TODO : Maybe make sure we receive a valid Camera before setting default state?

        val flashState = SharedPrefUtils.getCameraFlashState()
        // Applying the stored state through the setters also writes the same value back to
        // preferences and sets the matching icon.
        when (flashState) {
            FlashState.STATE_ON -> setFlashOn()
            FlashState.STATE_OFF -> setFlashOff()
            FlashState.STATE_AUTO -> setFlashAuto()
        }

        // Restore state for front/back camera.
        val isCameraFrontFacing = SharedPrefUtils.getCameraFace()
        if (isCameraFrontFacing) setFrontFacing()
        else setFacingBack()

        // Make sure we have a settings data to obtain user defined quality for the image
        val settingsData = SharedPrefUtils.settingsData ?: SettingsData()
        (findViewById(R.id.camera_kit) as CameraView).setJpegQuality(settingsData.imageQuality)

        // Set click listeners
        (findViewById(R.id.btn_change_face) as ImageButton).setOnClickListener {
            // Change the camera face
            if (isFacingBack) setFrontFacing()
            else setFacingBack()
        }

        (findViewById(R.id.btn_flash) as ImageButton).setOnClickListener {
            // Flash control on front camera not available
            if (!isFacingBack) {
                Toast.makeText(this@CameraActivity,
                        "You cannot control flash for front camera. Move to back camera " +
                                "to use flash",
                        Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Changing flash settings
            when (currentFlashState) {
                // The cycle order is OFF, ON, AUTO, then back to OFF, so two taps starting from
                // OFF leave the flash on AUTO.
                FlashState.STATE_OFF -> setFlashOn()
                FlashState.STATE_ON -> setFlashAuto()
                FlashState.STATE_AUTO -> setFlashOff()
            }
        }


        // Click image listener
        (findViewById(R.id.btn_click_image) as ImageButton).setOnClickListener {
            (findViewById(R.id.camera_kit) as CameraView).captureImage {

                // Save this image to an io file
                val image = it.bitmap
                // A null file is treated as a failed save, and the activity stays open so another
                // capture can be tried.
                val savedImageFile = Utils.saveTempImage(image)
                if (savedImageFile == null) {
                    Toast.makeText(this, "Error saving image. Please try again",
                            Toast.LENGTH_LONG).show()
                    return@captureImage
                }

                val savedImageUri = Uri.fromFile(savedImageFile)
                val resultIntent = Intent()
                // The URI goes out as a string and is parsed back by getImageUri under the same
                // key.
                resultIntent.putExtra(EXTRA_IMAGE_OUTPUT, savedImageUri.toString())
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    /**
     * Each flash setter keeps the same three-way sync: the icon, the CameraView flash constant and
     * the stored state.
     */
    private fun setFlashOff() {
        (findViewById(R.id.btn_flash) as ImageButton)
                .setImageResource(R.drawable.ic_flash_off_black_30dp)
        currentFlashState = FlashState.STATE_OFF
        (findViewById(R.id.camera_kit) as CameraView).setFlash(CameraKit.Constants.FLASH_OFF)
        SharedPrefUtils.setCameraFlashState(currentFlashState)
    }

    private fun setFlashOn() {
        (findViewById(R.id.btn_flash) as ImageButton)
                .setImageResource(R.drawable.ic_flash_on_black_30dp)
        currentFlashState = FlashState.STATE_ON
        (findViewById(R.id.camera_kit) as CameraView).setFlash(CameraKit.Constants.FLASH_ON)
        SharedPrefUtils.setCameraFlashState(currentFlashState)
    }

    private fun setFlashAuto() {
        (findViewById(R.id.btn_flash) as ImageButton)
                .setImageResource(R.drawable.ic_flash_auto_black_30dp)
        currentFlashState = FlashState.STATE_AUTO
        (findViewById(R.id.camera_kit) as CameraView).setFlash(CameraKit.Constants.FLASH_AUTO)
        SharedPrefUtils.setCameraFlashState(currentFlashState)
    }

    /**
     * Persists true for front facing, which matches the boolean that onCreate reads back through
     * getCameraFace.
     */
    private fun setFrontFacing() {
        isFacingBack = false
        (findViewById(R.id.btn_change_face) as ImageButton)
                .setImageResource(R.drawable.ic_camera_front_black_30dp)
        (findViewById(R.id.camera_kit) as CameraView).setFacing(CameraKit.Constants.FACING_FRONT)
        SharedPrefUtils.setCameraFace(true)
    }

    private fun setFacingBack() {
        isFacingBack = true
        (findViewById(R.id.btn_change_face) as ImageButton)
                .setImageResource(R.drawable.ic_camera_rear_black_30dp)
        (findViewById(R.id.camera_kit) as CameraView).setFacing(CameraKit.Constants.FACING_BACK)
        SharedPrefUtils.setCameraFace(false)
    }

    /**
     * The preview runs only while the activity is in the foreground, because it is started here
     * and stopped in onPause.
     */
    override fun onResume() {
        super.onResume()
        (findViewById(R.id.camera_kit) as CameraView).start()
    }

    override fun onPause() {
        super.onPause()
        (findViewById(R.id.camera_kit) as CameraView).stop()
    }
}
