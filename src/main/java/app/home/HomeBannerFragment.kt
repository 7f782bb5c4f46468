/*
 * Shows a rotating news banner on the home screen. The view starts hidden, the banner widget gets
 * an image loader and its timing, and a news request is sent. NewsBannerCallback holds the binding
 * and fills and reveals the banner only after the response arrives. The request is given
 * viewLifecycleOwner along with the callback.
 */
package app.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.http.ApiResponse
import app.base.BaseDialogFragment
import app.binding.HomeBannerBinding
import app.news.NewsItem
import app.widget.AgreementPage
import com.bumptech.glide.request.RequestOptions
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.youth.banner.loader.ImageLoader

class HomeBannerFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.home_banner)
    }

    override fun onInitView() {
        super.onInitView()
        val binding = HomeBannerBinding.bind(requireView()).apply {
            // The banner stays hidden until the callback has a non-empty list, so a failed request
            // leaves it hidden.
            root.visibility = View.GONE
            homeBanner.setImageLoader(BannerImageLoader())
            homeBanner.setDelayTime(5000)
            homeBanner.setBannerStyle(1)
        }

        requestNews(binding)
    }

    private fun requestNews(binding: HomeBannerBinding) {
        AppManager.getInstance().settings.appConfigNewsRequest()
            .enqueueWith(false, viewLifecycleOwner, NewsBannerCallback(binding))

    }

    class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // Each banner entry (the strings set in handleNews) goes to the app's bitmap cache
            // loader. The same placeholder is used while loading and on error, so a failed load
            // still fills the slot.
            AppManager.getInstance().createBitmapCache().loadInto(
                imageView, path,
                RequestOptions()
                    .placeholder(R.drawable.main_home_banner_placeholder)
                    .error(R.drawable.main_home_banner_placeholder)
            )
        }
    }

    /**
     * Written as a function type so it can be passed directly as the enqueueWith callback. It
     * keeps the binding so it can update the banner once the response arrives.
     */
    private class NewsBannerCallback(val binding: HomeBannerBinding) : (ApiResponse<List<NewsItem>>) -> Unit {
        override fun invoke(httpApi: ApiResponse<List<NewsItem>>) {
            handleNews(httpApi)
        }

        private fun handleNews(httpApi: ApiResponse<List<NewsItem>>) {
            // On failure nothing is changed, so the banner keeps its current visibility, which is
            // hidden on first load.
            if (!httpApi.isSuccessful) {
                return
            }
            val data = httpApi.data
            // A null or empty list hides the whole banner container.
            if (data == null || data.isEmpty()) {
                binding.root.visibility = View.GONE
                return
            }
            if (data.isNotEmpty()) {
                val bannerList = ArrayList<String>()
                data.forEach {
                    // Entries whose title is null or empty are skipped, so bannerList can be
                    // shorter than data.
                    if (!it.title.isNullOrEmpty()) {
                        bannerList.add(it.title ?: "")
                    }
                }
                binding.homeBanner.setImages(bannerList)
                binding.root.visibility = View.VISIBLE
                binding.homeBanner.start()

                // The clicked position i is looked up in data, not in bannerList. getOrNull
                // returns null for a position past the end, and the click is then ignored.
                binding.homeBanner.setOnBannerListener { i ->
                    val item = data.getOrNull(i)
                    if (item == null) {
                        return@setOnBannerListener
                    }
                    val type = item.type
                    // Only items of type 2 open a page, which shows title2 and url. Any other
                    // type, or a null type, does nothing on click.
                    if (type != null && type == 2) {
                        AgreementPage()
                            .withContent(item.title2, item.url)
                            .showAsFragment()
                    }
                }
            }
        }
    }

}
