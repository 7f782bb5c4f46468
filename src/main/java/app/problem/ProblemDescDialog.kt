/*
 * Lets the user fill in a problem description template. The description's content is split into
 * rows, one for each form placeholder written as "(text)". Each row shows its label with an input
 * box or a date picker. The caller must set the point, the description and the callback: the
 * description before the view is built, and the other two before submit. On submit the filled rows
 * are joined back into one string, stored as the point's label along with the chosen description,
 * and handed to the callback, and the dialog closes.
 */
package app.problem

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.base.BaseDialogFragment
import app.ext.bindText
import app.ext.formatMillis
import app.ext.setEditEnabled
import app.scan.model.ProblemType
import com.gp.android.prirobex.R
import java.util.Date
import jsc.kit.datetimepicker.widget.DateTimePicker

/**
 * 问题件描述编辑
 */

class ProblemDescDialog : BaseDialogFragment() {

    /**
     * Problem point that receives the joined label and the chosen description on submit; it must
     * be set through setPoint before submitting.
     */
    lateinit var pt: ProblemType
    /**
     * Template being filled; initViews reads it, so it must be set before the view is initialised.
     */
    lateinit var desc: ProblemType.ProblemDescription
    /**
     * Receiver of the finished point; because it is lateinit, submitting without calling
     * setCallBack first throws.
     */
    private lateinit var callBack: Callback

    private val adapter by lazy { DescItemAdapter() }

    /**
     * Rows parsed from the template, in content order; the adapter shows this same list and writes
     * typed values back into its items.
     */
    private val items = ArrayList<DescItem>()

    private fun onSubmitClick(v: View) {
        // Acts only when the clicked view is the submit button.
        if (v === view?.findViewById<View>(R.id.btnSubmit)) {
            // Submit is blocked while any placeholder row is still empty; the status text then
            // asks the user to fill every input.
            if (isInputValid) {
                pt.label = joinDescription()
                pt.selectedDescription = desc
                deliver(pt)
            } else {
                setStatusText("请填写所有输入框！")
            }
        }
    }

    fun setCallBack(callBack: Callback) {
        this.callBack = callBack
    }

    fun setDescType(desc: ProblemType.ProblemDescription) {
        this.desc = desc
    }

    fun setPoint(pt: ProblemType) {
        this.pt = pt
    }

    override fun onInitView() {
        super.onInitView()
        // Views are set up before the submit listener is bound.
        initViews()
        bindSubmitButton()
    }

    /**
     * Stretches the dialog window to fill the screen with no decor padding, and lets a touch
     * outside close it.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true)
            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = lp
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.AppTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout the base class shows for this dialog.
        layoutId = R.layout.problem_desc_edit
    }

    private val isInputValid: Boolean
        get() {

            // Rows without an option are plain text and never need input; only an empty string
            // counts as missing, so whitespace passes.
            val ok = items.none { it.input.isEmpty() && it.option != null }

            return ok
        }

    /**
     * Puts each row's input back in parentheses after its label; rows "Sent " with input "9:00"
     * and " late" without an option give "Sent (9:00) late".
     */
    private fun joinDescription(): String {
        val sb = StringBuilder()
        for (i in items) {
            sb.append(i.label + (if (i.option != null) "(" + i.input + ")" else ""))
        }
        return sb.toString()
    }

    private fun initViews() {
        setHomeAsUpEnabled(true)
        setTitle("问题件描述")
        delegate.initRecyclerView(view?.findViewById<RecyclerView>(R.id.recyclerView))
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // No item animation runs when rows are rebound.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.itemAnimator = null
        // Rows are filled before the list is handed to the adapter.
        parseDescription(desc)
        adapter.setData(items)
    }

