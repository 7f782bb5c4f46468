/*
 * Shows the home menu: two four-column grids of shortcut tiles, two store shortcuts, a toggle that
 * shows or hides the second grid, and today's counts refreshed on each resume. Tiles carry only a
 * label and an icon, and MenuAdapter picks the screen to open by matching the label text, so the
 * labels in the lists and in onItemClick must stay identical. The view fields are getters that
 * look the view up on every read, so they work only while the fragment's view exists.
 */
package app.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import app.arrive.ArriveFragment
import app.base.BaseDialogFragment
import app.combine.CombineFragment
import app.delivery.DeliveryFragment
import vc.DispatchFragment
import app.ext.startOfDay
import app.problem.ProblemScanFragment
import app.ralveren.InquiryFragment as QueryBillFragment
import app.scanfilter.DeleteScanFragment
import app.sign.SignFragment
import app.sms2.SmsManageFragment
import org.joda.time.DateTime
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class HomeListFragment : BaseDialogFragment() {
    /**
     * Each getter calls requireView and requireViewById on every access. Both throw if the view is
     * gone or the id is missing from home_list.
     */
    private val vHomeItemList get() = requireView().requireViewById<RecyclerView>(R.id.vHomeItemList)
    private val vHomeItemList2 get() = requireView().requireViewById<RecyclerView>(R.id.vHomeItemList2)
    private val vTransitStore get() = requireView().requireViewById<View>(R.id.vTransitStore)
    private val vDeliveryStore get() = requireView().requireViewById<View>(R.id.vDeliveryStore)
    private val vItemExpanded get() = requireView().requireViewById<View>(R.id.vItemExpanded)
    private val vExpandedIcon get() = requireView().requireViewById<ImageView>(R.id.vExpandedIcon)
    private val vExpandedText get() = requireView().requireViewById<TextView>(R.id.vExpandedText)
    private val vStatArrive get() = requireView().requireViewById<TextView>(R.id.vStatArrive)
    private val vStatReceive get() = requireView().requireViewById<TextView>(R.id.vStatReceive)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.home_list)
    }

    override fun onInitView() {
        super.onInitView()
        // Four columns, so the seven items below fill one full row and three cells of a second
        // row.
        vHomeItemList.layoutManager = GridLayoutManager(context, 4)
        val menuAdapter = MenuAdapter()
        vHomeItemList.adapter = menuAdapter
        menuAdapter.apply {
            val list = listOf(
                HomeMenuItem("派件", R.drawable.ic_home_dispatch),
                HomeMenuItem("到派合一", R.drawable.ic_home_combine),
                HomeMenuItem("签收", R.drawable.ic_home_sign),
                HomeMenuItem("删除扫描", R.drawable.ic_home_delete),
                HomeMenuItem("查单", R.drawable.ic_home_query_bill),
                HomeMenuItem("问题件", R.drawable.ic_home_problem),
                HomeMenuItem("短信管理", R.drawable.ic_home_sms),
            )
            setItems(list)
        }

        vHomeItemList2.layoutManager = GridLayoutManager(context, 4)
        val menuAdapter2 = MenuAdapter()
        vHomeItemList2.adapter = menuAdapter2
        menuAdapter2.apply {
            // The second grid holds a single tile and is shown or hidden by vItemExpanded.
            val list = listOf(HomeMenuItem("到件", R.drawable.ic_home_arrive))
            setItems(list)
        }

        // Both views open DeliveryFragment. vDeliveryStore first sets tab index 1, while
        // vTransitStore keeps the fragment's default tab.
        setOnClickListeners(listOf(vTransitStore, vDeliveryStore)) { view ->
            when (view) {
                vTransitStore -> DeliveryFragment().showInContext(activity)
                vDeliveryStore -> DeliveryFragment().apply { setTabIndex(1) }
                    .showInContext(activity)
            }
        }

        // The clicked view's isSelected flag is the only expansion state, and its starting value
        // comes from the layout. Selected means the up arrow shows and both the text and the
        // second grid are visible; unselected hides them and shows the down arrow.
        vItemExpanded.setOnClickListener { view ->
            if (view.isSelected) {
                view.isSelected = false
                vExpandedIcon.setImageResource(R.drawable.ic_baseline_arrow_down_24)
                vExpandedText.visibility = View.GONE
                vHomeItemList2.visibility = View.GONE
            } else {
                view.isSelected = true
                vExpandedIcon.setImageResource(R.drawable.ic_baseline_arrow_up_24)
                vExpandedText.visibility = View.VISIBLE
                vHomeItemList2.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The range runs from the start of today to the current moment, so the counts cover today
        // only.
        val endDate = DateTime.now()
        val startDate = endDate.startOfDay()
        AppManager.getInstance()
            .settings
            .dispatchCountRequest(
                startDate, endDate,
                listOf(0, 3)
            )
            .enqueueWith(false, viewLifecycleOwner, { httpApi ->
                val waybillStats = httpApi.data ?: return@enqueueWith
                // If data is null, the callback returns before this point and the previous numbers
                // stay. A missing summary, or a missing count or pending value inside it, shows 0.
                vStatArrive.text = (waybillStats.summary?.count ?: 0).toString()
                vStatReceive.text = (waybillStats.summary?.pending ?: 0).toString()
            })
    }

    /**
     * Declared inner so that onItemClick can reach the fragment's activity. Each item layout must
     * contain vMenuTitle and vMenuIcon.
     */
    inner class MenuAdapter : BaseRecyclerAdapter<HomeMenuItem>(R.layout.home_list_item) {
        override fun onBindItem(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.apply {
                requireViewById<TextView>(R.id.vMenuTitle).text = item.name
                requireViewById<ImageView>(R.id.vMenuIcon).setImageResource(item.iconRes)
            }
        }

        override fun onItemClick(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val activity = this@HomeListFragment.activity
            // Dispatch is by exact label string, and a label with no branch does nothing. Five
            // branches also play a sound, some before and some after showing the screen; the last
            // three play none.
            when (item.name) {
                "派件" -> {
                    DispatchFragment().showInContext(activity)
                    AppManager.getInstance().createSoundPlayer().playQksndsmPj()
                }
                "到派合一" -> {
                    AppManager.getInstance().createSoundPlayer().playQksndsmDphy()
                    CombineFragment().showInContext(activity)
                }
                "到件" -> {
                    ArriveFragment().showInContext(activity)
                    AppManager.getInstance().createSoundPlayer().playQksndsmDj()
                }
                "签收" -> {
                    SignFragment().showInContext(activity)
                    AppManager.getInstance().createSoundPlayer().playQksndsmQs()
                }
                "问题件" -> {
                    ProblemScanFragment().showInContext(activity)
                    AppManager.getInstance().createSoundPlayer().playQksndsmWtj()
                }
                "删除扫描" -> DeleteScanFragment().showInContext(activity)
                "查单" -> QueryBillFragment().showInContext(activity)
                "短信管理" -> SmsManageFragment().showInContext(activity)
            }

        }

    }

    /**
     * Plain holder for one tile: the label, which also selects the click action, and a drawable
     * resource id.
     */
    class HomeMenuItem(val name: String, val iconRes: Int)
}
