package app.problem

import android.os.Bundle
import android.view.View
import app.base.BaseDialogFragment
import app.binding.EditBottomBarBinding
import app.ext.appendRequiredMark
import app.scan.model.ProblemScan
import app.scan.model.ProblemType
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import image.MultiImagePickerFragment

/**
 * Dialog for editing one ProblemScan: it hosts a type selector and an image picker as child
 * fragments, and its bottom buttons either report a result code or upload the problem directly.
 */
class ProblemSingleTypeFragment : BaseDialogFragment() {

    /**
     * Must be set before the view is initialized; when it is null, refreshView skips the code and
     * image setup, and save or submit do nothing.
     */
    var problem: ProblemScan? = null

    /**
     * When true, only the submit button is shown, and submitting uploads straight away instead of
     * posting a result code.
     */
    var viewOnly = false

    private lateinit var viewBinding: EditBottomBarBinding

    private val typeSelector = ProblemTypeDialog()

    private val imageSelector = MultiImagePickerFragment()

    private fun onSaveFinished(success: Boolean?) {
        // A null or false result keeps the dialog open so the user can retry.
        if (success != true) return
        dismissFragment()
    }

    private fun onOptionClicked(v: View) {

        // Result codes posted to the caller: 1 for a saved or submitted problem, 2 for delete.
        var result = 0

        when (v) {
            // 保存草稿
            viewBinding.save,
            // 提交问题件
            viewBinding.submit -> {
                val point = problem ?: return
                val type = typeSelector.getSelectedPoint() ?: run {
                    showForDuration("请选择问题件类型", 200)
                    return
                }
                // 文字描述是否必须
                if (!typeSelector.isDescValid) return
                // 判断图片篇数
                val imagePaths = imageSelector.selectedPaths
                // Only the bound that is crossed gets a message; for example, with a minimum of 2
                // and a maximum of 5, one selected image shows "至少需要2张图片" and stops here.
                if (type.isPictureCountInvalid(imagePaths)) {
                    // 不足最小篇数
                    if (imagePaths.size < type.pictureMinAmount) {
                        showForDuration(
                            "至少需要" + type.pictureMinAmount + "张图片", 200
                        )
                        return
                    }
                    // 超出最大篇书
                    if (imagePaths.size > type.pictureMaxAmount) {
                        showForDuration(
                            "不能超过" + type.pictureMaxAmount + "张图片", 200
                        )
                        return
                    }
                }

                // Existing paths are cleared first, so the picker's current selection replaces the
                // earlier images instead of being added to them.
                point.imagePaths?.clear()
                // 图片
                point.addImagePaths(imagePaths)

                // 问题件类型
                point.setProblemType(type)
                // The description is overwritten with the label of the chosen type.
                point.setDescription(type.label)
                // In view-only mode no result code is posted; the dialog closes only when the
                // upload reports success.
                if (viewOnly) {
                    uploadProblem(point)
                    return
                }
                result = 1
            }
            // 删除问题件
            viewBinding.delete -> result = 2
            else -> return
        }
        postResultByUuid(result)
        dismissFragment()
    }

    private fun onTypeSelected(o: Any?) {
        // Any value that is not a ProblemType, including null, resets the UI the same way as a
        // type that needs no pictures.
        if (o is ProblemType) {

            // 需要图片
            if (o.needsPicture()) {
                // 最多图片篇数
                imageSelector.updateMaxCount(o.pictureMaxAmount)

                // 图片变成必须
                viewBinding.image.text = "问题件图片".appendRequiredMark()

                viewBinding.imageDesc.visibility = View.VISIBLE
                // 规范文本
                val standardText = o.pictureStandard
                viewBinding.imageDesc.text = standardText

                // 无文本就隐藏
                viewBinding.imageDesc.visibility = if (standardText.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            // 不需要图片
            else {
                // 单个图片
                imageSelector.updateMaxCount(1)

                viewBinding.image.text = "问题件图片"

                viewBinding.imageDesc.text = null
                viewBinding.imageDesc.visibility = View.GONE
            }
        } else {
            // 单个图片
            imageSelector.updateMaxCount(1)

            viewBinding.image.text = "问题件图片"

            viewBinding.imageDesc.text = null
            viewBinding.imageDesc.visibility = View.GONE
        }
    }

    /**
     * 直接上传问题件
     */
    private fun uploadProblem(point: ProblemScan) {
        // The result is observed with this fragment as lifecycle owner, so onSaveFinished is not
        // called after the dialog is destroyed.
        AppManager.instance.createProblemItemRepository()
            .submitBatch(this.asFragment(), listOf(point))
            .observe(this@ProblemSingleTypeFragment) { success ->
                onSaveFinished(success)
            }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("问题件详情")

        // Binding needs the created view, so the binding is done here and not in onCreate.
        viewBinding = EditBottomBarBinding.bind(requireView())

        refreshView()
        // 初始化底部按钮
        initButtons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.problem_single_type)
    }

    private fun initButtons() {
        setOnClickListeners(listOf(viewBinding.delete, viewBinding.save, viewBinding.submit)) {
            onOptionClicked(it)
        }
    }

    private fun refreshView() {

        // View-only mode offers only submit, while edit mode offers delete and save.
        if (viewOnly) {
            // 删除
            viewBinding.delete.visibility = View.GONE
            // 保存
            viewBinding.save.visibility = View.GONE
            // 提交
            viewBinding.submit.visibility = View.VISIBLE
        } else {
            // 删除
            viewBinding.delete.visibility = View.VISIBLE
            // 保存
            viewBinding.save.visibility = View.VISIBLE
            // 提交
            viewBinding.submit.visibility = View.GONE
        }


        // 类型选择
        typeSelector.putCallbackByUuid { o ->
            onTypeSelected(o)
        }
        delegate.addFragment(R.id.flTypeEdit, typeSelector)

        val problem = problem ?: return
        // 问题件编号
        viewBinding.code.text = problem.billCode
        // 上一次选择的
        typeSelector.setPointRef(problem)

        // 图片选择
        imageSelector.maxCount = problem.problemType?.pictureMaxAmount ?: 1
        // 添加上次的图片
        for (imagePath in problem.imagePaths.orEmpty()) {
            // Paths saved earlier are preloaded so the picker opens with the previous selection.
            imageSelector.selectedPaths.add(imagePath)
        }
        delegate.addFragment(R.id.flImage, imageSelector)
    }

}
