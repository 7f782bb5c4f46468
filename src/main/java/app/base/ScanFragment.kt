/*
 * Scan screen that hides the selection row, gives the container a white background and adds no
 * menu items. It closes itself with the result once a scan returns content.
 */
package app.base

import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.scan.ViewIds

class ScanFragment : BaseScanFragment() {

    override fun onInitView() {
        super.onInitView()

        setTitle("扫描")
        // The !! makes a missing root view or missing child view throw here rather than fail
        // silently.
        view?.findViewById<LinearLayout>(ViewIds.ll_selection)!!.visibility = View.GONE
        view?.findViewById<FrameLayout>(ViewIds.fl_container)!!.setBackgroundColor(Color.WHITE)
    }

    override fun onScanResult(scanResult: ScanResult) {
        super.onScanResult(scanResult)
        // Only a non-empty content ends the scan; empty results keep the scanner open.
        if (!scanResult.content.isNullOrEmpty()) {
            postResultToSelf(scanResult)
            dismissFragment()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // no menu
    }
}
