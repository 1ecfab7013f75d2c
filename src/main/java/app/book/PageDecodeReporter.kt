/*
 * Reports PDF page decoding events to Crashlytics and logcat for one page of a viewer's book. The
 * constructor used fixes the mode. (viewModel, pageNumber) handles a DownsampleReport for an
 * oversized page, and (pageNumber, viewModel) handles a Throwable from a failed decode, recording
 * it as a non-fatal exception. Because the object is itself a function, it can be passed wherever
 * an (Any?) -> Any callback is expected.
 */
package app.book

import android.util.Log
import app.image.DownsampleReport
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class PageDecodeReporter private constructor(
    private val mode: Int,
    private val pageNumber: Int,
    private val viewModel: PdfViewerViewModel
) : (Any?) -> Any {

    constructor(viewModel: PdfViewerViewModel, pageNumber: Int) : this(0, pageNumber, viewModel)
    constructor(pageNumber: Int, viewModel: PdfViewerViewModel) : this(1, pageNumber, viewModel)

    override fun invoke(arg: Any?): Any {
        when (mode) {
            0 -> {
                // The argument must match the mode, or this cast throws ClassCastException.
                val report = arg as DownsampleReport
                FirebaseCrashlytics.getInstance().run {
                    log("PDF page too large, applying downsampling")
                    setCustomKey("book_id", viewModel.bookId)
                    setCustomKey("page_number", pageNumber)
                    setCustomKey("original_width", report.width)
                    setCustomKey("original_height", report.height)
                    setCustomKey("estimated_size_bytes", report.estimatedBytes)
                    setCustomKey("sample_size", report.sampleSize)
                }
                val estimatedBytes = report.estimatedBytes
                Log.w(
                    "PdfViewerViewModel",
                    "Large PDF page detected (${estimatedBytes / 1024 / 1024}MB), downsampling with factor ${report.sampleSize}"
                )
            }

            else -> {
                val throwable = arg as Throwable
                FirebaseCrashlytics.getInstance().run {
                    log("Error while decoding PDF page")
                    setCustomKey("book_id", viewModel.bookId)
                    setCustomKey("page_number", pageNumber)
                    recordException(throwable)
                }
                Log.e("PdfViewerViewModel", "Error decoding page $pageNumber", throwable)
            }
        }
        return Unit
    }
}
