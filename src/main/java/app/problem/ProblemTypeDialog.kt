/*
 * Lets the user pick a problem type for a scan and describe it. Tapping the type row opens a
 * picker filtered by the scan. Tapping the description row opens a description dialog, but only
 * for types that have descriptions. Every pick goes through bindPoint, which stores the type and
 * shows either a free text box or a read-only label with an arrow, then posts the point by uuid.
 * getSelectedPoint and isDescValid expose the result to the host.
 */
package app.problem

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import app.base.BaseDialogFragment
import app.binding.DescChooseBinding
import app.scan.model.ProblemScan
import app.scan.model.ProblemType
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

/**
 * 问题件选择
 */

class ProblemTypeDialog : BaseDialogFragment() {


    /**
     * Keyword checker, created from AppManager the first time isDescValid reads it.
     */
    private val checker by lazy {
        AppManager.getInstance().createKeywordSyncer()
    }


    /**
     * Currently bound type; null until one is loaded or picked.
     */
    private var point: ProblemType?=null

    /**
     * Scan whose existing type is shown on open and which filters the type picker; it must be set
     * before the view is built.
     */
    private var pointRef: ProblemScan?=null


    fun setPointRef(pointRef: ProblemScan?) {
        this.pointRef = pointRef
    }

    fun getSelectedPoint(): ProblemType? {
        return point
    }

    private fun onOptionClick(v: View) {
        if (v === viewBinding.chooseLayout) {
            openTypePicker()
        } else if (v === viewBinding.descLayout) {
            openEditDialog()
        }
    }

    /**
     * Does nothing until a type that has descriptions is bound.
     */
    private fun openEditDialog() {

        val point = this.point
        if(point==null)return

        if (point.descriptions.isNullOrEmpty()) {
            return
        }
        ProblemSelectDialog().apply {
            setProblem(point)
            setCallBack(object : ProblemSelectDialog.ProblemCallback {
                override fun onPicked(point: ProblemType) {
                    bindPoint(point)
                }
            })
        }.showAsDialog(this.activity)
    }

    private fun openTypePicker() {
        ProblemSelectFragment().apply {
            filter = pointRef
            callBack = object : ProblemSelectFragment.Callback {
                override fun onPicked(point: ProblemType) {
                    bindPoint(point)
                }
            }
        }.showAsDialog(this.activity)
    }


    /**
     * Runs both on open and after each pick; the text shown is whatever label the point carries.
     */
    private fun bindPoint(point: ProblemType) {

        this.point=point

        viewBinding.typeText.visibility = View.VISIBLE
        viewBinding.chooseText.visibility = View.GONE

        viewBinding.typeText.text = point.name ?: ""

        viewBinding.descLayout.visibility = View.VISIBLE

        // Types without descriptions take free text, which the watcher set up in initViews keeps
        // in point.label.
        if (point.descriptions.isNullOrEmpty()) {

            viewBinding.descEdit.visibility = View.VISIBLE
            viewBinding.descText.visibility = View.GONE
            viewBinding.arrow.visibility = View.GONE
            viewBinding.descEdit.setText(point.label)

        } else {

            viewBinding.descEdit.visibility = View.GONE
            viewBinding.descText.visibility = View.VISIBLE
            viewBinding.arrow.visibility = View.VISIBLE
            viewBinding.descText.text = point.label

        }
        postResultByUuid(point)
    }

    private lateinit var viewBinding: DescChooseBinding

    override fun onInitView() {
        super.onInitView()
        // The binding must exist before loadPoint runs, because bindPoint writes into it.
        viewBinding = DescChooseBinding.bind(this.requireView())
        loadPoint()
        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutId = R.layout.problem_type_edit

        // Makes the host activity's window pan rather than resize when the keyboard shows.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * True when matchKeyword returns false for the bound type's label.
     */
    val isDescValid: Boolean
        get() {
            //问题件描述
            return !checker.matchKeyword(this.point?.label, "问题件描述，不能有敏感词")
        }

    private fun initViews() {

        val views = arrayOf(viewBinding.chooseLayout,
                viewBinding.descLayout)
        setOnClickListeners(listOf(*views), View.OnClickListener { this.onOptionClick(it) })


        // Copies every edit into the bound point's label; with no point bound, the edit is
        // dropped.
        viewBinding.descEdit.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                point?.label = p0?.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

    }

    /**
     * Without a scan, or without a type on it, nothing is bound and the choose prompt stays as
     * laid out.
     */
    private fun loadPoint() {

        //更新数据
        val point = pointRef?.problemType ?: return

        this.bindPoint(point)
    }

}
