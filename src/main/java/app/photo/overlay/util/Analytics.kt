/*
 * Gives screen width and height in pixels from a context's display metrics, and logs event names.
 */
package app.photo.overlay.util

import android.content.Context
import android.util.Log

object Analytics {
    fun screenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context) = context.resources.displayMetrics.heightPixels

    // Stand-in for an analytics service.
    fun track(event: String) = Log.d("analytics", event)
}
