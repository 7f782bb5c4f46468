/*
 * Shows a full-screen camera that reads phone numbers only. Subclasses place their own views on
 * top with addViewBinding and receive each number through onTelResult. onCreateView makes the
 * CameraView the root, and onInitView configures the ZManager and opens the camera once camera
 * permission is granted.
 */
package app.base

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixvoro.android.zview.camera.CameraView
import com.ixvoro.android.zview.decoder.telfinder.TelFinderDecoder
import com.ixvoro.android.zview.decoder.yolotel.YolotelDecoder
import com.ixvoro.android.zview.manager.ZManager
import androidx.viewbinding.ViewBinding

open class TelScanFragment : BaseDialogFragment() {
    private val scanManager = ZManager()

    lateinit var cameraView: CameraView

    override fun onInitView() {
        super.onInitView()
        // 4352: phone numbers only
        scanManager.setMode(4352)
        scanManager.addTelDecoder(TelFinderDecoder.createDefault(requireContext()))
        scanManager.addTelDecoder(YolotelDecoder.createDefault(requireContext()))
        scanManager.setDisplayLocationEnabled(false)
        scanManager.setConsumeImageEnabled(true)
        // Each decoded number and its bitmap are passed on, then decoding restarts. The image
        // source is released in finally, even if onTelResult throws. Results that arrive while the
        // fragment is not started are dropped without restarting decoding.
        scanManager.setOnDecodeListener { result: ZManager.Result ->
            if (!isStarted) return@setOnDecodeListener
            val telResult = result.telResult
            if (telResult == null) return@setOnDecodeListener
            try {
                if (telResult.isDecoded) {
                    val telBitmap = getKitInstance().runSync { telResult.contentBitmap }
                    onTelResult(TelResult(telResult.content, telBitmap))
                }
                scanManager.startDecode()
            } finally {
                telResult.releaseImageSource()
            }
        }
        requestPermissionsWithMessage(arrayOf(Manifest.permission.CAMERA), "扫描手机号码需要相机权限") { granted ->
            if (granted) {
                cameraView.openCamera(viewLifecycleOwner)
                scanManager.bindCameraView(cameraView)
                scanManager.startDecode()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        cameraView = CameraView(inflater.context)
        cameraView.id = View.generateViewId()
        // -1 is MATCH_PARENT for both dimensions.
        cameraView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        return cameraView
    }

    /**
     * cameraView exists only after onCreateView has run.
     */
    protected fun addViewBinding(viewBinding: ViewBinding) {
        cameraView.addView(viewBinding.root)
    }

    protected open fun onTelResult(result: TelResult) {}

    class TelResult(val telContent: String?, var telBitmap: Bitmap?)
}
