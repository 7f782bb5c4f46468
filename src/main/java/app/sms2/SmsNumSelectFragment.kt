/*
 * Edits an SMS sequence id made of four parts: prefix, middle, suffix and sequence. The parts are
 * held in smsNum, shown in fields no1 to no4 and pushed to the fields through numLiveData and
 * bindSmsNum. Prefix and suffix are picked from ChoiceDialog lists, while middle and sequence
 * follow typed text through TextWatchers. Every change writes the part back into smsNum and posts
 * the full id as the fragment's result. While loaded is false, the id is read from the user's
 * stored numSelectData in onInitView and saved back to it in onPause.
 */
package app.sms2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.binding.PhoneInputBinding
import app.model.SequenceId
import app.widget.KitFragment.ResultCallback

class SmsNumSelectFragment : BaseDialogFragment() {
    lateinit var smsNum: SequenceId
    var numLiveData= MutableLiveData<SequenceId>()
    /**
     * loaded gates both reading the stored id in onInitView and saving it in onPause.
     */
    var loaded=false
    lateinit var binding: PhoneInputBinding

    private fun onFieldClick(view: View) {
        when(view){
            binding.no1->{
                // The list holds "无" followed by the letters A to Z, 27 entries in all.
                val lines = mutableListOf<String>()
                lines.add("无")

                var c='A'
                for(i in 1..26){
                    lines.add(c.toString())
                    c++
                }

                ChoiceDialog().setItems(lines).addCallback(ResultCallback<String> {
                    // Picking "无" clears the field. The prefix is then read back from the field,
                    // so smsNum and the view stay equal.
                    binding.no1.setText(if (it=="无") "" else it)

                    smsNum.prefix=binding.no1.text.toString()
                    postResultToSelf(smsNum.getFullId())
                }).showAsDialogAuto()
            }

            binding.no3->{
                // The same pattern as the prefix applies here, with "无" clearing the suffix.
                val lines = listOf("无", "-", "格", "层", "日", "区", "号", "排")

                ChoiceDialog().setItems(lines).addCallback(ResultCallback<String> {
                    binding.no3.setText(if (it=="无") "" else it)

                    smsNum.suffix=binding.no3.text.toString()
                    postResultToSelf(smsNum.getFullId())
                }).showAsDialogAuto()
            }
        }
    }

    private fun bindSmsNum(item: SequenceId) {
        binding.no1.setText(item.prefix)
        binding.no2.setText(item.middle)
        binding.no3.setText(item.suffix)
        binding.no4.setText(item.sequence)
    }

    /**
     * Writes nextId into no4. Once onInitView has added the no4 watcher, this also updates
     * smsNum.sequence and posts the new full id.
     */
    fun refreshNo2() {
        binding.no4.setText(smsNum.nextId())
    }

    /**
     * A null argument is replaced by a fresh SequenceId. postValue hands the value to observers
     * later on the main thread, not immediately.
     */
    fun withSmsNum(smsNum: SequenceId?=AppManager.getInstance().userInfo.numSelectData): SmsNumSelectFragment {
        this.smsNum= smsNum ?: SequenceId()
        this.numLiveData.postValue(this.smsNum)

        return this
    }

    override fun onInitView() {
        super.onInitView()
        binding= PhoneInputBinding.bind(requireView())

        // While loaded is false, the stored id replaces smsNum here, including any value set
        // earlier through withSmsNum.
        if (!loaded){
            smsNum=AppManager.getInstance().userInfo.numSelectData
        }

        // The observer is registered before the value is set, so bindSmsNum fills all four fields
        // from smsNum.
        this.numLiveData.observe(this.asFragment(), this::bindSmsNum)

        numLiveData.value = this.smsNum

        // middle and sequence have no chooser, so they are synced from the text after each edit.
        binding.no2.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                smsNum.middle= s.toString()

                postResultToSelf(smsNum.getFullId())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        binding.no4.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                smsNum.sequence= s.toString()

                postResultToSelf(smsNum.getFullId())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        setOnClickListeners(listOf(binding.no1, binding.no3), this::onFieldClick)
    }

    override fun onPause() {
        super.onPause()

        // The current id is written into userInfo and saved whenever the fragment pauses.
        if (!loaded){
            AppManager.getInstance().userInfo.also {
                it.numSelectData=smsNum
            }.save()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayoutId(R.layout.sms_num_select)
    }

    /**
     * Reloads the stored id and pushes it to the fields through numLiveData.
     */
    fun loadDefaultSmsNum(): SmsNumSelectFragment {
        smsNum=AppManager.getInstance().userInfo.numSelectData
        numLiveData.postValue(smsNum)

        return this
    }

    fun getFullId(): String {
        return smsNum.getFullId()
    }

    /**
     * Returns a new SequenceId with the four parts copied, so later edits in this fragment do not
     * change the returned object.
     */
    fun copySmsNum(): SequenceId {
        return SequenceId().also {
            it.prefix=this.smsNum.prefix
            it.middle=this.smsNum.middle
            it.suffix=this.smsNum.suffix
            it.sequence=this.smsNum.sequence
        }
    }
}
