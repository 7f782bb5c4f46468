/*
 * Keeps an ordered list of selected image paths and mirrors it as thumbnails in a flex container
 * whose last child is the add button. Tapping add opens ImagePickFragment, and each returned path
 * is appended until maxCount is reached, at which point the add button hides. Tapping a thumbnail
 * opens ImagePreviewFragment over the same list, and a thumbnail's delete icon removes that entry
 * after confirmation. Every add or removal posts selectedPaths through postResultByUuid.
 * Index-based removal relies on thumbnail i sitting at container child i, because thumbnails are
 * only ever inserted just before the add button in selection order.
 */
package image

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.base.BaseDialogFragment
import app.ext.bindImage
import com.google.android.flexbox.FlexboxLayout
import com.gp.android.prirobex.R
import app.scan.ViewIds

class MultiImagePickerFragment : BaseDialogFragment() {
    /**
     * Paths placed here before the view exists are turned into thumbnails by onInitView.
     */
    val selectedPaths = ArrayList<String>()
    var maxCount = 1
    var editable = true
        private set

    fun clearViews() {
        selectedPaths.clear()
        // remove every thumbnail, keeping only the add button
        var i = view!!.findViewById<FlexboxLayout>(ViewIds.multiImageContainer).childCount - 1
        while (i >= 0) {
            val child = view!!.findViewById<FlexboxLayout>(ViewIds.multiImageContainer).getChildAt(i)
            if (child != view?.findViewById<View>(ViewIds.multiImageAdd)) {
                view!!.findViewById<FlexboxLayout>(ViewIds.multiImageContainer).removeView(child)
            }
            i--
        }
        view!!.findViewById<View>(ViewIds.multiImageAdd).setVisibility(View.VISIBLE)
    }

    override fun onInitView() {
        super.onInitView()
        view!!.findViewById<View>(ViewIds.multiImageAdd).setVisibility(if (editable) View.VISIBLE else View.GONE)
        for (item in selectedPaths) {
            addThumbnail(item)
        }
        // Values below 1 are raised to 1, so at least one image can always be picked.
        if (maxCount < 1) maxCount = 1
        setOnClickListener(view?.findViewById<View>(ViewIds.multiImageAdd)) {
            ImagePickFragment()
                .setCallback { path: String ->
                    if (selectedPaths.size < maxCount) {
                        selectedPaths.add(path)
                        addThumbnail(path)
                    }
                    if (selectedPaths.size >= maxCount) {
                        view!!.findViewById<View>(ViewIds.multiImageAdd).setVisibility(View.GONE)
                    }
                }
                .showAsDialog(activity)
        }
    }

    fun updateMaxCount(maxCount: Int) {
        // Non-positive values are ignored and the previous limit is kept.
        if (maxCount > 0) this.maxCount = maxCount
        // Before the fragment has started, the view may not exist, so visibility is left for
        // onInitView to set.
        if (isStarted()) {
            val addButton: ImageView? = view?.findViewById(ViewIds.multiImageAdd)
            addButton?.setVisibility(if (selectedPaths.size < this.maxCount) View.VISIBLE else View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.layout.image_multi)
    }

    fun addThumbnail(path: String) {
        // Inflating against the container with attachToRoot false gives the item proper layout
        // params while leaving its insertion position to the explicit addView below.
        val view = layoutInflater.inflate(
            R.layout.image_multi_item,
            this.view?.findViewById<ViewGroup>(ViewIds.multiImageContainer),
            false,
        )
        view
            .findViewById<ImageView>(ViewIds.itemImage)
            .bindImage(viewLifecycleOwner, path)
        view.findViewById<ImageView>(ViewIds.itemImage).setOnClickListener {
            ImagePreviewFragment()
                .apply {
                    optionsMenuEnabled = editable
                    paths = selectedPaths
                    // Uses the first index of the tapped path, so the preview opens on that image.
                    position = selectedPaths.indexOf(path)
                }
                .putCallbackByUuid { result ->
                    if (result is Int) {
                        selectedPaths.removeAt(result)
                        this.view!!.findViewById<FlexboxLayout>(ViewIds.multiImageContainer).removeViewAt(result)
                        this.view!!
                            .findViewById<View>(ViewIds.multiImageAdd)
                            .setVisibility(if (selectedPaths.size < maxCount) View.VISIBLE else View.GONE)
                        postResultByUuid(selectedPaths)
                    }
                }
                .showInContext(activity)
        }
        view.findViewById<ImageView>(ViewIds.itemDelete).setVisibility(if (editable) View.VISIBLE else View.GONE)
        view.findViewById<ImageView>(ViewIds.itemDelete).setOnClickListener {
            createAlertBuilder()
                .setCancelable(false)
                .setMessage("是否确定删除图片？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, which ->
                    selectedPaths.remove(path)
                    this.view!!.findViewById<FlexboxLayout>(ViewIds.multiImageContainer).removeView(view)
                    this.view!!
                        .findViewById<View>(ViewIds.multiImageAdd)
                        .setVisibility(
                            if (selectedPaths.size < maxCount) View.VISIBLE else View.GONE
                        )
                    postResultByUuid(selectedPaths)
                }
                .show()
        }
        // insert before the add button, which is always the last child
        this.view!!
            .findViewById<FlexboxLayout>(ViewIds.multiImageContainer)
            .addView(
                view,
                this.view!!.findViewById<FlexboxLayout>(ViewIds.multiImageContainer).childCount - 1,
            )
        // Visibility is recomputed after every insertion; for example, with maxCount 1 the first
        // thumbnail hides the add button immediately.
        this.view!!.findViewById<View>(ViewIds.multiImageAdd).setVisibility(
            if (selectedPaths.size < maxCount) View.VISIBLE else View.GONE
        )
        // This also runs for each path replayed in onInitView, so the callback receives the list
        // once per restored thumbnail.
        postResultByUuid(selectedPaths)
    }
}
