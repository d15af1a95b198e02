// Stand-in for Firebase ML Kit's on-device text recognition (not served): hands the picture to
// Debian's tesseract-ocr with its English data, off the main thread, and answers through a
// play-services Task.
package com.google.firebase.ml.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.File
import java.io.IOException

class FirebaseVisionText(val text: String)

class FirebaseVisionTextRecognizer {

    fun processImage(image: FirebaseVisionImage): Task<FirebaseVisionText> {
        val source = TaskCompletionSource<FirebaseVisionText>()
        Thread {
            val picture = File.createTempFile("ocr", ".img")
            try {
                picture.writeBytes(image.encoded)
                val tesseract = ProcessBuilder("tesseract", picture.path, "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start()
                val text = tesseract.inputStream.bufferedReader().readText().trim()
                if (tesseract.waitFor() != 0) throw IOException("tesseract failed")
                source.setResult(FirebaseVisionText(text))
            } catch (e: Exception) {
                source.setException(e)
            } finally {
                picture.delete()
            }
        }.start()
        return source.task
    }
}
