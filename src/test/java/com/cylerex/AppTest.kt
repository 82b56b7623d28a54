/*
 * Robolectric tests that run the app end to end. A new image notification shows the overlay
 * button, clicking it opens CameraActivity, and the image it shows is read back by text
 * recognition and checked for Spanish words. Other tests cover the camera path and TextTranslator
 * directly. Launch translates the screenshot named by the screenshot system property.
 */
package com.cylerex

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore.ACTION_IMAGE_CAPTURE
import android.view.*
import android.widget.ImageView
import app.photo.overlay.BaseApp
import app.translate.render.*
import com.cylerex.translation.activity.CameraActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import java.io.File

val app = RuntimeEnvironment.getApplication()

fun open(intent: Intent) = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()

fun shown(activity: Activity): Bitmap {
    // Translation finishes on a background thread, so this keeps running main-looper tasks until a
    // result code or a toast appears. On failure the original image is returned.
    while (shadowOf(activity).resultCode == 0 && ShadowToast.getLatestToast() == null) ShadowLooper.idleMainLooper()
    return ((shadowOf(activity).contentView as ImageView).drawable as BitmapDrawable).bitmap
}

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        TranslationController.startTranslateFromUri(app, Uri.fromFile(File(System.getProperty("screenshot"))).toString())
        // Opens the activity the controller started and saves its shown image as
        // target/translated.png.
        shown(open(shadowOf(app).nextStartedActivity)).compress(Bitmap.CompressFormat.PNG, 100, File("target/translated.png").outputStream())
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A 600 by 260 white image with two English lines, at baselines 80 and 200.
     */
    private val image = Bitmap.createBitmap(600, 260, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        val paint = Paint().apply { textSize = 40f }
        Canvas(this).drawText("The cat is black.", 20f, 80f, paint)
        Canvas(this).drawText("Hello world.", 20f, 200f, paint)
    }

    private fun recognize(bitmap: Bitmap) =
        Tasks.await(FirebaseVision.getInstance().onDeviceTextRecognizer.processImage(FirebaseVisionImage.fromBitmap(bitmap)))

    private fun read(bitmap: Bitmap) = recognize(bitmap).textBlocks.joinToString { it.text }

    @Test
    fun screenshotIsTranslated() {
        val uri = Uri.parse("content://media/external/images/media/1")
        val png = File.createTempFile("shot", ".png").apply { image.compress(Bitmap.CompressFormat.PNG, 100, outputStream()) }
        shadowOf(app.contentResolver).registerInputStream(uri, png.inputStream())
        // The first notification, without overlay permission, is expected only to start the
        // settings screen checked below. The second, with permission, adds the overlay view.
        for (canDrawOverlays in listOf(false, true)) {
            ShadowSettings.setCanDrawOverlays(canDrawOverlays)
            app.contentResolver.notifyChange(uri, null)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("package:com.photo.translation", shadowOf(app).nextStartedActivity.dataString)
        // Exactly one added window view: the overlay button.
        val button = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.single()
        // Clicking is expected to hide the button and start CameraActivity, which is opened next.
        button.performClick()
        assertEquals(View.GONE, button.visibility)
        val activity = open(shadowOf(app).nextStartedActivity)
        assertTrue(read(shown(activity)).contains("gato"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun cameraPhotoIsTranslated() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        TranslationController.startCameraCollection(caller, 5)
        val started = shadowOf(caller).nextStartedActivityForResult
        val activity = open(started.intent)
        // The caller's request code is kept, and with no path extra the activity asks for a camera
        // capture.
        assertEquals(5 to ACTION_IMAGE_CAPTURE, started.requestCode to shadowOf(activity).nextStartedActivityForResult.intent.action)
        shadowOf(activity).receiveResult(Intent(ACTION_IMAGE_CAPTURE), -1, Intent().putExtra("data", image))
        assertTrue(read(shown(activity)).contains("gato"))
    }

    @Test
    fun translatesText() {
        val result = TextTranslator(image, "en", "es").translate("The cat is black.")!!
        assertEquals("El gato es negro." to 0, result.translation to result.code)
        val failed = TextTranslator(image, "en", "fr").translate("The cat is black.")!!
        // French fails: there is no translation, the code is nonzero, and the error names the
        // three-letter pair built from en and fr.
        assertTrue(failed.translation == null && failed.code != 0 && failed.errorMessage!!.contains("eng-fra"))
    }

    @Test
    fun drawsTranslations() {
        // A copy used to show below that drawing leaves the input bitmap unchanged.
        val original = image.copy(image.config, false)
        val text = recognize(image)
        val result = TextTranslator(image, "en", "es").drawTranslations(text, image)
        assertEquals("El gato es negro., Hola Mundo.", read(result))
        assertTrue(image.sameAs(original))
        // Every pixel outside all recognized block boxes must match the input, so drawing stays
        // inside text regions.
        for (x in 0 until 600) for (y in 0 until 260) {
            if (text.textBlocks.none { it.boundingBox.contains(x, y) }) assertEquals(image.getPixel(x, y), result.getPixel(x, y))
        }
        // With the failing French pair, drawing must throw NoTranslationException.
        assertThrows(NoTranslationException::class.java) { TextTranslator(image, "en", "fr").drawTranslations(text, image) }
    }
}
