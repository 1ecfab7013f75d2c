/*
 * A loading overlay inflated from a layout that holds a title, a content frame and a progress bar.
 * Two styled attributes set its initial title and choose a light or dark look. It starts hidden,
 * and callers show or hide it with setLoading.
 */
package tw.zallevia.voler.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import ui.binding.DialogBinding
import tw.zallevia.voler.R

class LoadingSpinnerView : ConstraintLayout {

    private val binding: DialogBinding

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog, this, false)
        addView(root)
        // This cast throws if the inflated layout's root is not a ConstraintLayout.
        val rootLayout = root as ConstraintLayout
        val contentFrame = ViewBindings.findChildViewById<FrameLayout>(root, 2131296863)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296863))
        val titleText = ViewBindings.findChildViewById<TextView>(root, 2131296864)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296864))
        // The progress bar is only checked for presence and is not kept in the binding.
        ViewBindings.findChildViewById<ProgressBar>(root, 2131297050)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297050))
        binding = DialogBinding(rootLayout, contentFrame, titleText)

        // Attributes are read by index, in the declaration order of
        // R.styleable.LoadingSpinnerView: index 0 is the text and index 1 is the boolean.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.LoadingSpinnerView, 0, 0)
        try {
            // Set text from the custom attribute.
            val text = typedArray.getString(0)
            setText(text)

            // The second attribute picks the text color and shows the content frame.
            val isDark = typedArray.getBoolean(1, false)
            // true gives white text and a visible content frame; false or a missing attribute
            // gives dark gray text with the frame gone.
            val newTextColor = if (isDark) {
                R.color.white
            } else {
                R.color.colorDarkGray
            }
            val newTextVisibility = if (isDark) View.VISIBLE else View.GONE

            binding.contentFrame.visibility = newTextVisibility
            binding.titleText.setTextColor(typedArray.resources.getColor(newTextColor, null))
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            typedArray.recycle()
        }
        // The overlay always starts hidden, whatever the attributes say.
        setLoading(false)
    }

    fun setLoading(loading: Boolean) {
        // Toggles the inflated root rather than this view, so this view's own visibility is never
        // changed.
        binding.rootLayout.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setText(text: String?) {
        // A null text leaves the current title and its visibility unchanged; the title becomes
        // visible only when a non-null text is set.
        text?.let {
            binding.titleText.text = it
            binding.titleText.visibility = View.VISIBLE
        }
    }
}