    /**
     * Walks the forms in order and searches for each one's "(text)" marker from where the previous
     * match ended; the text before a marker becomes a row tied to that form.
     */
    private fun parseDescription(desc: ProblemType.ProblemDescription) {
        items.clear()

        //空内容
        val content = desc.content ?: return

        //空模板
        val forms = desc.forms ?: return

        var lastIndex = 0
        val copy = forms.toList()
        var i = 0
        var option: ProblemType.ProblemForm? = null
        while (copy.isNotEmpty() && i < copy.size) {

            //没有更多内容
            if (lastIndex >= content.length) break

            option = copy[i]

            // A form without text makes the search look for "()".
            val n = option!!.text ?: ""

            val left = "(" + n + ")"
            val index = content.indexOf(left, lastIndex)

            //未匹配
            if (index == -1) {
                // A form whose marker is not found after lastIndex gets no row, and the later
                // forms are still tried.
                i++
                continue
            }

            val item = DescItem()
            item.option = option

            // The label is empty when the content starts with a marker or two markers are
            // adjacent.
            item.label = content.substring(lastIndex, index)
            items.add(item)
            // Moves past the marker: for form text "AB" found at index 5, the marker "(AB)" is 2+2
            // long, so lastIndex becomes 9.
            lastIndex = index + n.length + 2
            i++
        }

        // Text left after the last matched marker, or the whole content when no marker matched,
        // becomes one row without input.
        if (lastIndex < content.length) {
            val item = DescItem()
            item.label = content.substring(lastIndex, content.length)
            items.add(item)
        }
    }


    private fun bindSubmitButton() {
        setOnClickListeners(listOf(view?.findViewById<View>(R.id.btnSubmit)), View.OnClickListener { this.onSubmitClick(it) })
    }

    interface Callback {
        fun onPicked(point: ProblemType)
    }

    /**
     * Hands the point to the caller, then closes the dialog.
     */
    private fun deliver(point: ProblemType) {
        callBack.onPicked(point)
        dismissFragment()
    }

    class DescItemAdapter : BaseRecyclerAdapter<DescItem>(R.layout.problem_desc_edit_item) {

        /**
         * Views are recycled, so every bind resets the visibility, hint, text and click listener
         * for the row being shown.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val title = holder.itemView.findViewById<TextView>(R.id.tvTitle)
            title.text = item.label

            val input = holder.itemView.findViewById<AppCompatEditText>(R.id.edInput)
            input.visibility = if (item.option != null) View.VISIBLE else View.GONE

            val form = item.option
            // The hint shows the form's own text.
            input.hint = form?.text ?: ""
            input.setText(item.input)

            // Typing writes back into the row, which isInputValid and joinDescription read.
            input.bindText(item.input) {
                item.input = it?.toString() ?: ""
            }

            input.setOnClickListener(null)
            // 0: 直接输入, 1: 选择时间
            when (form?.type) {
                0 -> {
                    input.setEditEnabled(true)
                }
                // Date fields are not typed into; a tap opens the picker, and the formatted result
                // replaces both the row's input and the box text.
                1 -> {
                    input.setEditEnabled(false)
                    input.setOnClickListener {
                        showDateTimePicker(it.context) { date ->
                            item.input = date.time.formatMillis(item.option?.format ?: "")
                            holder.itemView.findViewById<AppCompatEditText>(R.id.edInput).setText(item.input)
                        }
                    }
                }
            }
        }

        private fun showDateTimePicker(context: Context, onPicket: (Date) -> Unit) {
            val style = DateTimePicker.Builder(context)
                    .setTitle("选择时间").setCancelTextColor(ContextCompat.getColor(context, R.color.color_666666))
                    .setOkTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setTitleTextColor(ContextCompat.getColor(context, R.color.color_666666))
                    .setSelectedTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setKeepLastSelected(true)
                    .setYearLabel("年").setMonthLabel("月").setDayLabel("日").setHourLabel("时").setMinuteLabel("分")
                    .setShowYMDHMLabel(true)
                    .setShowType(DateTimePicker.ShowType.MINUTE)
            val now = System.currentTimeMillis()
            // Picks a time down to the minute, limited to the last 30 days up to now, and opens at
            // now.
            DateTimePicker(context, { date ->
                onPicket(date)
            }, Date(now - dayMillis * 30), Date(now), style).show(Date(now))
        }

        /**
         * Milliseconds in one day.
         */
        private val dayMillis = 86400000L

    }

    /**
     * One row: the text before a placeholder, the form for that placeholder (null for trailing
     * plain text), and the user's input.
     */
    class DescItem {
        var option: ProblemType.ProblemForm? = null
        var label = ""
        var input = ""
    }

}
