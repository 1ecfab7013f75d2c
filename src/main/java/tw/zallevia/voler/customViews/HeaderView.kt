/*
 * Top bar built from the control_bar layout. Its label and one optional action icon come from the
 * HeaderView styleable: the share type shows the third icon, the dropdown type shows the second.
 * The three icons pass clicks to listener fields that start null, so a click before a listener is
 * set does nothing. Setting the share or dropdown listener also makes its icon visible.
 */
package tw.zallevia.voler.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import ui.binding.ControlBarBinding
import tw.zallevia.voler.R
import tw.zallevia.voler.enums.HeaderViewButton

class HeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  private val backingBinding: ControlBarBinding?
  private val binding: ControlBarBinding
    get() = backingBinding!!
  private var dropdownListener: ((View) -> Any?)? = null
  private var shareListener: (() -> Any?)? = null
  private var closeListener: (() -> Any?)? = null

  init {
    val inflater = LayoutInflater.from(context)
    val root = inflater.inflate(R.layout.control_bar, this, false)
    addView(root)
    backingBinding = ControlBarBinding.bind(root)
    
    context.theme.obtainStyledAttributes(
      attrs, R.styleable.HeaderView, 0, 0
    ).apply {
      try {
        binding.labelText.text = getString(1) ?: ""
        getBoolean(2, false)
        // Defaults to HeaderViewButton.None's type, which matches neither branch below, so both
        // optional icons keep the visibility the layout gives them.
        val hasActionButton1 = getInteger(
            0,
            HeaderViewButton.None.type
        )
        binding.labelText.text = getString(1) ?: ""

        when {
          hasActionButton1 == HeaderViewButton.Share.type -> {
            binding.thirdIcon.visibility = View.VISIBLE
          }
          hasActionButton1 == HeaderViewButton.Dropdown.type -> {
            binding.secondIcon.visibility = View.VISIBLE
          }
        }
      } finally {
        recycle()
      }
    }

    binding.firstIcon.setOnClickListener { closeListener?.invoke() }
    binding.thirdIcon.setOnClickListener { shareListener?.invoke() }
    // The dropdown listener receives the second icon view itself as its argument.
    binding.secondIcon.setOnClickListener { dropdownListener?.invoke(binding.secondIcon) }
  }

  fun setTitle(title: String) {
    binding.labelText.text = title
  }

  fun setDropdownListener(listener: (View) -> Any?) {
    dropdownListener = listener
    binding.secondIcon.visibility = VISIBLE
  }

  fun setShareListener(listener: () -> Any?) {
    shareListener = listener
    binding.thirdIcon.visibility = VISIBLE
  }

  /** The close (back) icon's listener. */
  fun setOnBackClick(listener: () -> Any?) {
    closeListener = listener
  }
}
