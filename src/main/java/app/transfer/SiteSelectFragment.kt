/*
 * A searchable, pull-to-refresh dialog for picking an Account from a site list. The caller may
 * preload sites with setSites; if the list is still empty when the view is set up, it is fetched
 * from Repository. SiteAdapter keeps the full list plus the current keyword and rebuilds its shown
 * rows whenever either changes, so typing, clearing and refreshing all pass through filterSites.
 * Tapping a row passes the Account to onSelect and closes the dialog.
 */
package app.transfer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseDialogFragment
import app.ext.getPixelsFor
import app.ext.highlightKeyword
import app.scan2.Repository
import com.gp.android.prirobex.R
import com.gp.android.prirobex.view.widget.TextInputView
import model.Account
import app.adapter.BaseRecyclerAdapter
import app.scan.ViewIds

class SiteSelectFragment : BaseDialogFragment()
{
    val sites = ArrayList<Account>()
    /**
     * Must be assigned before a row is tapped.
     */
    lateinit var onSelect : (Account) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.transfer_site_select)
    }

    override fun onInitView() {
        super.onInitView()
        setupRecycler()
        setupListeners()
    }

    private fun setupRecycler() {
        setTitle("选择共配点")
        delegate.initRecyclerView(view?.findViewById(ViewIds.recyclerView))
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView)) . adapter = adapter
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView)) . itemAnimator = null
        // The adapter keeps a reference to this same list, so later clear and addAll calls change
        // its base list too.
        adapter.updateSites(sites)
        if(sites.isEmpty()) {
            refreshSites()
        }
    }

    private fun setupListeners() {
        // The input's right-hand text acts as the clear button.
        setOnClickListeners(listOf(requireView().findViewById<TextInputView>(ViewIds.searchInput).getRightText())) { view ->
            onClearClick(view)
        }

        (requireView().findViewById<TextInputView>(ViewIds.searchInput)) . getEditText().addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()?:""
                // Runs on every edit, including the reset from onClearClick, so clearing the field
                // brings back the full list.
                adapter.updateKeyword(keyword)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        (requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)).setOnRefreshListener {
            onRefresh()
        }
    }

    fun setSites(list : List<Account>) {
        sites.clear()
        sites.addAll(list)
    }

    private fun onClearClick(view:View?) {
        if (view == (requireView().findViewById<TextInputView>(ViewIds.searchInput)).getRightText()) {
            ((requireView().findViewById<TextInputView>(ViewIds.searchInput) .getEditText())).setText("")
        }
    }

    private fun onRefresh() {
        refreshSites()
    }

    private fun refreshSites() {
        (requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)).isRefreshing = true
        // Passes the view lifecycle owner; the callback replaces sites wholesale and then stops
        // the refresh spinner.
        Repository.getInstance().loadCenterList(viewLifecycleOwner) {
            sites.clear()
            sites.addAll(it)
            // updateSites makes the refreshed data the adapter's base list and applies the current
            // keyword filter to it.
            adapter.updateSites(sites)
            (requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)).isRefreshing = false
        }
    }

    /**
     * Reports the site first, then closes through dismissFragment.
     */
    private val itemClick : (Account) ->Unit = {
        onSelect(it)
        dismissFragment()
    }

    private val adapter by lazy {
        SiteAdapter(itemClick)
    }

    class SiteAdapter(select: (Account) -> Unit) : BaseRecyclerAdapter<Account>(R.layout.transfer_site_select_item) {

        /**
         * The unfiltered list; getData holds only the rows currently shown.
         */
        private var sites = emptyList<Account>()
        private var keyword = ""
        private val selectListener = select
        override fun onBindItem(holder: BaseViewHolder, i: Int) {
            val info = getItem(i)
            (holder.itemView.findViewById<TextView>((ViewIds.nameText))) .text = ((info.name?:"").highlightKeyword(getPixelsFor(R.color.color_FF2222), keyword))
                ((holder.itemView.findViewById<TextView>((ViewIds.addressText))) .text) =((info.address?:"").highlightKeyword(getPixelsFor(R.color.color_FF2222), keyword))
        }

        override fun onItemClick(holder: BaseViewHolder?, i: Int) {
            val info = getItem(i) ?: return
            selectListener.invoke(info)
        }

        fun updateSites(baseList: List<Account>) {
            sites = baseList
            filterSites()
        }

        fun updateKeyword(word: String) {
            keyword = word
            filterSites()
        }

        /**
         * Rebuilds the shown rows from the unfiltered list, keeping a site if its name or address
         * contains the keyword, case-sensitively. With the keyword A, a site named Alpha stays,
         * while one named alpha at Bay Road is dropped. An empty keyword keeps every site.
         */
        private fun filterSites() {
            val fsites = ArrayList<Account>()
            for (site in sites) {
                val name = site.name?:""
                val address = site.address?:""
                if (name.contains(keyword) || address.contains(keyword)) {
                    fsites.add(site)
                }
            }

            getData().clear()
            getData().addAll(fsites)
            // The whole list is redrawn, since rows can be added or removed anywhere.
            notifyDataSetChanged()
        }
    }
}
