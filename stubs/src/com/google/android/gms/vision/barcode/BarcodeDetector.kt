// Stand-in for Play services Vision's BarcodeDetector (play-services-vision), whose decoder is a
// native module that Play services loads on a device and that is not here. It takes the place of the
// package's class of the same name: it reads the QR codes in a camera frame with ZXing and reports
// each as a Barcode carrying its text, as the native detector does.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class BarcodeDetector private constructor() : Detector<Barcode>() {

    class Builder(context: Context) {
        fun setBarcodeFormats(formats: Int) = this
        fun build() = BarcodeDetector()
    }

    override fun detect(frame: Frame): SparseArray<Barcode> {
        val found = SparseArray<Barcode>()
        val bitmap = frame.bitmap ?: return found
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: Exception) {
            return found
        }
        found.put(0, Barcode().apply { rawValue = text; displayValue = text; format = Barcode.QR_CODE })
        return found
    }

    override fun isOperational() = true
}
