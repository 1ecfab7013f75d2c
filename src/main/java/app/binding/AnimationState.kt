package app.binding

import androidx.compose.ui.geometry.Offset

/** A zoom frame: the scale and the offset it is drawn at (CallbackDispatcher kind 18 applies it to a graphics layer). */
class AnimationState(val scale: Float, val pivot: Offset)
