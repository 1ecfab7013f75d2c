/*
 * Receives barcode detections from the vision detector, stores the raw value of a lone barcode on
 * the scan fragment and starts InstantBindingLauncher. The fragment's cameraReady flag gates the
 * launch: it is cleared before launching, so later frames start nothing more until it is set to
 * true again.
 */
package app.ui

import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.fragments.ScanBindingFragment

class BarcodeDetectionProcessor(
    val fragment: ScanBindingFragment,
) : Detector.Processor<Barcode> {

    override fun release() {
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val detectedItems: SparseArray<Barcode> = detections.detectedItems
        // Frames with zero or several barcodes are ignored, so ambiguous frames never overwrite
        // lastScanValue.
        if (detectedItems.size() == 1) {
            val barcode = detectedItems.valueAt(0)
            val scanFragment = fragment
            // lastScanValue is updated on every single-barcode frame, even while cameraReady is
            // false.
            scanFragment.lastScanValue = barcode.rawValue
            if (scanFragment.cameraReady) {
                scanFragment.cameraReady = false
                GlobalScope.launch { InstantBindingLauncher(scanFragment)() }
            }
        }
    }
}
