/*
 * Hosts the captcha UI. It inflates one layout holding an ImageCaptchaView and a
 * TurnstileCaptchaView, wraps them in a CaptchaContainerBinding, and exposes both children along
 * with clear and setError, which forward to the image captcha. It registers one
 * CaptchaViewObserver on the shared view model's enabled stream and one on its provider stream
 * with observeForever. Detaching removes both observers and drops the binding. The next attach
 * rebuilds the binding from the child views still in the hierarchy and registers new observers, so
 * binding access works only while the binding is set.
 */
package tw.zallevia.voler.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import bindings.CaptchaContainerBinding
import app.binding.CaptchaViewObserver
import app.book.CaptchaViewModel
import tw.zallevia.voler.R
import androidx.viewbinding.ViewBindings

class CaptchaContainerView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    
    /**
     * Held nullable so onDetachedFromWindow can drop it and onAttachedToWindow set it again; the
     * non-null getter throws while it is null.
     */
    private var backingBinding: CaptchaContainerBinding? = null
    private val binding: CaptchaContainerBinding
        get() = backingBinding!!
    
    /**
     * Obtained through the same getInstance call that ImageCaptchaView uses, so container and
     * child read one view model.
     */
    private val viewModel: CaptchaViewModel = CaptchaViewModel.getInstance()
    
    /**
     * Kept in fields so onDetachedFromWindow can hand the same instances to removeObserver; the
     * enabled observer is built with 0, the provider observer with 1.
     */
    private var enabledObserver: CaptchaViewObserver? = null
    private var providerObserver: CaptchaViewObserver? = null
    
    init {
        // Inflated with attachToRoot false and then added by hand, so the layout root becomes this
        // FrameLayout's child.
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.captcha_container, this, false)
        addView(inflatedView)
        
        // Look up the child views; a missing one aborts construction
        val imageCaptchaView = ViewBindings.findChildViewById<ImageCaptchaView>(inflatedView, R.id.imageCaptchaView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.imageCaptchaView)
            )
        val turnstileCaptchaView =
            ViewBindings.findChildViewById<TurnstileCaptchaView>(inflatedView, R.id.turnstileCaptchaView)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.turnstileCaptchaView)
                )
        backingBinding = CaptchaContainerBinding(imageCaptchaView, turnstileCaptchaView)
        
        // Register observers
        enabledObserver = CaptchaViewObserver(this, 0)
        viewModel.enabled.observeForever(enabledObserver!!)
        
        providerObserver = CaptchaViewObserver(this, 1)
        viewModel.provider.observeForever(providerObserver!!)
    }
    
    val turnstileView: TurnstileCaptchaView
        get() = binding.turnstileCaptchaView
    
    val imageView: ImageCaptchaView
        get() = binding.imageCaptchaView
    
    fun clear() {
        binding.imageCaptchaView.clear()
    }
    
    fun setError(message: String?) {
        binding.imageCaptchaView.setError(message)
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again after a detach: the binding and the observers come back.
        if (backingBinding == null) {
            // findViewById searches the whole subtree, so the children added in init are found
            // again; the !! throws if either is no longer there.
            backingBinding = CaptchaContainerBinding(findViewById<ImageCaptchaView>(R.id.imageCaptchaView)!!, findViewById<TurnstileCaptchaView>(R.id.turnstileCaptchaView)!!)
            enabledObserver = CaptchaViewObserver(this, 0)
            viewModel.enabled.observeForever(enabledObserver!!)
            providerObserver = CaptchaViewObserver(this, 1)
            viewModel.provider.observeForever(providerObserver!!)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregister observers
        enabledObserver?.let { viewModel.enabled.removeObserver(it) }
        providerObserver?.let { viewModel.provider.removeObserver(it) }
        // Clear references
        enabledObserver = null
        providerObserver = null
        // Until the view is attached again, clear, setError, turnstileView and imageView throw
        // through the binding getter.
        backingBinding = null
    }
}
