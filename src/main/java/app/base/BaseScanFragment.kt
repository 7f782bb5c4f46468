/*
 * Collects a scanned code from one of several sources and passes each to onScanResult for
 * subclasses to handle: the camera through a ZManager decoder pipeline, a Bluetooth scanner
 * through BluetoothController's live result, a device scanner through ScanManager, or text typed
 * into the input field. onInitView chooses the path. Without a device scanner it sets up the
 * camera. With one, loadDeviceInfo checks whether the device is bound and then uses either device
 * mode or the camera. deviceBound and deviceConnected are shared state read by canStartCamera, and
 * Bluetooth connection changes and the camera and input toggles start or stop the preview.
 * onDestroy releases the decoder manager.
 */
package app.base

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ixvoro.android.zview.camera.TorchState
import androidx.lifecycle.MutableLiveData
import com.ixvoro.android.zview.decoder.telfinder.TelFinderDecoder
import com.ixvoro.android.zview.decoder.yolotel.YolotelDecoder
import com.ixvoro.android.zview.manager.ZManager
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.bluetooth.BluetoothController
import app.bluetooth.BlockState
import app.binding.CaptureBinding
import app.ext.toNonNullString
import app.scan2.ValidationCache
import prirobex.PrirobexDecoder
import scanner.ScanManager

/**
 * Subclasses get the base_scan layout and override onScanResult, and can add their own input view
 * with inflateInputLayout.
 */
abstract class BaseScanFragment : BaseDialogFragment(), View.OnClickListener {
    /**
     * Bound in onInitView from the fragment's root view. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseScanBinding: CaptureBinding

    /**
     * One decoder manager per fragment instance. It is configured in onInitView and released in
     * onDestroy.
     */
    private val scanManager = ZManager()
    /**
     * Set only by loadDeviceInfo from the validation result. While it is false, canStartCamera
     * allows the camera even when a device scanner is available.
     */
    private var deviceBound = false
    /**
     * Last known Bluetooth scanner connection. The observer compares it with the current state, so
     * the camera is only toggled on a change.
     */
    private var deviceConnected = false

    /**
     * The flashlight item toggles the torch and the Bluetooth item opens the controller's page.
     * Any other item defers to the superclass and returns its result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.action_scan_flashlight -> toggleFlashlight(item)
            R.id.action_scan_bluetooth ->BluetoothController.getInstance().openPage(activity)
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onInitView() {
        super.onInitView()
        // requireView() throws if the view has not been created, so onInitView must run after view
        // creation.
        baseScanBinding = CaptureBinding.bind(requireView())
        setHasOptionsMenu(true)

        // Keeps the screen on and routes the volume keys to the music stream while the screen is
        // shown.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity?.volumeControlStream = AudioManager.STREAM_MUSIC

        scanManager.setEventName("Scan")
        // 17: barcode only
        scanManager.setMode(17)
        // All decoders are registered up front. The mode set here, or later by setModeBarcode or
        // setModeTelephone, decides which result fields the listener in setupCameraScanner reads.
        scanManager.addBarDecoder(PrirobexDecoder(requireContext()))
        scanManager.addTelDecoder(TelFinderDecoder.createDefault(requireContext()))
        scanManager.addTelDecoder(YolotelDecoder.createDefault(requireContext()))
        scanManager.setDisplayLocationEnabled(false)
        baseScanBinding.vSwitch.visibility = View.GONE

        // Seeded before any camera decision, so that canStartCamera and the permission callback
        // see the current Bluetooth state.
        deviceConnected = BluetoothController.getInstance().isScanerConnected

        // Without a device scanner the camera path is used directly. With one, the scan line is
        // hidden and loadDeviceInfo chooses between device mode and the camera.
        if (!ScanManager.getInstance().isScannerAvailable()) {
            setupCameraScanner()
        } else {
            baseScanBinding.captureLine.visibility = View.GONE
            loadDeviceInfo()
        }
        // A single emission can carry both a read and a connection change, so the read is handled
        // first and the connection state is checked afterwards.
        BluetoothController.getInstance().scanerResult.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            if (!it.result.isNullOrEmpty()) {
                BluetoothController.getInstance().resetScanerResult()
                // type 2: code read by the Bluetooth scanner
                onScanResult(ScanResult(it, it.result.trim(), type = 2))
            }
            // Example: deviceConnected is false and the scanner connects, so
            // updateCameraState(true) closes the preview. On a later disconnect it calls
            // startCameraIfAllowed.
            val isConnected = BluetoothController.getInstance().isScanerConnected
            if (deviceConnected != isConnected) {
                deviceConnected = isConnected
                updateCameraState(isConnected)
            }
        }

        // Camera mode is selected at start. updateCameraState only acts while vCamera is selected.
        baseScanBinding.vCamera.isSelected = true
        setOnClickListeners(
            listOf(
                baseScanBinding.vCamera,
                baseScanBinding.vInput,
                baseScanBinding.vInputView.rightText,
                baseScanBinding.vSwitch
            ), this
        )

        // Only ACTION_DOWN of Enter is consumed. The matching ACTION_UP and every other key return
        // false and pass through to the field.
        baseScanBinding.vInputView.editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (isValidCode(baseScanBinding.vInputView.text)) {
                    onScanResult(ScanResult(baseScanBinding.vInputView.text, baseScanBinding.vInputView.text, type = 1))
                } else {
                    showForDuration("请输入单号", duration = 200L)
                }
                true
            } else {
                false
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val flashlightItem = menu.findItem(R.id.action_scan_flashlight)
        flashlightItem?.isVisible = true
        // The title is rebuilt from the live torch state each time the menu is prepared.
        flashlightItem?.title = if (isFlashlightOn) "闪光灯(开)" else "闪光灯(关)"
    }

    /**
     * Inflates with the fragment root as parent for layout params, without attaching to it, then
     * adds the view to vContainer. The cast throws if the root is not a ViewGroup.
     */
    protected open fun inflateInputLayout(layoutId: Int): View {
        val inputView = layoutInflater.inflate(layoutId, view as ViewGroup, false)
        baseScanBinding.vContainer.addView(inputView)
        return inputView
    }

