/*
 * Keeps the problem types in a LiveData held by the companion, so every instance and observer
 * share one list, and passes problem scans to the data manager for upload. problemTypes sends the
 * request only while no list is stored and none is running. Every call returns the same LiveData.
 */
package app.scan2

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.scan.model.ProblemScan
import app.scan.model.ProblemType
import com.gp.android.prirobex.core.AppManager

/**
 * The problem types of `v1/GPProblem/GetType` (loaded once and shared by every instance, each type
 * stamped with the corp type of its group; common types keep -1), and the upload of problem scans.
 */
class ProblemItemRepository(val appManager: AppManager) {

    companion object {
        private val problems = MutableLiveData<List<ProblemType>>()
        @Volatile
        private var loading = false
    }

    val isLoaded: Boolean
        get() = problems.value != null

    val problemsLiveData: LiveData<List<ProblemType>>
        get() = problems

    fun problemTypes(): LiveData<List<ProblemType>> {
        if (!isLoaded && !loading) {
            loading = true
            appManager.settings.problemTypeRequest().enqueueWith(false, null) { http ->
                loading = false
                val list = ArrayList<ProblemType>()
                http.data?.data?.forEach { group ->
                    group.problemInfos?.forEach {
                        // Example: a group with corpType 3 stamps 3 on each of its types, while a
                        // group with 0 or less leaves its types as they are.
                        if (group.corpType > 0) it.setLocalAccountType(group.corpType)
                        list += it
                    }
                }
                // On failure the value stays null, isLoaded stays false and observers receive
                // nothing.
                if (http.isSuccessful) problems.value = list
            }
        }
        return problems
    }

    /** Saves the problem scans and uploads them; the result is true when all went up. */
    fun submitBatch(fragment: Fragment, list: List<ProblemScan>): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        // The picked type goes up as the record's type code and name.
        list.forEach { scan -> scan.problemType?.let { scan.typeCode = it.code; scan.typeName = it.name } }
        appManager.createDataManager().uploadList(fragment, list) { result.value = it }
        return result
    }

    fun upload(fragment: Fragment, items: List<ProblemScan>): LiveData<Boolean> = submitBatch(fragment, items)
}
