/*
 * Builds a draggable view in its own WindowManager window. The setters fill one shared
 * LayoutParams, build must run once afterwards to install touch handling, and show adds the view
 * on first use. When slide margins are set, releasing a drag animates x to the nearer screen edge.
 */
package app.photo.overlay.widget.floatwindow

import android.animation.*
import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.*
import android.view.WindowManager.LayoutParams
import app.photo.overlay.util.Analytics

class FloatWindow private constructor(private val context: Context) {
    private val windowManager = context.getSystemService(WindowManager::class.java)
    /**
     * Size stays 0 by 0 unless setWidth and setHeight are called.
     */
    private val params = LayoutParams(0, 0, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
    private val slider = ValueAnimator()
    private lateinit var view: View
    private var slideMargins: IntArray? = null
    /**
     * show and hide call these listeners without checks, so each must be set before its first use.
     */
    private lateinit var viewStateListener: ViewStateListener
    private lateinit var permissionListener: PermissionListener

    fun setView(view: View) = apply { this.view = view }
    fun setWidth(width: Int) = apply { params.width = width }
    fun setHeight(height: Int) = apply { params.height = height }
    fun setX(x: Int) = apply { params.x = x }
    fun setY(y: Int) = apply { params.y = y }
    fun setDesktopShow(show: Boolean) = apply { if (show) params.type = LayoutParams.TYPE_APPLICATION_OVERLAY }
    /**
     * Any type other than MOVE_SLIDE leaves the margins null, so a released drag stays where it
     * is.
     */
    fun setMoveType(type: Int, left: Int, right: Int) = apply { if (type == MOVE_SLIDE) slideMargins = intArrayOf(left, right) }
    fun setMoveStyle(duration: Long, interpolator: TimeInterpolator) = apply { slider.duration = duration; slider.interpolator = interpolator }
    fun setViewStateListener(listener: ViewStateListener) = apply { viewStateListener = listener }
    fun setPermissionListener(listener: PermissionListener) = apply { permissionListener = listener }

    fun build() = apply {
        params.gravity = Gravity.TOP or Gravity.START
        slider.addUpdateListener { move(it.animatedValue as Int, params.y) }
        var start = intArrayOf()
        view.setOnTouchListener { v, e ->
            val x = e.rawX.toInt()
            val y = e.rawY.toInt()
            when (e.action) {
                MotionEvent.ACTION_DOWN -> start = intArrayOf(params.x, params.y, x, y)
                // Example: with the window at (100, 50), a touch down at (300, 400) and a move to
                // (320, 390), the window goes to (120, 40).
                MotionEvent.ACTION_MOVE -> move(start[0] + x - start[2], start[1] + y - start[3])
                // Only a release on exactly the same pixel is a click; a drift of one pixel counts
                // as a drag.
                MotionEvent.ACTION_UP -> if (x == start[2] && y == start[3]) v.performClick() else slideMargins?.let(::slide)
            }
            true
        }
    }

    private fun move(x: Int, y: Int) {
        params.x = x
        params.y = y
        windowManager.updateViewLayout(view, params)
    }

    private fun slide(margins: IntArray) {
        val screenWidth = Analytics.screenWidth(context)
        // Compares the window centre with the screen centre. A screen width of 1080 and a window
        // 200 wide at x 500 give 600 > 540, so x animates to 1080 - 200 - margins[1].
        val right = params.x + params.width / 2 > screenWidth / 2
        slider.setIntValues(params.x, if (right) screenWidth - params.width - margins[1] else margins[0])
        slider.start()
    }

    fun setOnClickListener(listener: View.OnClickListener) = view.setOnClickListener(listener)

    fun setTag(tag: Any) = view.setTag(tag)

    fun show() {
        if (!Settings.canDrawOverlays(context)) return permissionListener.onFail()
        // The parent check keeps repeated show calls from adding the view twice, since hide only
        // sets GONE.
        if (view.parent == null) windowManager.addView(view, params)
        view.visibility = View.VISIBLE
        viewStateListener.onShow()
    }

    fun hide() {
        view.visibility = View.GONE
        viewStateListener.onHide()
    }

    interface ViewStateListener {
        fun onShow()
        fun onHide()
    }

    interface PermissionListener {
        fun onFail()
    }

    companion object {
        const val MOVE_SLIDE = 3

        fun with(context: Context) = FloatWindow(context)
    }
}
