/*
 * Shows a list of OssUrl images in a dialog, one per ViewPager page, with a page counter.
 * setImageUrls must be called before the view is initialised, because onInitView dismisses the
 * dialog when the list is null or empty. Otherwise onInitView attaches the adapter, which loads
 * each URL through bindViewImage with a rotating bitmap transform. A touch listener on the
 * enclosing layout forwards events to the pager, PageScaleTransformer scales pages as they scroll,
 * and a page-change listener rewrites the counter.
 */
package app.ralveren

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.BaseDialogFragment
import app.ext.bindViewImage
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestOptions
import com.gp.android.prirobex.R
import java.security.MessageDigest
import model.OssUrl

class RalveRenImageFragment : BaseDialogFragment() {
    private var imageUrls: List<OssUrl>? = null
    /**
     * Pages are built on demand from imageUrls. The inflated view itself is the page key, so
     * isViewFromObject compares by equality and destroyItem removes that object directly.
     */
    private val pagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(activity).inflate(R.layout.bill_track_image_item, container, false)
            val imageView = view.findViewById<ImageView>(R.id.ralveRenItemIv)
            imageView.bindViewImage(viewLifecycleOwner, imageUrls!![position].url,
                    RequestOptions.bitmapTransform(object : BitmapTransformation() {
                        // Landscape images are turned upright
                        override fun transform(pool: BitmapPool, toTransform: Bitmap,
                                               outWidth: Int, outHeight: Int): Bitmap {
                            val matrix = Matrix()
                            // A 90° rotation is applied only when the image is wider than tall, so
                            // 800×600 becomes 600×800. Portrait and square images go through with
                            // an identity matrix.
                            if (toTransform.width > toTransform.height) {
                                matrix.postRotate(90f)
                            }
                            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width,
                                    toTransform.height, matrix, true)
                        }

                        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                        }
                    }))
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return imageUrls?.size ?: 0
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    // Touches on the surrounding layout are forwarded to the pager
    fun onPagerTouch(view: View, event: MotionEvent): Boolean {
        return this.view!!.findViewById<ViewPager>(R.id.ralveRenVp).dispatchTouchEvent(event)
    }

    override fun onInitView() {
        super.onInitView()
        setTitleRes(R.string.bill_track_image)
        val urls = imageUrls
        if (urls.isNullOrEmpty()) {
            dismiss()
            return
        }
        view!!.findViewById<ViewPager>(R.id.ralveRenVp).adapter = pagerAdapter
        // The limit equals the image count, so every page stays instantiated once created and is
        // not rebuilt when the user swipes back.
        view!!.findViewById<ViewPager>(R.id.ralveRenVp).offscreenPageLimit = urls.size
        view!!.findViewById<ViewPager>(R.id.ralveRenVp).pageMargin = 10
        view!!.findViewById<ViewPager>(R.id.ralveRenVp).setPageTransformer(true, pageChangeListener)
        view!!.findViewById<LinearLayout>(R.id.ralveRenLayout)
                .setOnTouchListener { view, event -> onPagerTouch(view, event) }
        // The counter reads image 1 of N at start. onPageSelected below adds one to the zero-based
        // position, so position 2 of 5 shows 3 of 5.
        view!!.findViewById<TextView>(R.id.ralveRenIndexTv).text = "第1张" + "/共" + urls.size + "张"
        view!!.findViewById<ViewPager>(R.id.ralveRenVp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                view!!.findViewById<TextView>(R.id.ralveRenIndexTv).text = "第" + (position + 1) + "张" + "/共" + imageUrls!!.size + "张"
            }

        })
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setLayoutId(R.layout.bill_track_image_layout)
    }

    fun getImageUrls(): List<OssUrl>? {
        return this.imageUrls
    }

    fun setImageUrls(ossUrls: List<OssUrl>): RalveRenImageFragment {
        this.imageUrls = ossUrls
        return this
    }

    /**
     * This object is the pager's PageTransformer, set in onInitView; it is not registered as a
     * page-change listener.
     */
    var pageChangeListener: ViewPager.PageTransformer = PageScaleTransformer()

    // Pages shrink and shift as they move away from the center
    class PageScaleTransformer : ViewPager.PageTransformer {
        val maxScale = 1.0f
        val minScale = 0.85f

        override fun transformPage(page: View, positionOffset: Float) {
            // For offsets up to 1 the scale moves linearly from 1.0 at the centre to 0.85 one page
            // away: offset 0.5 gives 0.85 + 0.15 × 0.5 = 0.925. Offsets below -1 also take this
            // branch, so -2 gives 0.70.
            if (positionOffset <= 1.0f) {
                val transScale = minScale + (maxScale - minScale) * (1 - Math.abs(positionOffset))
                page.scaleX = transScale
                // Pages right of centre shift left and pages left of centre shift right by twice
                // the scale in pixels, for example -1.85 at offset 0.5. The centred page keeps its
                // previous translation.
                if (positionOffset > 0) {
                    page.translationX = -transScale * 2
                } else if (positionOffset < 0) {
                    page.translationX = transScale * 2
                }
                page.scaleY = transScale
            } else {
                page.scaleX = minScale
                page.scaleY = minScale
            }
        }
    }
}
