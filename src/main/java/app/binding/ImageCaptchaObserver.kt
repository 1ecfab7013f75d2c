/*
 * Feeds observed values into an ImageCaptchaView, with the constructor's kind deciding how each
 * value is cast and used. A captcha state toggles the loading indicator and the refresh button,
 * and SVG bytes are base64-embedded in a small HTML page shown by the view's WebView. An error
 * string is shown on the input layout. Every branch does nothing when the view's backingBinding is
 * null.
 */
package app.binding

import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import tw.zallevia.voler.customViews.ImageCaptchaView
import tw.zallevia.voler.enums.CaptchaState

/**
 * Observer for an [ImageCaptchaView]. [kind] 0 handles the captcha state,
 * 1 the SVG image bytes and any other value the error text.
 */
class ImageCaptchaObserver(
    private val view: ImageCaptchaView,
    private val kind: Int,
) : Observer<Any?> {

    /**
     * The value is cast to the type the kind expects, so a mismatched value throws
     * ClassCastException.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as CaptchaState
                val b = view.backingBinding ?: return
                // Branches follow the enum's ordinal, not its names: only ordinal 1 shows the
                // indicator and disables refresh, and every other ordinal hides it and enables
                // refresh, so reordering CaptchaState changes behaviour.
                when (state.ordinal) {
                    1 -> {
                        b.loadingIndicator.visibility = View.VISIBLE
                        b.refreshButton.isEnabled = false
                    }
                    2, 3 -> {
                        b.loadingIndicator.visibility = View.GONE
                        b.refreshButton.isEnabled = true
                    }
                    4 -> {
                        b.loadingIndicator.visibility = View.GONE
                        b.refreshButton.isEnabled = true
                    }
                    else -> {
                        b.loadingIndicator.visibility = View.GONE
                        b.refreshButton.isEnabled = true
                    }
                }
            }
            1 -> {
                val svgBytes = value as ByteArray?
                val b = view.backingBinding ?: return
                // Null or empty bytes load a blank page, which clears any previously shown captcha
                // instead of leaving it visible.
                if (svgBytes == null || svgBytes.isEmpty()) {
                    b.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
                    return
                }

                // NO_WRAP keeps the base64 text on one line, so newlines cannot break the data
                // URI; for example, 3 bytes become 4 characters.
                val base64 = Base64.encodeToString(svgBytes, Base64.NO_WRAP)
                // The page centres the image and scales it to fit the WebView on a transparent
                // background, with zoom disabled by the viewport tag.
                val html = """
			<!DOCTYPE html>
			<html>
			<head>
				<meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
				<style>
					* {
						margin: 0;
						padding: 0;
						box-sizing: border-box;
					}
					html, body {
						width: 100%;
						height: 100%;
						display: flex;
						justify-content: center;
						align-items: center;
						background: transparent;
					}
					img {
						max-width: 100%;
						max-height: 100%;
						object-fit: contain;
					}
				</style>
			</head>
			<body>
				<img src="data:image/svg+xml;base64,$base64" alt="captcha" />
			</body>
			</html>
		""".trimIndent()

                // No base URL is needed because the image is inline in a data URI.
                b.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
            else -> {
                val error = value as String?
                val b = view.backingBinding ?: return
                // An empty string is treated like null and clears the error.
                if (!error.isNullOrEmpty()) {
                    b.inputLayout.error = error
                } else {
                    b.inputLayout.error = null
                }
            }
        }
    }
}
