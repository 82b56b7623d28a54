/*
 * Declares one callback that receives a string tag to show.
 */
package app.photo.overlay.contract

interface TapOverlayContract {
    interface Callback {
        fun show(tag: String)
    }
}
