// Stand-in for the device camera behind Play services Vision's CameraSource (play-services-vision),
// which needs a camera that is not here. It takes the place of the package's class of the same name
// and keeps the calls the scan screen makes. While started it films what is held up to it
// (CameraSource.view, a text shown as a QR code), one frame after another, and hands each frame to
// its detector, as the camera's frame thread does: the detector decodes it and passes what it finds
// to the app's processor.
package com.google.android.gms.vision

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceHolder
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

class CameraSource private constructor(private val detector: Detector<*>) {
    @Volatile private var running = false
    private var thread: Thread? = null

    class Builder(context: Context, private val detector: Detector<*>) {
        fun setRequestedPreviewSize(width: Int, height: Int) = this
        fun setAutoFocusEnabled(enabled: Boolean) = this
        fun build() = CameraSource(detector)
    }

    fun start(holder: SurfaceHolder): CameraSource {
        if (running) return this
        running = true
        thread = Thread {
            while (running) {
                view?.let { detector.receiveFrame(Frame.Builder().setBitmap(film(it)).build()) }
                Thread.sleep(100)
            }
        }.apply { isDaemon = true; start() }
        return this
    }

    fun stop() {
        running = false
    }

    fun release() = stop()

    companion object {
        /** What is held up to the camera: a text it sees as a QR code, or nothing. */
        @Volatile @JvmStatic var view: String? = null

        private fun film(text: String): Bitmap {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
            val pixels = IntArray(matrix.width * matrix.height) { i ->
                if (matrix.get(i % matrix.width, i / matrix.width)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
            }
            return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        }
    }
}
