// Stand-in for Firebase ML Vision's entry point.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

class FirebaseVision {
    val onDeviceTextRecognizer = FirebaseVisionTextRecognizer()

    companion object {
        fun getInstance() = FirebaseVision()
    }
}
