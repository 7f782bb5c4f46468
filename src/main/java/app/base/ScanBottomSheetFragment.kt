/*
 * Puts a scan fragment's input layout inside a bottom sheet over the scan view and ties the
 * sheet's state to the camera. inflateInputLayout builds the sheet and stores its behavior and
 * binding. Until that has run, stopCameraView and openCameraView only change the capture line,
 * because the sheet calls go through null checks. setBehaviorPeek keeps the collapsed height in
 * step with where a chosen view sits inside its parent.
 */
package app.base

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import app.binding.BottomSheetContainerBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior

open class ScanBottomSheetFragment : BaseScanFragment() {

    private var behavior: BottomSheetBehavior<FrameLayout>? = null
    private var binding: BottomSheetContainerBinding? = null
    private var peekOffset: Int = 0

    override fun inflateInputLayout(@LayoutRes layout: Int): View {
        val inflater = layoutInflater
        val container = view as ViewGroup

        binding = BottomSheetContainerBinding.inflate(inflater, container, false)
        behavior = BottomSheetBehavior.from(binding!!.bottomSheet)

        baseScanBinding.captureLine.alpha = 0f
        baseScanBinding.captureLine.visibility = View.INVISIBLE
        kitInstance.resourceKit.setViewTop(baseScanBinding.captureLine, kitInstance.resourceKit.screenHeight / 2)

        baseScanBinding.root.addView(binding!!.root)

        val inputView: View = layoutInflater.inflate(layout, binding!!.bottomSheet, false)
        binding!!.bottomSheet.addView(inputView)

        // When the camera cannot start, the sheet is locked open (not hideable and expanded) so
        // the input stays reachable.
        if (!canStartCamera()) {
            behavior?.isHideable = false
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return inputView
    }

    override fun stopCameraView() {
        super.stopCameraView()

        baseScanBinding.captureLine.visibility = View.GONE
        behavior?.isHideable = false

        // The state change is posted to run later on the UI thread, after this call returns.
        binding?.bottomSheet?.post(::expandSheet)
    }

    override fun openCameraView() {
        super.openCameraView()

        baseScanBinding.captureLine.visibility = View.INVISIBLE
        behavior?.isHideable = true

        binding?.bottomSheet?.post(::collapseSheet)
    }

    fun setBehaviorPeek(peekView: View, dpFromBottom: Float = 0f) {
        peekView.viewTreeObserver.addOnGlobalLayoutListener { updatePeekHeight(peekView, dpFromBottom) }
    }

    /**
     * Peek height is the view's top relative to its parent plus dpFromBottom in pixels. For
     * example, 300 px below the parent with 10 dp at 2.5 px per dp gives 325. A zero height skips
     * the update, and an unchanged value is not reapplied even though the listener fires on every
     * layout.
     */
    private fun updatePeekHeight(peekView: View, dpFromBottom: Float) {
        val height = peekView.height
        if (height > 0) {
            val viewRect = IntArray(2)
            peekView.getLocationOnScreen(viewRect)
            val viewTop = viewRect[1]
            val parentTop = if (peekView.parent is View) {
                (peekView.parent as View).getLocationOnScreen(viewRect)
                viewRect[1]
            } else viewTop

            val peekOffset = viewTop - parentTop + dpToPx(dpFromBottom).toInt()
            if (peekOffset != this.peekOffset) {
                this.peekOffset = peekOffset
                behavior?.peekHeight = peekOffset
            }
        }
    }

    private fun expandSheet() {
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun collapseSheet() {
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
