/*
 * Image captcha form: a text input inside a TextInputLayout, an SvgWebView for the captcha
 * picture, a progress bar and a refresh button, all found in the captcha_image_views layout and
 * held in a CaptchaImageViews binding. A CaptchaTextWatcher is attached to the input and a
 * CaptchaClickListener to the refresh button. Three ImageCaptchaObserver instances watch the
 * shared view model's state, imageCaptcha and error streams through observeForever. Detaching
 * removes those observers and attaching registers the same instances again. The binding is never
 * cleared here, so clear, setError and getInput keep working while the view is detached.
 */
package tw.zallevia.voler.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import ui.binding.CaptchaImageViews
import app.binding.ImageCaptchaObserver
import app.book.CaptchaViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import listeners.CaptchaClickListener
import listeners.CaptchaTextWatcher
import tw.zallevia.voler.R
import androidx.viewbinding.ViewBindings

class ImageCaptchaView(context: Context, attrs: AttributeSet?) : LinearLayout(
  context,
  attrs
) {
  
  /**
   * Held nullable; the non-null getter throws while it is null.
   */
  var backingBinding: CaptchaImageViews? = null
  private val binding: CaptchaImageViews
    get() = backingBinding!!
  private val viewModel: CaptchaViewModel = CaptchaViewModel.getInstance()
  
  /**
   * Built once in init and kept for the view's lifetime, so attach and detach always add and
   * remove the same three instances; 0, 1 and 2 go with state, imageCaptcha and error.
   */
  private var stateObserver: ImageCaptchaObserver? = null
  private var imageCaptchaObserver: ImageCaptchaObserver? = null  
  private var errorObserver: ImageCaptchaObserver? = null
  
  init {
    // attachToRoot false plus addView makes the layout root a direct child of this LinearLayout.
    val inflatedView = LayoutInflater.from(context).inflate(R.layout.captcha_image_views, this, false)
    addView(inflatedView)
    
    // Look up the child views; a missing one aborts construction
    val input = ViewBindings.findChildViewById<TextInputEditText>(inflatedView, R.id.captchaInput)
      ?: throw NullPointerException(
        "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.captchaInput)
      )
    val inputLayout = ViewBindings.findChildViewById<TextInputLayout>(inflatedView, R.id.captchaInputLayout)
      ?: throw NullPointerException(
        "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.captchaInputLayout)
      )
    val svgWebview = ViewBindings.findChildViewById<SvgWebView>(inflatedView, R.id.captchaSvgWebView)
      ?: throw NullPointerException(
        "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.captchaSvgWebView)
      )
    val progressBar = ViewBindings.findChildViewById<ProgressBar>(inflatedView, R.id.progressBar)
      ?: throw NullPointerException(
        "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.progressBar)
      )
    val refreshButton = ViewBindings.findChildViewById<ImageButton>(inflatedView, R.id.refreshButton)
      ?: throw NullPointerException(
        "Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.refreshButton)
      )
    backingBinding = CaptchaImageViews(input, inputLayout, svgWebview, progressBar, refreshButton)
    
    orientation = VERTICAL
    binding.input.addTextChangedListener(CaptchaTextWatcher(this, 1))
    binding.refreshButton.setOnClickListener(CaptchaClickListener(this, 5))
    
    // Register observers
    stateObserver = ImageCaptchaObserver(this, 0)
    viewModel.state.observeForever(stateObserver!!)
    
    imageCaptchaObserver = ImageCaptchaObserver(this, 1)
    viewModel.imageCaptcha.observeForever(imageCaptchaObserver!!)
    
    errorObserver = ImageCaptchaObserver(this, 2)
    viewModel.error.observeForever(errorObserver!!)
  }
  
  fun clear() {
    binding.input.setText("")
  }
  
  fun setError(message: String?) {
    binding.inputLayout.error = message
  }
  
  /**
   * Gives an empty string rather than null when the editable text is null.
   */
  fun getInput(): String = binding.input.text?.toString() ?: ""
  
  override fun onAttachedToWindow() {
    // This runs on every attach, including the first one, after init has already registered these
    // same instances.
    super.onAttachedToWindow()
    // Register observers again after a detach
    stateObserver?.let { viewModel.state.observeForever(it) }
    imageCaptchaObserver?.let { viewModel.imageCaptcha.observeForever(it) }
    errorObserver?.let { viewModel.error.observeForever(it) }
  }
  
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Unregister observers
    stateObserver?.let { viewModel.state.removeObserver(it) }
    imageCaptchaObserver?.let { viewModel.imageCaptcha.removeObserver(it) }
    errorObserver?.let { viewModel.error.removeObserver(it) }
  }
}
