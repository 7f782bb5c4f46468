/*
 * Offers a three-choice dialog (camera, gallery, cancel) that produces one downscaled image file
 * and reports its absolute path to the callback registered through setCallback. Each choice first
 * asks the delegate for runtime permissions. Only when they are granted does it launch the system
 * camera or picker through startActivityForResult. The returned image is decoded off the main
 * thread with a 480×640 size override and written compressed to a fresh temp file; the LiveData
 * observer then posts the path and dismisses. Nothing is posted if the user backs out or saving
 * fails, so the dialog stays open.
 */
package image

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import app.base.BaseDialogFragment
import app.widget.KitFragment.ResultCallback
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.scan.ViewIds

class ImagePickFragment : BaseDialogFragment() {
    /**
     * Target size handed to decodeBitmap's override; both flows share these two fields, so
     * changing them alters camera and gallery output alike.
     */
    private val outputWidth = 480
    private val outputHeight = 640

    override fun onInitView() {
        super.onInitView()
        // One listener serves all three buttons and tells them apart by comparing the clicked view
        // with a fresh lookup of each id; an id missing from the layout yields null and matches
        // nothing.
        setOnClickListeners(
            listOf(
                view?.findViewById<TextView>(ViewIds.pickCamera),
                view?.findViewById<TextView>(ViewIds.pickGallery),
                view?.findViewById<TextView>(ViewIds.pickCancel),
            )
        ) { view ->
            if (view == this.view?.findViewById<View>(ViewIds.pickCamera)) {
                requestCameraPermission()
            } else if (view == this.view?.findViewById<View>(ViewIds.pickGallery)) {
                requestGalleryPermission()
            } else if (view == this.view?.findViewById<View>(ViewIds.pickCancel)) {
                dismissFragment()
            }
        }
    }

    /**
     * Returns this so a caller can chain setCallback straight into showAsDialog, as the
     * multi-image picker does; the callback receives the saved file's absolute path.
     */
    fun setCallback(callback: ResultCallback<String>): ImagePickFragment {
        putCallbackDefault(callback)
        return this
    }

    private fun requestCameraPermission() {
        getDelegate()
            .requestPermissionsWithMessage(arrayOf(Manifest.permission.CAMERA), "该功能需要相机权限进行拍照") { aBoolean ->
                if (aBoolean) {
                    // The camera app writes the full-size photo to tempFile through the URI passed
                    // as EXTRA_OUTPUT, and the write-grant flag lets it write to that URI.
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    val imageHelper = AppManager.getInstance().createBitmapCache()
                    val tempFile = imageHelper.createTempFile()
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        getKitInstance().getFileHelper().getUriForFile(tempFile),
                    )
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    startActivityForResult(intent) { result ->
                        if (result.ok == true) {
                            // A second temp file receives the scaled copy, so tempFile stays
                            // intact while it is being decoded.
                            val resultFile = imageHelper.createTempFile()
                            // scale the photo down into a new file, then drop the camera output
                            runAsyncLiveData {
                                val decoded =
                                    imageHelper.decodeBitmap(
                                        tempFile,
                                        imageHelper.diskOnlyOptions().override(outputWidth, outputHeight),
                                    )
                                val result = imageHelper.saveCompressed(resultFile?.path, decoded)
                                // The camera original is deleted only after a successful save;
                                // when saving fails, both files are left on disk.
                                if (result) {
                                    getKitInstance().getFileHelper().deleteFile(tempFile)
                                }
                                return@runAsyncLiveData result
                            }
                                .observe(asFragment()) { result ->
                                    if (result == true) {
                                        postResult(resultFile?.absolutePath)
                                        dismissFragment()
                                    }
                                }
                        }
                    }
                }
            }
    }

    private fun requestGalleryPermission() {
        getDelegate()
            .requestPermissionsWithMessage(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                ),
                "该功能需要存储权限选择图片",
            ) { aBoolean ->
                if (aBoolean) {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.type = "image/*"
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(intent) { result ->
                        if (result.ok == true && null != result.data) {
                            val imageHelper = AppManager.getInstance().createBitmapCache()
                            // The output file is created only after a pick succeeds, whereas the
                            // camera flow must create its target before launching.
                            val resultFile = imageHelper.createTempFile()
                            runAsyncLiveData {
                                val decoded =
                                    imageHelper.decodeBitmap(
                                        result.data!!.data,
                                        imageHelper.diskOnlyOptions().override(outputWidth, outputHeight),
                                    )
                                return@runAsyncLiveData imageHelper.saveCompressed(
                                    resultFile?.path,
                                    decoded,
                                )
                            }
                            .observe(asFragment()) { result ->
                                if (result == true) {
                                    postResult(resultFile?.absolutePath)
                                    dismissFragment()
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the delegate's dialog after the base class has finished its own teardown.
        getDelegate().releaseDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the dialog's layout resource to the base class's setTheme.
        setTheme(R.layout.image_pick)
    }
}

/**
 * Readable names for the Pair that startActivityForResult delivers: first is the success flag, and
 * second is the returned Intent, which the gallery flow checks against null.
 */
private val androidx.core.util.Pair<Boolean, Intent>.ok get() = first

private val androidx.core.util.Pair<Boolean, Intent>.data get() = second
