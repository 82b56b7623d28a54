// Stand-in for Firebase ML Vision's image.
package com.google.firebase.ml.vision.common

import android.graphics.Bitmap

class FirebaseVisionImage(val bitmap: Bitmap) {
    companion object {
        fun fromBitmap(bitmap: Bitmap) = FirebaseVisionImage(bitmap)
    }
}
