// Stand-in for Firebase ML Kit's vision entry point (not served); the recognition itself is handed
// to Debian's tesseract-ocr, see text/FirebaseVisionTextRecognizer.kt.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

class FirebaseVision private constructor() {

    val onDeviceTextRecognizer: FirebaseVisionTextRecognizer
        get() = FirebaseVisionTextRecognizer()

    companion object {
        fun getInstance() = FirebaseVision()
    }
}
