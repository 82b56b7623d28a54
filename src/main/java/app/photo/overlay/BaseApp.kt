/*
 * Stores itself as a global context at start and observes the external image collection, passing
 * each changed URI string to show on a new TapOverlayPresenter. The companion keeps a nullable
 * shared FloatWindow and two listeners: one logs show and hide, and one opens the
 * overlay-permission screen for this package.
 */
package app.photo.overlay

import android.app.Application
import android.content.*
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.*
import android.util.Log
import app.overlay.TapOverlayPresenter
import app.photo.overlay.widget.floatwindow.FloatWindow

class BaseApp : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
        val observer = object : ContentObserver(Handler(mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                uri?.let { TapOverlayPresenter(this@BaseApp).show(it.toString()) }
            }
        }
        // Setting descendants to true makes changes to single images under the collection, such as
        // .../media/1, fire as well.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    companion object {
        lateinit var appContext: Context
        var floatWindow: FloatWindow? = null

        val defaultListener = object : FloatWindow.ViewStateListener {
            override fun onShow() { Log.d("applog", "onShow") }
            override fun onHide() { Log.d("applog", "onHide") }
        }

        val defaultPermissionListener = object : FloatWindow.PermissionListener {
            // The new-task flag is needed because appContext is the Application, not an Activity.
            override fun onFail() = appContext.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + appContext.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
