package app.newsbody

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Shifts text up by [shift] pixels (a negative value shifts it down).
 */
internal class BaselineShiftSpan(val shift: Int) : MetricAffectingSpan() {
  override fun updateDrawState(textPaint: TextPaint) {
    // Applying the shift in both draw and measure keeps layout height consistent. -= adds to
    // shifts from other spans rather than replacing them.
    textPaint.baselineShift -= shift
  }

  override fun updateMeasureState(textPaint: TextPaint) {
    textPaint.baselineShift -= shift
  }
}
