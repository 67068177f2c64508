/*
 * Stand-in for Compose's pointer input handler: the one gesture the app handles, a horizontal
 * swipe, delivered by PointerHandlerElement once the finger lifts.
 */
package androidx.compose.ui.input.pointer

interface PointerInputEventHandler {
    /** dx: total horizontal travel of the swipe in pixels; positive = finger moved right. */
    fun onSwipe(dx: Float)
}
