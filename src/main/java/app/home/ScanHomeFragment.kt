/*
 * A small strip built in code: a text with the count of scans waiting to upload, and an upload
 * button. The count is reloaded through runAsyncLiveData on every resume and after each upload.
 * pendingCount keeps the last value, so the button can refuse when nothing is waiting.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialogFragment
import com.gp.android.prirobex.core.AppManager

/**
 * Home page strip for the scans still waiting to upload: shows their count and uploads them.
 */
class ScanHomeFragment : BaseDialogFragment() {
    private lateinit var countText: TextView
    private lateinit var uploadButton: Button
    /**
     * Zero until the first count arrives, so an early tap shows the nothing-to-upload text.
     */
    private var pendingCount = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.setPadding(32, 16, 32, 16)
        countText = TextView(context)
        uploadButton = Button(context).apply { text = "上传" }
        // Width 0 with weight 1 lets the text take all the space the button leaves.
        root.addView(countText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(uploadButton)
        return root
    }

    override fun onInitView() {
        super.onInitView()
        setOnClickListener(uploadButton) {
            if (pendingCount <= 0) {
                setStatusText("暂无待上传数据")
            } else {
                AppManager.getInstance().session.uploadWithDialog(this) { refreshCount() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshCount()
    }

    private fun refreshCount() {
        runAsyncLiveData { AppManager.getInstance().session.pendingSize }.observe(this) {
            pendingCount = it ?: 0L
            countText.text = "待上传：${pendingCount}条"
        }
    }
}
