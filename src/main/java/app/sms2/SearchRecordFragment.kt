/*
 * Searches stored SMS send records by keyword within a date range and lists the matches in a
 * dialog. Setup binds the layout and sets the query window from the start of the current month to
 * the end of today. It also starts observing the repository's record list. A click on the search
 * field's right-hand text copies the typed words into the shared query and asks the repository to
 * reload, and the new list reaches showResults through that observer. Tapping a row opens a detail
 * view for its record.
 */
package app.sms2

import android.os.Bundle
import android.view.View
import app.base.BaseDialogFragment
import app.binding.AlertListBinding
import app.binding.StatusCardBinding
import app.ext.endOfDay
import app.ext.findStatusOrOther
import app.ext.formatDate
import app.ext.getIconDrawable
import app.ext.startOfMonth
import app.model.RecordQuery
import app.model.SmsItem
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.adapter.BaseRecyclerAdapter
import org.joda.time.DateTime

class SearchRecordFragment : BaseDialogFragment() {
    private lateinit var binding: AlertListBinding
    private var title = "搜索"
    private val repository = AppManager.getInstance().createSmsRepository()
    /**
     * One query lives as long as the fragment; the date window is set once in onInitView and only
     * the keywords change between searches.
     */
    private val query = RecordQuery()
    private val adapter = SearchResultAdapter()

    override fun onInitView() {
        super.onInitView()
        binding = AlertListBinding.bind(requireView())
        setTitle(title)
        delegate.initRecyclerView(binding.rv)
        binding.rv.adapter = adapter
        query.setFromTime(DateTime.now().startOfMonth())
        query.setToTime(DateTime.now().endOfDay())
        // search() returns nothing, so this observer is the only path by which result lists reach
        // the screen.
        repository.getRecordListLiveData().observe(this) { list ->
            showResults(list)
        }
        // Both ends of the search field get the click handler, but onSearchClick acts only on the
        // right-hand one; a tap on the left does nothing.
        setOnClickListeners(listOf(binding.etSearch.getLeftText(), binding.etSearch.getRightText()), ::onSearchClick)
    }

    private fun onSearchClick(view: View) {
        if (view == binding.etSearch.getRightText()) {
            query.setLikeWords(binding.etSearch.getEditText().text.toString())
            search()
        }
    }

    private fun search() {
        repository.loadRecordsLiveData(query)
    }

    private fun showResults(list: List<SmsItem>) {
        adapter.setData(list)
        // An empty list hides the list and the count and shows the no-data text instead; a
        // non-empty one does the reverse.
        val show = list.isNotEmpty()
        binding.rv.visibility = if (show) View.VISIBLE else View.GONE
        binding.tvCount.visibility = if (show) View.VISIBLE else View.GONE
        binding.tvCount.text = "共${list.size}条"
        binding.tvDataNone.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.tvAlert.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_record_search)
    }

    inner class SearchResultAdapter : BaseRecyclerAdapter<SmsItem>(R.layout.sms_record_list_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val binding = holder.getBinding { StatusCardBinding.bind(it) }
            val item = getItem(position)
            // Icon and label both come from the status that findStatusOrOther resolves for the
            // record's corpType.
            binding.logo.setImageDrawable(getIconDrawable(item.corpType.findStatusOrOther().iconRes))
            binding.title.text = item.corpType.findStatusOrOther().label
            binding.content.text = item.smsContent
            binding.phone.text = item.recipientPhone
            binding.time.text = item.sendTime.formatDate()
            binding.statusButton.text = item.gpsMsgSendStatusName
            binding.countFee.text = "(计费${item.cost}条)"
            binding.num.text = item.serialNumber
            binding.root.setOnClickListener {
                SmsDetailFragment().apply { data = item }.showAsFragment()
            }
        }
    }
}
