/*
 * Shows image paths in a swipeable pager that starts at position. When optionsMenuEnabled is true,
 * it also offers a menu action that deletes the image on screen. Callers set paths, position and
 * optionsMenuEnabled before the view is initialized, because onInitView reads them once. Each
 * deletion removes the file and posts the removed index through postResultByUuid. The dialog
 * closes when no images remain.
 */
package image

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.binding.ImageBinding
import app.binding.PagerBinding
import app.ext.bindImage
import com.gp.android.prirobex.R

class ImagePreviewFragment : BaseDialogFragment() {
    lateinit var viewBinding: PagerBinding
    var optionsMenuEnabled = true
    var paths: List<String>? = null
    var position = 0

    /**
     * Each page binds one path into the item layout's image view, tied to the view lifecycle
     * rather than the fragment's.
     */
    private val adapter: BaseRecyclerAdapter<String> =
        object : BaseRecyclerAdapter<String>(R.layout.image_preview_item) {
            public override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
                val binding: ImageBinding = holder.binding { obj: View ->
                    ImageBinding.bind(obj)
                }
                binding.ivImage.bindImage(viewLifecycleOwner, getItem(position))
            }
        }

    override fun onInitView() {
        super.onInitView()
        setTitle("图片")
        // When this is false, onCreateOptionsMenu is not called, so the delete action appears only
        // for editable callers.
        setHasOptionsMenu(optionsMenuEnabled)
        viewBinding = PagerBinding.bind(requireView())
        adapter.setItems(paths)
        viewBinding.pager.setAdapter(adapter)
        // Passing false jumps straight to position without a scroll animation.
        viewBinding.pager.setCurrentItem(position, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.layout.image_preview)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.add(
                "删除"
            )
            .setOnMenuItemClickListener { item ->
                createAlertBuilder()
                    .setCancelable(false)
                    .setMessage("是否确定删除图片？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { dialog, which ->
                        val index = viewBinding.pager.getCurrentItem()
                        // The index comes from the pager, so the deleted item is the one on
                        // screen; for example, deleting the third of three pages removes item 2
                        // and posts 2.
                        val item = adapter.getItems().removeAt(index)
                        if (item != null) {
                            getKitInstance()
                                .getFileHelper()
                                .deleteFile(item)
                            postResultByUuid(index)
                        }
                        // Once the last image is gone, the empty pager is closed instead of
                        // refreshed.
                        if (adapter.getItemCount() == 0) dismissFragment()
                        else adapter.notifyItemRemoved(index)
                    }
                    .show()
                true
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
}

/**
 * Short alias for the binding's image view, used in onBindViewHolder.
 */
private val ImageBinding.ivImage get() = image
