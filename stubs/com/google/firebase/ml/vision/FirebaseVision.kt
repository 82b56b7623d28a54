// Stand-in for Firebase ML Vision's entry point; its text recognizer hands on to Debian's tesseract.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

class FirebaseVision {
    val onDeviceTextRecognizer = FirebaseVisionTextRecognizer()

    companion object {
        fun getInstance() = FirebaseVision()
    }
}
