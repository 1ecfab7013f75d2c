/*
 * Image view with pinch zoom, panning, a double-tap toggle and horizontal swipe detection. Each
 * event reaching onTouchEvent first goes to the ScaleGestureDetector, whose onScale callback keeps
 * scale between 1 and 4. The event then moves translateX/Y, by one finger's drag or by the drift
 * of the pinch focus. onDraw applies that translation, then scales around the live focus or the
 * stored pivot. On lift, a horizontal move over 100 px calls swipeAction; otherwise an
 * ActionRunnable is posted after the double-tap timeout.
 */
package tw.zallevia.voler.customViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.dispatch.ActionRunnable
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min



@SuppressLint("AppCompatCustomView")
class ImageZoomView(
  context: Context,
  attrs: AttributeSet?
) : ImageView(
  context,
  attrs
), ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
  /**
   * 104,857,600 bytes; a 6000x5000 bitmap at 4 bytes per pixel is 120,000,000 bytes and is not
   * drawn.
   */
  private val maxBitmapBytes = 100 * 1024 * 1024 // 100MB max bitmap size
  var scale = 1f
  private var translateX = 0f
  private var translateY = 0f
  /**
   * Together with lastX, the origin of the next pan delta and of the swipe distance measured on
   * lift.
   */
  private var lastY = 0f

  // Pinch zoom
  private var pivotX = 0f
  private var pivotY = 0f
  /**
   * Id, not index, of the finger driving the pan; set back to -1 after up, cancel or a failed
   * read.
   */
  private var activePointerId = INVALID_POINTER_ID

  // Double tap
  private var lastX = 0f
  /**
   * Incremented on every up and set back to 0 by a swipe.
   */
  var tapCount = 0
  /**
   * Set when a second finger goes down and, within this class, cleared only by a swipe; while
   * true, handleDoubleTap resets instead of zooming in.
   */
  var multiTouch = false
  var panned = false

  private val scaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, this)
  var doubleTapListener: ((MotionEvent) -> Boolean)? = null
  /**
   * Gets -1 when the finger ended left of lastX, and 1 otherwise.
   */
  var swipeAction: ((Any?) -> Any?)? = null

  /**
   * Reset scale and offsets of zoomable ImageView.
   */
  fun resetZoom() {
    scale = 1f
    translateX = 0f
    translateY = 0f
    lastX = 0f
    lastY = 0f
    pivotX = 0f
    pivotY = 0f
  }

  /**
   * Double tap: at rest it zooms to 4x around the detector's focus, zoomed it goes back to 1x.
   */
  fun handleDoubleTap() {
    if (scale == 1f && !multiTouch) {
      scale = 4f
      pivotX = scaleDetector.focusX
      pivotY = scaleDetector.focusY
    } else {
      resetZoom()
    }
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    val drawable = drawable
    
    // Skip drawing bitmaps above the size limit
    if (drawable is BitmapDrawable) {
      val bitmap = drawable.bitmap
      if (bitmap != null && !bitmap.isRecycled) {
        val bitmapSize: Long = bitmap.byteCount.toLong()
        if (bitmapSize > maxBitmapBytes) {
          FirebaseCrashlytics.getInstance().apply {
            log("ImageZoomView: Bitmap too large to draw")
            setCustomKey("bitmap_size_bytes", bitmapSize)
            setCustomKey("bitmap_width", bitmap.width)
            setCustomKey("bitmap_height", bitmap.height)
            setCustomKey("scale_factor", scale)
            recordException(IllegalStateException("Bitmap size (${bitmapSize} bytes) exceeds maximum (${maxBitmapBytes} bytes)"))
          }
          return
        }
      }
    }
    
    try {
      // Translation comes before scaling, so the offsets are screen pixels and are not multiplied
      // by scale.
      canvas.save()
      canvas.translate(translateX, translateY)
      val gestureDetector = scaleDetector
      if (gestureDetector.isInProgress) {
        canvas.scale(scale, scale, gestureDetector.focusX, gestureDetector.focusY)
      } else {
        canvas.scale(scale, scale, pivotX, pivotY)
      }
      super.onDraw(canvas)
      canvas.restore()
    } catch (e: RuntimeException) {
      FirebaseCrashlytics.getInstance().apply {
        log("ImageZoomView: Canvas drawing error")
        setCustomKey("scale_factor", scale)
        setCustomKey("error_message", e.message ?: "Unknown error")
        recordException(e)
      }
      // Reset zoom on error
      resetZoom()
      invalidate()
    }
  }

  // Scale gesture detector
  override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
    // At scale 3, a factor of 1.5 gives 4.5, stored as 4; at scale 1.2, a factor of 0.5 gives 0.6,
    // stored as 1.
    scale = max(1f, min(scale * scaleGestureDetector.scaleFactor, 4f))
    invalidate()

    return true
  }

  override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
    return true
  }

  override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
    // Zooming fully out also clears the translation and pivot, so the image returns to its
    // unshifted place.
    if (scale == 1f) {
      resetZoom()
    }
  }

  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    // At scale 1 a down is consumed without forwarding and the other actions go to v's
    // onTouchEvent, giving true if v is null; when zoomed, every event is consumed here.
    if (scale == 1f) {
      when (event?.action) {
        MotionEvent.ACTION_DOWN -> { // The first pointer goes down
          return true
        }

        MotionEvent.ACTION_MOVE -> {
          return v?.onTouchEvent(event) ?: true
        }

        MotionEvent.ACTION_CANCEL,
        MotionEvent.ACTION_UP -> {
          return v?.onTouchEvent(event) ?: true
        }

        else -> return v?.onTouchEvent(event) ?: true
      }
    }
    return true
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // Capture scale gesture detector
    val gestureDetector: ScaleGestureDetector = scaleDetector
    // Feeding the detector first keeps isInProgress and focusX/Y current for the checks below.
    gestureDetector.onTouchEvent(ev)
    
    return when (ev.action and MotionEvent.ACTION_MASK) {
      MotionEvent.ACTION_DOWN -> {
        if (!gestureDetector.isInProgress) {
          val x: Float = ev.x
          val y: Float = ev.y
          lastX = x
          lastY = y
          activePointerId = ev.getPointerId(0)
        }
        true
      }

      MotionEvent.ACTION_MOVE -> {
        // Only move image where there is more to see
        if (scale > 1f) {
          // Move gesturetarget
          if (!gestureDetector.isInProgress) {
            val activePointerIndex: Int = ev.findPointerIndex(activePointerId)
            // findPointerIndex gives -1 once the tracked finger is gone, and the pan is skipped
            // for that event.
            if (activePointerIndex != INVALID_POINTER_ID && activePointerIndex >= 0) {
              try {
                val x = ev.getX(activePointerIndex)
                val y = ev.getY(activePointerIndex)
                val dx = x - lastX
                val dy = y - lastY
                translateX += dx
                translateY += dy
                invalidate()
                lastX = x
                lastY = y
              } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().apply {
                  setCustomKey("error_type", "image_zoom_invalid_pointer")
                  setCustomKey("pointer_index", activePointerIndex)
                  setCustomKey("active_pointer_id", activePointerId)
                  setCustomKey("pointer_count", ev.pointerCount)
                  log("ImageZoomView: Invalid pointer index in ACTION_MOVE - ${e.message}")
                  recordException(e)
                }
                activePointerId = INVALID_POINTER_ID
              }
            }
          } else {
            // Multi-finger pinch zoom
            val x = gestureDetector.focusX
            val y = gestureDetector.focusY
            // Moving both fingers together shifts the focus, and that shift is added to the
            // translation just like a drag.
            val dx = x - pivotX
            val dy = y - pivotY
            translateX += dx
            translateY += dy
            invalidate()
            pivotX = x
            pivotY = y
          }
          panned = true
        }
        true
      }

      MotionEvent.ACTION_CANCEL -> {
        activePointerId = INVALID_POINTER_ID
        true
      }

      MotionEvent.ACTION_UP -> {
        tapCount++
        activePointerId = INVALID_POINTER_ID
        // A lift that is not a swipe posts ActionRunnable(7, this, ev) on the main looper after
        // the system double-tap timeout.
        if (isSwipe(ev)) {
          // Registered as a swipe gesture
          tapCount = 0
          multiTouch = false
          val action = swipeAction
          if (action != null) {
            // With lastX 300 and a lift at x 150, the distance is 150 > 100, so it is a swipe, and
            // 300 - 150 > 0 sends -1.
            if (lastX - ev.x > 0) {
              action.invoke(-1)
            } else {
              action.invoke(1)
            }
          }
          true
        } else {
          // Not a swipe gesture
          // Handle double tap
          Handler(Looper.getMainLooper()).postDelayed(
            ActionRunnable(7, this, ev),
            ViewConfiguration.getDoubleTapTimeout().toLong()
          )
          true
        }
      }

      MotionEvent.ACTION_POINTER_UP -> {
        // The upper action bits hold the lifting finger's index: an action of 0x0106 is a
        // pointer-up for index 1.
        val pointerIndex: Int = ((ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK)
            shr MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val pointerId: Int = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
          // If the tracked finger lifts, tracking moves to the other index and lastX/Y jump to it,
          // so the next move does not add the gap between the fingers to the translation.
          val newPointerIndex = if (pointerIndex == 0) 1 else 0
          lastX = ev.getX(newPointerIndex)
          lastY = ev.getY(newPointerIndex)
          activePointerId = ev.getPointerId(newPointerIndex)
        } else {
          // Another finger lifted and the indices may shift, so the tracked finger's position is
          // read again by its id.
          val tempPointerIndex: Int = ev.findPointerIndex(activePointerId)
          if (tempPointerIndex >= 0) {
            lastX = ev.getX(tempPointerIndex)
            lastY = ev.getY(tempPointerIndex)
          }
        }
        true
      }

      MotionEvent.ACTION_POINTER_DOWN -> {
        // Set pivot
        val x = scaleDetector.focusX
        val y = scaleDetector.focusY
        pivotX = x
        pivotY = y
        multiTouch = true
        true
      }

      else -> {
        true
      }
    }
  }

  /**
   * A horizontal movement of more than 100 pixels counts as a swipe.
   */
  private fun isSwipe(ev: MotionEvent): Boolean {
    val xDiff = abs(lastX - ev.x)
    return xDiff > 100f
  }

  companion object {
    const val INVALID_POINTER_ID: Int = -1
  }
}
