/*
 * Shows the stored signer records as a list and returns the one the user picks to whoever opened
 * this dialog. Tapping a row saves that record with updateAll, posts it through the uuid callback
 * and closes the dialog. The edit button opens SignTemplateEditFragment, whose callback either
 * saves the returned record or, for any other result, deletes the row. The add button opens the
 * same editor and reloads the whole list after saving. Database calls run inside runAsyncLiveData,
 * and their results are applied in observers tied to this fragment.
 */
package app.sign

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.scan.model.SignManRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

/**
 * 签收人列表
 */
class SignManFragment : BaseDialogFragment() {

    private val signerAdapter = object : BaseRecyclerAdapter<SignManRecord>(R.layout.sign_man_item) {
        override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            val item = getItem(position)
            val view = holder.itemView
            // The row label shows the record's scanGuid, which is also the value the caller later
            // puts into its signer field.
            view.findViewById<TextView>(R.id.vName).text = item.scanGuid
            setOnClickListener(view.findViewById<TextView>(R.id.vEdit), View.OnClickListener {
                val fragment = SignTemplateEditFragment()
                fragment.signMan = item
                // A SignManRecord result means the record was edited. Any other result, null
                // included, deletes the row from the table by its localId.
                fragment.putCallbackByUuid { result ->
                    if (result is SignManRecord) {
                        runAsyncLiveData {
                            AppManager.getInstance().database.saveAll(result)
                        }.observe(this@SignManFragment) {
                            // The edited record is the same object the row already shows, so a
                            // refresh is enough and the list is not queried again.
                            notifyDataSetChanged()
                        }
                    } else {
                        runAsyncLiveData {
                            AppManager.getInstance().database.delete("column_id = ?", item.localId)
                        }.observe(this@SignManFragment) {
                            // The row is found by the item captured when the row was bound, not by
                            // its current position.
                            removeAt(dataList.indexOf(item))
                        }
                    }
                }
                        .showInContext(activity)
            })
        }

        override fun onItemClick(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            val item = getItem(position)
            runAsyncLiveData {
                AppManager.getInstance().database.updateAll(item)
            }.observe(this@SignManFragment) {
                // The record is posted only after updateAll finishes, and then the dialog closes.
                postResultByUuid(item)
                dismissFragment()
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        setHomeAsUpEnabled(true)
        setTitle("签收模板")
        delegate.setupRecyclerView(view?.findViewById<RecyclerView>(R.id.vRecyclerView), true)
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = signerAdapter
        setOnClickListener(view?.findViewById<View>(R.id.vAdd), View.OnClickListener {
            SignTemplateEditFragment()
                    .putCallbackByUuid { result ->
                        if (result is SignManRecord) {
                            runAsyncLiveData {
                                AppManager.getInstance().database.saveAll(result)
                            }.observe(this) {
                                // A new record may sort anywhere under orderedQuery, so the whole
                                // list is queried again rather than the record being appended.
                                reloadData()
                            }
                        }
                    }
                    .showInContext(activity)
        })
        reloadData()
    }

    private fun queryAllSigners(): List<SignManRecord> {
        val record = SignManRecord()
        // A blank record serves both as the row template and as the source of the ordering clause.
        return AppManager.getInstance().database.queryValues(record, record.orderedQuery)
    }

    private fun reloadData() {
        runAsyncLiveData {
            queryAllSigners()
        }.observe(this) {
            signerAdapter.setData(it)
        }
    }

    override fun getTheme() = R.style.AppTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sign_man)
    }

    override fun onStop() {
        super.onStop()
        // Posts null whenever the dialog stops, so the caller's callback also runs when no signer
        // was picked.
        postResultByUuid(null)
    }
}
