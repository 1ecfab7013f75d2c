/*
 * Draws a circular progress ring: a faint full circle as the track and an arc from the top whose
 * sweep is progress's share of the min..max range. Each setter stores its value and invalidates.
 * Stroke width and color also write into the two Paints and request layout. onMeasure forces a
 * square and insets the arc rectangle by half the stroke so the stroke stays inside the view.
 */
package tw.zallevia.voler.customViews

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.roundToInt
import tw.zallevia.voler.R

/**
 * Circle progress bar
 */
class CircleProgressBarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  private val startAngle = -90
  var max = 100
    set(value) {
      field = value
      invalidate()
    }

  var min: Int = 0
    set(value) {
      field = value
      invalidate()
    }

  var progress = 0
    set(value) {
      field = value
      invalidate()
    }

  var strokeWidth = 4f
    set(value) {
      field = value
      backgroundPaint.strokeWidth = value
      progressPaint.strokeWidth = value
      invalidate()
      requestLayout()
    }

  /**
   * Also derives the track color: same RGB, alpha times 0.3 rounded, so an alpha of 255 becomes
   * 77.
   */
  var color: Int = Color.DKGRAY
    set(value) {
      field = value
      // Calculate backgroundColor
      backgroundPaint.color = Color.argb(
        (0.3f * Color.alpha(value)).roundToInt(),
        Color.red(value),
        Color.green(value),
        Color.blue(value)
      )
      progressPaint.color = value
      invalidate()
      requestLayout()
    }

  /**
   * These paints must exist before the init block, whose assignments run the strokeWidth and color
   * setters that write into them.
   */
  private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
  }
  private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
  }
  private var arcRect = RectF()

  init {
    context.theme.obtainStyledAttributes(
      attrs, R.styleable.CircleProgressBar, 0, 0
    ).apply {
      try {
        // Reads by styleable index, falling back to the current values; each assignment goes
        // through its setter.
        strokeWidth = getDimension(3, strokeWidth)
        progress = getInt(2, progress)
        color = getInt(4, color)
        min = getInt(1, min)
        max = getInt(0, max)
      } finally {
        recycle()
      }
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    canvas.drawOval(arcRect, backgroundPaint)
    // Integer math truncates: progress 25, min 0, max 100 gives 360*25/100 = 90 degrees, a quarter
    // ring clockwise from the top.
    val angle = 360 * (progress - min) / (max - min)
    canvas.drawArc(arcRect, startAngle.toFloat(), angle.toFloat(), false, progressPaint)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
    val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
    val min = Math.min(width, height)
    setMeasuredDimension(min, min)
    // For a 200px square with stroke 4, the rectangle spans 2 to 198 on both axes.
    arcRect.set(0f + strokeWidth / 2, 0f + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2)
  }

  fun setProgressWithAnimation(progress: Int) {
    // Animates from the current value through the progress setter, looked up by property name,
    // over 1000 ms with deceleration.
    val animator = ObjectAnimator.ofInt(this, "progress", progress)
    animator.duration = 1000
    animator.interpolator = DecelerateInterpolator()
    animator.start()
  }
}
