/*
 * Shows an image full-screen and replaces it with a translated copy. The image is read from the
 * URI in the screenshot-path extra or, without that extra, taken by the camera, whose thumbnail
 * bitmap arrives in onActivityResult. Recognition and translation run off the UI thread. The UI
 * thread then shows the result and sets RESULT_OK, or shows a failure toast.
 */
package com.cylerex.translation.activity

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.*
import app.translate.render.TextTranslator
import com.cylerex.TranslationController
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.photo.translation.R

class CameraActivity : Activity() {
    private val imageView by lazy { ImageView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(imageView)
        val path = intent.getStringExtra(TranslationController.SCREENSHOT_PATH)
            ?: return startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0)
        translate(contentResolver.openInputStream(Uri.parse(path)).use(BitmapFactory::decodeStream))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val bitmap = data?.extras?.get("data") as? Bitmap
        // A cancelled capture, or one without a bitmap, closes the activity.
        if (resultCode == RESULT_OK && bitmap != null) translate(bitmap) else finish()
    }

    private fun translate(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
        Thread {
            // Any failure in recognition or translation becomes null, which is shown as the toast.
            val translated = runCatching {
                val text = Tasks.await(FirebaseVision.getInstance().onDeviceTextRecognizer.processImage(FirebaseVisionImage.fromBitmap(bitmap)))
                TextTranslator(bitmap, "en", "es").drawTranslations(text, bitmap)
            }.getOrNull()
            runOnUiThread {
                translated?.let { imageView.setImageBitmap(it); setResult(RESULT_OK) }
                    ?: Toast.makeText(this, R.string.translation_failed, Toast.LENGTH_SHORT).show()
            }
        }.start()
    }
}
