/*
 * Provides entry points into CameraActivity: a fresh capture started for a result, or translation
 * of an existing screenshot whose path is passed as an intent extra.
 */
package com.cylerex

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import app.photo.overlay.util.Analytics
import com.cylerex.translation.activity.CameraActivity

@Keep
object TranslationController {

    /**
     * This is the extra key under which the screenshot path is put.
     */
    const val SCREENSHOT_PATH = "screenshot_path"

    @JvmOverloads
    @JvmStatic
    fun startCameraCollection(context: Activity, requestCode: Int = 0) {
        // JvmOverloads gives Java callers a one-argument form that uses request code 0.
        context.startActivityForResult(Intent(context, CameraActivity::class.java), requestCode)
        Analytics.track("PT_enter")
    }

    @JvmStatic
    fun startTranslateFromUri(context: Context, screenShotPath: String) {
        val intent = Intent(context, CameraActivity::class.java).apply {
            putExtra(SCREENSHOT_PATH, screenShotPath)
            // NEW_TASK lets non-Activity contexts, such as the overlay's, start the activity.
            // Assigning it replaces any other flags.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }
}