    override fun onResume() {
        super.onResume()
        // Decoding resumes only while the manual-entry container is hidden.
        if (baseScanBinding.vInputContainer.visibility != View.VISIBLE) {
            scanManager.startDecode()
        }
    }

    fun isValidCode(code: String): Boolean = code.isNotEmpty() && !code.startsWith("http")

    @SuppressLint("RestrictedApi")
    fun toggleFlashlight(item: MenuItem?): Boolean {
        if (item == null) return false
        try {
            val camera = baseScanBinding.cameraPreview.camera ?: return false
            val nextState = !isFlashlightOn
            camera.cameraControl.enableTorch(nextState)
            if (nextState) {
                item.setIcon(R.drawable.ic_flashlight_on)
                item.title = "闪光灯(开)"
            } else {
                item.setIcon(R.drawable.ic_flashlight_off)
                item.title = "闪光灯(关)"
            }
            return nextState
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * A fresh cached validation for this device id is used at once if there is one. Otherwise the
     * result is fetched from the server through runAsyncLiveData and handled when it reaches the
     * view lifecycle. Both routes set deviceBound before choosing device mode or the camera.
     */
    private fun loadDeviceInfo() {
        val deviceId = AppManager.getInstance().settings.getDeviceInfo().deviceId.orEmpty()
        val cached = ValidationCache.instance.getFreshCache(deviceId, 12)
        val bindingResult: (BlockState) -> Unit = {
            deviceBound = it.isValid
            if (it.isValid) {
                setupDeviceMode()
            } else {
                setupCameraScanner()
            }
        }
        if (cached != null) {
            bindingResult(cached)
        } else {
            runAsyncLiveData {
                ValidationCache.instance.fetchFromServer(deviceId)
            }.observe(viewLifecycleOwner) { bindingResult(it) }
        }
    }

    /**
     * Hides the scan line and closes the preview. Overrides should call super to keep this
     * behaviour.
     */
    protected open fun stopCameraView() {
        baseScanBinding.captureLine.visibility = View.GONE
        baseScanBinding.cameraPreview.closeCamera()
    }

    /**
     * Example: a device scanner that is available and bound gives false. No device scanner and no
     * Bluetooth connection gives true. Any Bluetooth connection gives false.
     */
    protected fun canStartCamera(): Boolean = (!ScanManager.getInstance().isScannerAvailable() || !deviceBound) && !deviceConnected

    private fun startCameraIfAllowed() {
        if (canStartCamera()) {
            openCameraView()
        }
    }

    /**
     * Reads the torch state from the camera info. No camera, a null state, or a null from
     * callSafely all count as off.
     */
    private val isFlashlightOn: Boolean
        get() = getKitInstance().callSafely {
            val cam = baseScanBinding.cameraPreview.camera
            if (cam == null) {
                false
            } else {
                val state = cam.cameraInfo.torchState.value
                state != null && state == TorchState.ON
            }
        } == true

    /**
     * Acts only when getDelegate reports the lifecycle started, camera mode is selected and the
     * toggle is enabled. The toggles are disabled for 200 ms so that repeated changes don't
     * overlap opening and closing the camera.
     */
    private fun updateCameraState(isConnected: Boolean) {
        if (!getDelegate().isLifecycleStarted) return
        if (!baseScanBinding.vCamera.isSelected) return
        if (!baseScanBinding.vCamera.isEnabled) return

        baseScanBinding.vCamera.isEnabled = false
        baseScanBinding.vInput.isEnabled = false

        if (isConnected) {
            stopCameraView()
        } else {
            startCameraIfAllowed()
        }
        view?.requestLayout()
        postDelayed({
            baseScanBinding.vCamera.isEnabled = true
            baseScanBinding.vInput.isEnabled = true
        }, 200)
    }

    protected open fun onScanResult(data: ScanResult) {}

    private fun setupCameraScanner() {
        baseScanBinding.captureLine.setLineAnimate(false)
        // After each result, startDecode is scheduled 100 ms later while an activity is attached.
        // If the fragment is not started, the listener returns before that, and decoding waits for
        // onResume.
        scanManager.setOnDecodeListener { result ->
            if (!isStarted) return@setOnDecodeListener
            if (scanManager.getMode() == 17) {
                // The image is copied only when image consumption is enabled. The source is
                // released before the code is validated, so a rejected code also frees it.
                if (result.barResult != null && result.barResult.isDecoded) {
                    val code = result.barResult.content
                    val bitmap = getKitInstance().callSafely {
                        if (scanManager.isConsumeImageEnabled) {
                            result.barResult.source!!.rotatedRawBitmap
                        } else {
                            null
                        }
                    }
                    result.barResult.releaseImageSource()
                    if (isValidCode(code)) {
                        onScanResult(ScanResult(result, code.trim(), bitmap))
                    }
                }
            } else if (scanManager.getMode() == 4369) {
                // 4369: barcode together with a phone number
                if (result.barResult != null && result.barResult.isDecoded && result.telResult != null && result.telResult.isDecoded) {
                    val code = result.barResult.content
                    if (isValidCode(code)) {
                        val bitmap = getKitInstance().callSafely {
                            if (scanManager.isConsumeImageEnabled) {
                                result.barResult.source!!.rotatedRawBitmap
                            } else {
                                null
                            }
                        }
                        result.barResult.releaseImageSource()
                        val telCode = result.telResult.content
                        val telBitmap = getKitInstance().callSafely { result.telResult.contentBitmap }
                        result.telResult.releaseImageSource()
                        onScanResult(ScanResult(result, code.trim(), bitmap, telContent = telCode, telBitmap = telBitmap))
                    } else {
                        result.barResult.releaseImageSource()
                        result.telResult.releaseImageSource()
                    }
                } else {
                    result.barResult?.releaseImageSource()
                    result.telResult?.releaseImageSource()
                }
            }
            postDelayed({
                if (activity != null) {
                    scanManager.startDecode()
                }
            }, 100)
        }
        // Camera opening waits for the permission grant. If a Bluetooth scanner is already
        // connected, the preview is closed instead.
        requestPermissionsWithMessage(arrayOf(Manifest.permission.CAMERA), "该功能需要打开相机权限扫描条码二维码") { ok ->
            if (ok) {
                if (deviceConnected) {
                    stopCameraView()
                } else {
                    startCameraIfAllowed()
                }
            }
        }
    }

    protected fun setModeBarcode() {
        scanManager.setMode(17)
    }

    /**
     * Also turns on image consumption. setModeBarcode leaves that setting as it is.
     */
    protected fun setModeTelephone() {
        scanManager.setMode(4369)
        scanManager.setConsumeImageEnabled(true)
    }

    protected fun setConsumeImage(consumeImage: Boolean) {
        scanManager.setConsumeImageEnabled(consumeImage)
    }

    /**
     * Opens the preview on the view lifecycle, binds it to the decoder manager and starts
     * decoding, so the view must already exist.
     */
    protected open fun openCameraView() {
        baseScanBinding.captureLine.visibility = View.INVISIBLE
        baseScanBinding.cameraPreview.openCamera(viewLifecycleOwner)
        scanManager.bindCameraView(baseScanBinding.cameraPreview)
        scanManager.startDecode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set in onCreate, before the view is created from it.
        setLayoutId(R.layout.base_scan)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_capture, menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy rather than when the view is destroyed.
        scanManager.release()
    }

    /**
     * Observes the device scanner with the fragment's lifecycle. Each result is cleared from the
     * manager, trimmed and validated, and any image bytes are decoded into a bitmap. imagePath
     * becomes the title.
     */
    private fun setupDeviceMode() {
        val deviceManager = ScanManager.getInstance()
        deviceManager.observe(this) {
            if (it == null) return@observe
            deviceManager.clearResult()
            val code = it.value.toNonNullString().trim()
            if (!isValidCode(code)) return@observe
            val bitmap = getKitInstance().callSafely {
                if (it.bytes != null) {
                    BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size)
                } else {
                    null
                }
            }
            onScanResult(ScanResult(it, code, bitmap, it.imagePath))
        }
        val restartSignal = MutableLiveData<Any>()
        // Setting the value right away makes stopCameraView run once the view lifecycle is at
        // least started.
        restartSignal.observe(viewLifecycleOwner) { stopCameraView() }
        restartSignal.value = Unit
    }

    /**
     * The camera and input toggles swap the input container's visibility and selection, start or
     * stop the camera, and then lock both toggles for 200 ms. isShown is read after the visibility
     * change.
     */
    override fun onClick(v: View) {
        when (v) {
            baseScanBinding.vCamera -> {
                baseScanBinding.vCamera.isEnabled = false
                baseScanBinding.vInput.isEnabled = false
                baseScanBinding.vInputContainer.visibility = View.GONE
                baseScanBinding.vInput.isSelected = baseScanBinding.vInputContainer.isShown
                baseScanBinding.vCamera.isSelected = !baseScanBinding.vInputContainer.isShown
                startCameraIfAllowed()
                view?.requestLayout()
                postDelayed({
                    baseScanBinding.vCamera.isEnabled = true
                    baseScanBinding.vInput.isEnabled = true
                }, 200)
            }
            baseScanBinding.vInput -> {
                baseScanBinding.vCamera.isEnabled = false
                baseScanBinding.vInput.isEnabled = false
                baseScanBinding.vInputContainer.visibility = View.VISIBLE
                baseScanBinding.vInput.isSelected = baseScanBinding.vInputContainer.isShown
                baseScanBinding.vCamera.isSelected = !baseScanBinding.vInputContainer.isShown
                stopCameraView()
                view?.requestLayout()
                postDelayed({
                    baseScanBinding.vCamera.isEnabled = true
                    baseScanBinding.vInput.isEnabled = true
                }, 200)
            }
            baseScanBinding.vInputView.rightText -> {
                // The trailing button applies isValidCode, the same check as the Enter key above.
                if (isValidCode(baseScanBinding.vInputView.text)) {
                    // type 1: code typed in by hand
                    onScanResult(ScanResult(baseScanBinding.vInputView.text, baseScanBinding.vInputView.text, type = 1))
                } else {
                    showForDuration("请输入单号", duration = 200L)
                }
            }
        }
    }

    /**
     * type is 0 for camera and device results, 1 for manual entry and 2 for Bluetooth. data holds
     * the source object: a decoder result, a device result, a Bluetooth result or the typed
     * string.
     */
    class ScanResult(
        val data: Any,
        val content: String?,
        var bitmap: Bitmap? = null,
        var title: String? = null,
        var telContent: String? = null,
        var telBitmap: Bitmap? = null,
        var type: Int = 0
    )
}

/**
 * Gives TextInputView's getters property syntax inside this file.
 */
private val com.gp.android.prirobex.view.widget.TextInputView.editText get() = getEditText()

private val com.gp.android.prirobex.view.widget.TextInputView.rightText get() = getRightText()
