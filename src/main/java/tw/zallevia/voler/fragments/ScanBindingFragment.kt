/*
 * Runs a barcode detector over the camera preview shown in a single SurfaceView. onViewCreated
 * does the setup only once the camera permission is held; otherwise it requests the permission and
 * returns. A grant detaches and reattaches the fragment, so onViewCreated runs again on a fresh
 * view. Each pass releases any detector and camera source from an earlier pass, builds new ones,
 * and then attaches CameraSurfaceCallback to the surface and BarcodeDetectionProcessor to the
 * detector, both given this fragment. onDestroy stops and releases whatever was built.
 */
package tw.zallevia.voler.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.BarcodeDetector
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import ui.binding.IntroBinding
import tw.zallevia.voler.R
import app.ui.BarcodeDetectionProcessor
import app.ui.CameraSurfaceCallback

class ScanBindingFragment : Fragment() {
    var binding: IntroBinding? = null
    /**
     * Left unset while the permission is missing, so each use outside setup checks isInitialized
     * first.
     */
    lateinit var cameraSource: CameraSource
    lateinit var barcodeDetector: BarcodeDetector
    var cameraReady = false
    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's camera request.
     */
    val cameraPermissionRequestCode = 1001
    var lastScanValue: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.scan, container, false)
        // A missing SurfaceView throws with the ID's resource name instead of returning a partial
        // binding.
        val surfaceViewCamera = ViewBindings.findChildViewById<SurfaceView>(view, R.id.surfaceView_camera)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.surfaceView_camera))
        val root = view as FrameLayout
        this.binding = IntroBinding(root, surfaceViewCamera, 11)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()

        // onDestroy can run after a pass that stopped at the permission request, when neither
        // object exists.
        if (::cameraSource.isInitialized) {
            cameraSource.stop()
            cameraSource.release()
        }

        if (::barcodeDetector.isInitialized) {
            barcodeDetector.release()
        }
    }

    /**
     * firstOrNull makes an empty grantResults count as not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A grant builds the view again, so the scanner is set up on a new preview surface.
        if (requestCode == cameraPermissionRequestCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // commitNow runs each transaction at once, so the old view is torn down before the new
            // one is built.
            parentFragmentManager.beginTransaction().detach(this).commitNow()
            parentFragmentManager.beginTransaction().attach(this).commitNow()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 請求相機權限
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After requesting permission, setup is skipped for this view. cameraReady stays
            // false, and the detector and camera source are built once the permission is granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
            return
        }

        cameraReady = true
        // A detach and attach recreates the view while the fragment lives on, so objects from the
        // previous pass are released here before being replaced.
        if (::cameraSource.isInitialized) {
            cameraSource.release()
        }
        if (::barcodeDetector.isInitialized) {
            barcodeDetector.release()
        }
        barcodeDetector = BarcodeDetector.Builder(requireContext())
                .setBarcodeFormats(0)
                .build()

        // The source feeds its preview frames to the detector built above, so the detector must
        // exist first.
        cameraSource = CameraSource.Builder(requireContext(), barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build()

        val surfaceViewCamera = this.binding!!.contentView as SurfaceView
        // The callback is added to the holder of the current view's surface, which is a new
        // surface after each recreation.
        surfaceViewCamera.holder.addCallback(CameraSurfaceCallback(this))

        barcodeDetector.setProcessor(BarcodeDetectionProcessor(this))
    }
}
