/*
 * Shows one shared floating button over other apps; tapping it opens the translation screen for
 * the screenshot path stored as the window's tag. The window is built once into
 * BaseApp.floatWindow and reused by later calls. Each call rebinds the click handler, replaces the
 * tag and shows the window again.
 */
package app.overlay

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.animation.BounceInterpolator
import app.photo.overlay.BaseApp
import app.photo.overlay.contract.TapOverlayContract
import app.photo.overlay.util.Analytics
import app.photo.overlay.widget.floatwindow.FloatWindow
import com.photo.translation.R
import com.cylerex.TranslationController

class TapOverlayPresenter(val context: Context) : TapOverlayContract.Callback {
    override fun show(tag: String) {
        // The window is built only when none exists, so the size, position and listeners set below
        // come from the first call and stay in place.
        if (BaseApp.floatWindow == null) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_tap_overlay_view, null)
            BaseApp.floatWindow = FloatWindow
                .with(context)
                .setView(view)
                .setMoveType(FloatWindow.MOVE_SLIDE, 10, 10)
                .setWidth((Analytics.screenWidth(context) * 0.2F).toInt())
                .setHeight((Analytics.screenWidth(context) * 0.2F).toInt())
                .setX((Analytics.screenWidth(context) * 0.8F).toInt())
                .setY((Analytics.screenHeight(context) * 0.3F).toInt())
                .setDesktopShow(true)
                .setMoveStyle(
                    500L, BounceInterpolator()
                )
                .setViewStateListener(BaseApp.defaultListener)
                .setPermissionListener(BaseApp.defaultPermissionListener)
                .build()
        }
        BaseApp.floatWindow?.apply {
            setOnClickListener {
                // The tag is read at click time, so the button opens whichever path the latest
                // show call stored at the tag line below.
                TranslationController.startTranslateFromUri(context, it.tag as String)
                // The window is hidden after launching; a later show call makes it visible again.
                BaseApp.floatWindow?.hide()
                Analytics.track("PT_screen_shot_click")
            }
        }
        BaseApp.floatWindow?.setTag(tag)
        Log.d("applog", "show")
        BaseApp.floatWindow?.show()
    }
}
