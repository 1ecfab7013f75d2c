/*
 * A button-like view that wraps a single TextView. Its label and optional filled blue style come
 * from XML attributes, and taps on the text are forwarded to a Kotlin lambda set through
 * setOnClickListener.
 */
package tw.zallevia.voler.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import ui.binding.TextViewBinding
import tw.zallevia.voler.R

class RegularButtonView : ConstraintLayout {

    private val binding: TextViewBinding
    /**
     * Null until setOnClickListener is called; taps before then do nothing.
     */
    private var clickListener: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val root = LayoutInflater.from(context).inflate(R.layout.regular_button, this, false)
        addView(root)
        val textView = ViewBindings.findChildViewById<TextView>(root, 2131297065)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297065))
        binding = TextViewBinding(textView)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.RegularButtonView, 0, 0)
        try {
            // Index 0 is the filled flag and index 1 is the label. Filled means a blue rounded
            // background with white text; otherwise the layout's own styling stays.
            val isFilled = typedArray.getBoolean(0, false)
            binding.textView.text = typedArray.getString(1)
            if (isFilled) {
                binding.textView.background = binding.textView.resources.getDrawable(R.drawable.blue_round_button_background, null)
                binding.textView.setTextColor(binding.textView.resources.getColor(R.color.white, null))
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle()
        }
        
        // Attached once, and the field is read at tap time, so a later setOnClickListener call
        // takes effect without re-registering and replaces any earlier lambda.
        binding.textView.setOnClickListener {
            clickListener?.invoke()
        }
    }

    /**
     * Overloads the framework's listener setter with a lambda version; only taps on the inner text
     * view reach it.
     */
    fun setOnClickListener(listener: () -> Unit) {
        this.clickListener = listener
    }
    
    fun setText(text: String) {
        binding.textView.text = text
    }
}
